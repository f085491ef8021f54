// The binding of layout/row_wallet.xml (what the data binding build step would generate): its
// views.
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class RowWalletBinding extends ViewDataBinding {
    public final ImageView logoView;
    public final TextView nameText;
    public final TextView actionView;

    public RowWalletBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        logoView = root.findViewById(R.id.logo_view);
        nameText = root.findViewById(R.id.name_text);
        actionView = root.findViewById(R.id.action_view);
    }
}

// The binding of layout/row_search_net_banking.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class RowSearchNetBankingBinding extends ViewDataBinding {
    public final ImageView bankLogo;
    public final TextView bankName;

    public RowSearchNetBankingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        bankLogo = root.findViewById(R.id.bank_logo);
        bankName = root.findViewById(R.id.bank_name);
    }
}

// The binding of layout/layout_emi_supported_banks.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutEmiSupportedBanksBinding extends ViewDataBinding {
    public final LinearLayout banksContainer;
    public final Button viewAllButton;

    public LayoutEmiSupportedBanksBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        banksContainer = root.findViewById(R.id.banks_container);
        viewAllButton = root.findViewById(R.id.view_all_button);
    }
}

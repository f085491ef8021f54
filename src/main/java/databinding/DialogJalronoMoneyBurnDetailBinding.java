// The binding of layout/dialog_jalrono_money_burn_detail.xml (what the data binding build step
// would generate): its root.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DialogJalronoMoneyBurnDetailBinding extends ViewDataBinding {

    public DialogJalronoMoneyBurnDetailBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}

// The binding of layout/layout_payment_option_tag.xml (what the data binding build step would
// generate): its root.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class LayoutPaymentOptionTagBinding extends ViewDataBinding {

    public LayoutPaymentOptionTagBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}

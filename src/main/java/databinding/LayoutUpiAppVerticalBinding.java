// The binding of layout/layout_upi_app_vertical.xml (what the data binding build step would
// generate): its root.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class LayoutUpiAppVerticalBinding extends ViewDataBinding {

    public LayoutUpiAppVerticalBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}

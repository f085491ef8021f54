// The binding of layout/activity_emi_options.xml (what the data binding build step would generate):
// its views.
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class ActivityEmiOptionsBinding extends ViewDataBinding {
    public final FrameLayout fragmentContainer;

    public ActivityEmiOptionsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        fragmentContainer = (FrameLayout) root;
    }
}

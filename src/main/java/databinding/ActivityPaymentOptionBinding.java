// The binding of layout/activity_payment_option.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class ActivityPaymentOptionBinding extends ViewDataBinding {
    public final FrameLayout timerContainer;
    public final FrameLayout fragmentContainer;

    public ActivityPaymentOptionBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        timerContainer = root.findViewById(R.id.timer_container);
        fragmentContainer = root.findViewById(R.id.fragment_container);
    }
}

// The binding of layout/activity_emi_bank_listing.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class ActivityEmiBankListingBinding extends ViewDataBinding {
    public final FrameLayout container;

    public ActivityEmiBankListingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        container = (FrameLayout) root;
    }
}

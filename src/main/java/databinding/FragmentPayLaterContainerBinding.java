// The binding of layout/fragment_pay_later_container.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentPayLaterContainerBinding extends ViewDataBinding {
    public final View divider;
    public final LinearLayout lazyPayContainer;
    public final FrameLayout flLazyOptionContainer;
    public final LinearLayout simplContainer;
    public final FrameLayout flSimplOptionContainer;

    public FragmentPayLaterContainerBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        divider = root.findViewById(R.id.divider);
        lazyPayContainer = root.findViewById(R.id.lazy_pay_container);
        flLazyOptionContainer = root.findViewById(R.id.fl_lazy_option_container);
        simplContainer = root.findViewById(R.id.simpl_container);
        flSimplOptionContainer = root.findViewById(R.id.fl_simpl_option_container);
    }

    public static FragmentPayLaterContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_pay_later_container, parent, attachToParent);
    }

    public static FragmentPayLaterContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}

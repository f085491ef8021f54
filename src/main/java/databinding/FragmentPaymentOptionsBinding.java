// The binding of layout/fragment_payment_options.xml (what the data binding build step would
// generate): its views; the loader sits in its own frame.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentPaymentOptionsBinding extends ViewDataBinding {
    public final CoordinatorLayout coordinatorLayout;
    public final TextView tvPayableAmountSubText;
    public final LinearLayout errorLayout;
    public final TextView tvErrorMessage;
    public final Button btnRetry;
    public final LoaderLayout loaderLayout;

    public FragmentPaymentOptionsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        coordinatorLayout = (CoordinatorLayout) root;
        tvPayableAmountSubText = root.findViewById(R.id.tv_payable_amount_sub_text);
        errorLayout = root.findViewById(R.id.error_layout);
        tvErrorMessage = root.findViewById(R.id.tv_error_message);
        btnRetry = root.findViewById(R.id.btn_retry);
        loaderLayout = new LoaderLayout(root.findViewById(R.id.loader_layout));
    }

    public static FragmentPaymentOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_payment_options, parent, attachToParent);
    }

    public static final class LoaderLayout {
        public final ProgressBar loader;

        LoaderLayout(View root) {
            loader = root.findViewById(R.id.loader);
        }
    }
}

// The binding of layout/fragment_cred_payment.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentCredPaymentBinding extends ViewDataBinding {
    public final Button btnPayWithCred;

    public FragmentCredPaymentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        btnPayWithCred = root.findViewById(R.id.btn_pay_with_cred);
    }

    public static FragmentCredPaymentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_cred_payment, parent, attachToParent);
    }

    public static FragmentCredPaymentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}

// The binding of layout/layout_saved_vpa_vertical.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.upi.UpiFragment;

public class LayoutSavedVpaVerticalBinding extends ViewDataBinding {
    public final TextView vpaText;
    private String vpa;
    private UpiFragment.VpaSelectListener listener;

    public LayoutSavedVpaVerticalBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        vpaText = (TextView) root;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
        vpaText.setText(vpa);
    }

    public UpiFragment.VpaSelectListener getListener() {
        return listener;
    }

    public void setListener(UpiFragment.VpaSelectListener listener) {
        this.listener = listener;
        vpaText.setOnClickListener(listener == null ? null : v -> listener.onVpaSelected(this.vpa));
    }
}

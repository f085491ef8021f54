// The binding of layout/layout_add_new_upi_vertical.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.upi.UpiFragment;

public class LayoutAddNewUpiVerticalBinding extends ViewDataBinding {
    public final TextView addUpiText;
    private UpiFragment.UpiActionListener listener;

    public LayoutAddNewUpiVerticalBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        addUpiText = (TextView) root;
    }

    public UpiFragment.UpiActionListener getListener() {
        return listener;
    }

    public void setListener(UpiFragment.UpiActionListener listener) {
        this.listener = listener;
        addUpiText.setOnClickListener(listener == null ? null : v -> listener.onAction());
    }
}

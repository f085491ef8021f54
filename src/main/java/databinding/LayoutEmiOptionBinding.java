// The binding of layout/layout_emi_option.xml (what the data binding build step would generate):
// its views and variables.
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutEmiOptionBinding extends ViewDataBinding {
    public final TextView noCostText;
    private Boolean noCostEmiAvailable;

    public LayoutEmiOptionBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        noCostText = root.findViewById(R.id.no_cost_text);
    }

    public Boolean getNoCostEmiAvailable() {
        return noCostEmiAvailable;
    }

    public void setNoCostEmiAvailable(Boolean noCostEmiAvailable) {
        this.noCostEmiAvailable = noCostEmiAvailable;
        noCostText.setVisibility(Boolean.TRUE.equals(noCostEmiAvailable) ? View.VISIBLE : View.GONE);
    }
}

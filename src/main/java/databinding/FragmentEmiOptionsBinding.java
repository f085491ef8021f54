// The binding of layout/fragment_emi_options.xml (what the data binding build step would generate):
// its views.
package databinding;

import android.view.View;
import android.widget.Button;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentEmiOptionsBinding extends ViewDataBinding {
    public final LayoutEmiSupportedBanksBinding banks;
    public final LayoutEmiOptionsBinding content;
    public final Button submitButton;

    public FragmentEmiOptionsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        banks = new LayoutEmiSupportedBanksBinding(component, root.findViewById(R.id.banks));
        content = new LayoutEmiOptionsBinding(component, root.findViewById(R.id.content));
        submitButton = root.findViewById(R.id.submit_button);
    }
}

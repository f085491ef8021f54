// The binding of layout/layout_emi_disclaimer.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.lib.common.view.TruncatedTextView;

public class LayoutEmiDisclaimerBinding extends ViewDataBinding {
    public final TruncatedTextView disclaimerText;
    private String disclaimer;

    public LayoutEmiDisclaimerBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        disclaimerText = root.findViewById(R.id.disclaimer_text);
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
        disclaimerText.setText(disclaimer);
    }
}

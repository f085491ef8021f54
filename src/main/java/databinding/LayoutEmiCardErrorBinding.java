// The binding of layout/layout_emi_card_error.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutEmiCardErrorBinding extends ViewDataBinding {
    public final ImageView errorIcon;
    public final TextView errorText;

    public LayoutEmiCardErrorBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        errorIcon = root.findViewById(R.id.error_icon);
        errorText = root.findViewById(R.id.error_text);
    }
}

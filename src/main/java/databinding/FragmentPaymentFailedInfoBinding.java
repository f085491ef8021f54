// The binding of layout/fragment_payment_failed_info.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentPaymentFailedInfoBinding extends ViewDataBinding {
    public final TextView title;
    public final ImageView dismiss;
    public final TextView description;
    public final Button button;

    public FragmentPaymentFailedInfoBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        title = root.findViewById(R.id.title);
        dismiss = root.findViewById(R.id.dismiss);
        description = root.findViewById(R.id.description);
        button = root.findViewById(R.id.button);
    }
}

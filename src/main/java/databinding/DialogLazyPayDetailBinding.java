// The binding of layout/dialog_lazy_pay_detail.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class DialogLazyPayDetailBinding extends ViewDataBinding {
    public final ImageView logoImage;
    public final TextView nameText;
    public final ImageView closeView;
    public final TextView descriptionText;
    public final TextView mobileText;
    public final TextView infoView;
    public final Button cancelButton;
    public final Button proceedButton;

    public DialogLazyPayDetailBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        logoImage = root.findViewById(R.id.logo_image);
        nameText = root.findViewById(R.id.name_text);
        closeView = root.findViewById(R.id.close_view);
        descriptionText = root.findViewById(R.id.description_text);
        mobileText = root.findViewById(R.id.mobile_text);
        infoView = root.findViewById(R.id.info_view);
        cancelButton = root.findViewById(R.id.cancel_button);
        proceedButton = root.findViewById(R.id.proceed_button);
    }
}

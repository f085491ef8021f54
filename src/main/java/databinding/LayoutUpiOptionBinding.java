// The binding of layout/layout_upi_option.xml (what the data binding build step would generate):
// its views and variables.
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutUpiOptionBinding extends ViewDataBinding {
    public final EditText upiIdInput;
    public final ImageView clearButton;
    public final ProgressBar loadingView;
    public final TextView validText;
    public final TextView errorText;
    public final Button verifyButton;
    public final ImageView verifiedIcon;
    private String upiId;

    public LayoutUpiOptionBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        upiIdInput = root.findViewById(R.id.upi_id_input);
        clearButton = root.findViewById(R.id.clear_button);
        loadingView = root.findViewById(R.id.loading_view);
        validText = root.findViewById(R.id.valid_text);
        errorText = root.findViewById(R.id.error_text);
        verifyButton = root.findViewById(R.id.verify_button);
        verifiedIcon = root.findViewById(R.id.verified_icon);
    }

    public String getUpiId() {
        return upiId;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
        validText.setText(upiId);
    }
}

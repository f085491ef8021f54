// The binding of layout/layout_manual_upi.xml (what the data binding build step would generate):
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

public class LayoutManualUpiBinding extends ViewDataBinding {
    public final EditText upiInput;
    public final ProgressBar loadingView;
    public final TextView verifiedView;
    public final TextView invalidView;
    public final TextView nameText;
    public final Button submitButton;
    public final Button retryButton;
    public final ImageView validIcon;
    private String name;

    public LayoutManualUpiBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        upiInput = root.findViewById(R.id.upi_input);
        loadingView = root.findViewById(R.id.loading_view);
        verifiedView = root.findViewById(R.id.verified_view);
        invalidView = root.findViewById(R.id.invalid_view);
        nameText = root.findViewById(R.id.name_text);
        submitButton = root.findViewById(R.id.submit_button);
        retryButton = root.findViewById(R.id.retry_button);
        validIcon = root.findViewById(R.id.valid_icon);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        nameText.setText(name);
    }
}

// The binding of layout/fragment_login.xml (what the data binding build step would generate): its views.
package shared.app.train.core.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrono.train.ixitrain.R;

public class FragmentLoginBinding extends ViewDataBinding {
    public final TextInputLayout inputLayout;
    public final View isdSelector;
    public final ImageView flagImage;
    public final TextView isdCodeText;
    public final TextView errorText;
    public final Button continueButton;

    public FragmentLoginBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        inputLayout = root.findViewById(R.id.input_layout);
        isdSelector = root.findViewById(R.id.isd_selector);
        flagImage = root.findViewById(R.id.flag_image);
        isdCodeText = root.findViewById(R.id.isd_code_text);
        errorText = root.findViewById(R.id.error_text);
        continueButton = root.findViewById(R.id.continue_button);
    }
}

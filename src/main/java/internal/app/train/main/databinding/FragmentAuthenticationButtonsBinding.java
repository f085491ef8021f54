// The binding of layout/fragment_authentication_buttons.xml (what the data binding build step would generate): its views.
package internal.app.train.main.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.train.ixitrain.R;

public class FragmentAuthenticationButtonsBinding extends ViewDataBinding {
    public final TextView messageText;
    public final View truecallerButton;
    public final View facebookButton;
    public final View googleButton;
    public final View registerButton;
    public final FrameLayout loginFragmentContainer;
    public final View referAndEarnView;
    public final TextView referralCodeText;

    public FragmentAuthenticationButtonsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        messageText = root.findViewById(R.id.message_text);
        truecallerButton = root.findViewById(R.id.truecaller_button);
        facebookButton = root.findViewById(R.id.facebook_button);
        googleButton = root.findViewById(R.id.google_button);
        registerButton = root.findViewById(R.id.register_button);
        loginFragmentContainer = root.findViewById(R.id.login_fragment_container);
        referAndEarnView = root.findViewById(R.id.refer_and_earn_view);
        referralCodeText = root.findViewById(R.id.referral_code_text);
    }
}

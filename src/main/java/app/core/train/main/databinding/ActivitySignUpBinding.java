// The binding of layout/activity_sign_up.xml (what the data binding build step would generate): its views.
package app.core.train.main.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrono.train.ixitrain.R;

public class ActivitySignUpBinding extends ViewDataBinding {
    public final TextInputLayout tilFirstName;
    public final EditText etFirstName;
    public final TextInputLayout tilLastName;
    public final EditText etLastName;
    public final TextInputLayout tilEmail;
    public final EditText etEmail;
    public final TextInputLayout tilIsdCode;
    public final TextView tvIsdCode;
    public final TextInputLayout tilPhoneNumber;
    public final EditText etPhoneNumber;
    public final View llReferralDetails;
    public final TextView tvReferrerName;
    public final TextView tvReferralCode;
    public final TextView tvReferAndEarn;
    public final View btnSignUp;
    public final View btnFacebookLogin;
    public final View btnGoogleLogin;

    public ActivitySignUpBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tilFirstName = root.findViewById(R.id.til_first_name);
        etFirstName = root.findViewById(R.id.et_first_name);
        tilLastName = root.findViewById(R.id.til_last_name);
        etLastName = root.findViewById(R.id.et_last_name);
        tilEmail = root.findViewById(R.id.til_email);
        etEmail = root.findViewById(R.id.et_email);
        tilIsdCode = root.findViewById(R.id.til_isd_code);
        tvIsdCode = root.findViewById(R.id.tv_isd_code);
        tilPhoneNumber = root.findViewById(R.id.til_phone_number);
        etPhoneNumber = root.findViewById(R.id.et_phone_number);
        llReferralDetails = root.findViewById(R.id.ll_referral_details);
        tvReferrerName = root.findViewById(R.id.tv_referrer_name);
        tvReferralCode = root.findViewById(R.id.tv_referral_code);
        tvReferAndEarn = root.findViewById(R.id.tv_refer_and_earn);
        btnSignUp = root.findViewById(R.id.btn_sign_up);
        btnFacebookLogin = root.findViewById(R.id.btn_facebook_login);
        btnGoogleLogin = root.findViewById(R.id.btn_google_login);
    }
}

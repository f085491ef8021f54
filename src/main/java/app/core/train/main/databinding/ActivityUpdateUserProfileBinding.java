// The binding of layout/activity_update_user_profile.xml (what the data binding build step would generate): its views.
package app.core.train.main.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrono.train.ixitrain.R;

public class ActivityUpdateUserProfileBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final ImageView ivProfileImage;
    public final TextView tvName;
    public final TextInputLayout tilEmail;
    public final EditText etEmail;
    public final TextView tvIsdCode;
    public final TextInputLayout tilPhoneNumber;
    public final EditText etPhoneNumber;
    public final View btnUpdate;

    public ActivityUpdateUserProfileBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        ivProfileImage = root.findViewById(R.id.iv_profile_image);
        tvName = root.findViewById(R.id.tv_name);
        tilEmail = root.findViewById(R.id.til_email);
        etEmail = root.findViewById(R.id.et_email);
        tvIsdCode = root.findViewById(R.id.tv_isd_code);
        tilPhoneNumber = root.findViewById(R.id.til_phone_number);
        etPhoneNumber = root.findViewById(R.id.et_phone_number);
        btnUpdate = root.findViewById(R.id.btn_update);
    }
}

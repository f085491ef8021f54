/*
 * Lets a signed-in user fix the email and phone number held by IxiAuth, starting from the stored
 * profile. The Update button or the keyboard's Done action validates the form, then
 * proceedWithUpdateProfile puts an UpdateProfileRequest into a Bundle and restarts loader
 * LOADER_ID_LOGIN. registerLoaderCallbacks reads the request back, runs UpdateProfileLoader behind
 * a progress dialog and handles the Response it returns. An AuthResponse is saved to IxiAuth and
 * then leads either to a phone-verification dialog or to a success toast and finish.
 * selectedIsdDetail is shared by setUpViews, the country picker and request building.
 */
package com.jalrono.train.ixitrain.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.Response;
import com.jalrono.lib.auth.common.EmailValidator;
import com.jalrono.lib.auth.signup.CountryPickerDialog;
import com.jalrono.lib.auth.signup.model.IsdDetail;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.verify.model.UpdateProfileRequest;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.squareup.picasso.Picasso;

import app.core.lib.auth.profile.loader.UpdateProfileLoader;
import app.core.lib.image.transform.ProfileImageTransformation;
import app.core.train.main.databinding.ActivityUpdateUserProfileBinding;

public class UpdateUserProfileActivity extends BaseAppCompatActivity {

    /**
     * restartLoader with this id drops any earlier loader, so each submit runs a fresh request.
     */
    private static final int LOADER_ID_LOGIN = 1;

    private static final String KEY_UPDATE_REQUEST = "KEY_UPDATE_REQUEST";

    private IsdDetail selectedIsdDetail;
    private ActivityUpdateUserProfileBinding binding;

    private void proceedWithUpdateProfile() {
        if (!NetworkUtils.isConnected(this)) {
            AppUtils.showNoNetworkMessage(this);
            return;
        }
        // First and last names come from IxiAuth and not from the form; only the phone number and
        // email are taken from the views.
        UpdateProfileRequest updateProfileRequest =
                UpdateProfileRequest.create(
                                IxiAuth.getInstance().getFirstName(), IxiAuth.getInstance().getLastName(),
                                        new UserPhone(selectedIsdDetail.getIsdCode(), selectedIsdDetail.getCountryCode(),
                                                        binding.etPhoneNumber.getText().toString().trim()));
        // Email is added only when non-empty, so a blank field leaves it out of the request.
        if (StringUtils.isNotEmpty(binding.etEmail.getText().toString().trim())) {
            updateProfileRequest.setEmail(binding.etEmail.getText().toString().trim());
        }
        Bundle bundle = new Bundle();
        // This key must match KEY_UPDATE_REQUEST, which onCreateLoader uses to read the request
        // back.
        bundle.putSerializable("KEY_UPDATE_REQUEST", updateProfileRequest);

        // forceLoad starts the load on the loader that restartLoader returns.
        getSupportLoaderManager().restartLoader(LOADER_ID_LOGIN, bundle, registerLoaderCallbacks).forceLoad();
    }

    private void setUpViews() {

        // A stored email is prefilled; when there is none, the field is enabled for typing.
        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getEmail()))
            binding.etEmail.setText(IxiAuth.getInstance().getEmail());
        else
            binding.etEmail.setEnabled(true);
        binding.tvName.setText(IxiAuth.getInstance().getName());

        IxiAuth.getInstance().getUserPhone();
        UserPhone userPhone = IxiAuth.getInstance().getUserPhone();
        // The ISD selection starts from the prefix of the stored phone, and the country picker can
        // replace it.
        selectedIsdDetail = IsdDetail.findByCode(userPhone.getPrefix());
        
        binding.etPhoneNumber.setText(userPhone.getPhoneNumber());
        binding.tvIsdCode.setText(selectedIsdDetail.getIsdCode());
        // The same icon serves as placeholder and as error image, so a missing or failed profile
        // URL still shows an image.
        Picasso.with(this).load(IxiAuth.getInstance().getProfileImageUrl()).placeholder(R.drawable.ic_action_login).error(R
                .drawable.ic_action_login)
                .transform(new ProfileImageTransformation())
                .into(binding.ivProfileImage);
        binding.tvIsdCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountriesDialog();
            }
        });

        binding.btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (validateData()) {
                    proceedWithUpdateProfile();
                }
            }
        });
        binding.etPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits through the same validation as the button; returning false leaves
                // the event unconsumed.
                if (actionId==EditorInfo.IME_ACTION_DONE && validateData()) {
                    proceedWithUpdateProfile();
                }
                return false;
            }
        });
    }

    private void showCountriesDialog() {
        CountryPickerDialog fragment = CountryPickerDialog.newInstance();
        fragment.setListener(country -> {
            UpdateUserProfileActivity.this.selectedIsdDetail = IsdDetail.findByCode(country.getDialingCode());
            binding.tvIsdCode.setText(selectedIsdDetail.getIsdCode());
        });

        fragment.show(getSupportFragmentManager(), CountryPickerDialog.TAG);
    }

    /**
     * Unlike the sign-up form, both fields are checked every time, so email and phone errors can
     * show together.
     */
    private boolean validateData() {
        boolean valid = true;
        binding.tilEmail.setError(null);
        binding.tilPhoneNumber.setError(null);
        String email = binding.etEmail.getText().toString().trim();
        if (!EmailValidator.isValid(email)) {
            binding.tilEmail.setError(getString(R.string.error_empty_email));
            valid = false;
        }

        String mobileNumber = binding.etPhoneNumber.getText().toString().trim();
        if (!StringUtils.isValidPhone(mobileNumber)) {
            binding.tilPhoneNumber.setError(getString(R.string.error_empty_mobile_number));
            valid = false;
        }
        return valid;
    }

    private LoaderManager.LoaderCallbacks<Response>
            registerLoaderCallbacks = new LoaderManager.LoaderCallbacks<Response>() {

        // Kept so onLoadFinished can pass the submitted phone to the verification dialog.
        public UpdateProfileRequest updateProfileRequest;

        @Override
        public Loader<Response> onCreateLoader(int id, Bundle bundle) {
            ProgressHelper.showProgressDialog(UpdateUserProfileActivity.this, null,
                    getResources().getString(R.string.loading));
            updateProfileRequest = (UpdateProfileRequest) bundle.get(KEY_UPDATE_REQUEST);
            return new UpdateProfileLoader(UpdateUserProfileActivity.this, updateProfileRequest);
        }

        @Override
        public void onLoadFinished(Loader<Response> loader, Response data) {
            ProgressHelper.dismissProgressDialog(UpdateUserProfileActivity.this);
            // A finishing activity gets no toast or dialog, though the progress dialog is already
            // dismissed.
            if (isFinishing()) {
                return;
            }

            if (data == null) {
                Toast.makeText(UpdateUserProfileActivity.this, R.string.update_error,
                        Toast.LENGTH_LONG).show();
                return;
            }
            
            if (data instanceof GenericErrorResponse) {
                Toast.makeText(UpdateUserProfileActivity.this,
                        ((GenericErrorResponse) data).getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            
            // The response is saved before branching, so IxiAuth holds the new profile whether or
            // not verification follows.
            if (data instanceof AuthResponse) {
                IxiAuth.getInstance().saveAuthResponse((AuthResponse) data);
                if (((AuthResponse) data).isPhoneVerificationRequired()) {
                    // The dialog verifies the phone number sent in this request, not whatever the
                    // field shows now.
                    PhoneNumberVerificationDialogFragment fragment =
                            PhoneNumberVerificationDialogFragment.newInstance(
                                    PhoneNumberVerificationDialogFragment.Mode.VERIFY_ONLY,
                                    updateProfileRequest.getUserPhone().getPrefix(),
                                    updateProfileRequest.getUserPhone().getPhoneNumber(), "Update Profile");
                    fragment.setCallbacks(new PhoneNumberVerificationDialogFragment.Callbacks() {
                        @Override
                        public void onPhoneVerified(UserPhone userPhone) {
                        }

                        @Override
                        public void onPhoneVerificationCancelled() {

                        }
                    });
                    fragment.show(getSupportFragmentManager(),
                            PhoneNumberVerificationDialogFragment.TAG2);
                } else if (StringUtils.isNotEmpty(IxiAuth.getInstance().getAccessToken()) && IxiAuth.getInstance().isLoggedIn()) {
                    Toast.makeText(UpdateUserProfileActivity.this, R.string.profile_update_success
                            , Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Response> loader) { }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil
                .setContentView(this, R.layout.activity_update_user_profile);
        // The toolbar must be set as the action bar before getSupportActionBar is called on it.
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUpViews();
    }
}

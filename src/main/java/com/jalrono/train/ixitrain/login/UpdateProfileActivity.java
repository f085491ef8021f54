/*
 * Collects a phone number with its country and submits it as a profile update, reusing the first
 * name, last name and email the auth singleton already holds. Setup pre-fills the number and the
 * country from stored auth data, falling back to the SIM's country. After that, only the picker
 * dialog changes the country field, and the field is read when the request is built. Continue runs
 * validation, then a network check, then updateProfile with this activity as the listener. Success
 * closes the screen, while a started phone validation hands off to VerifyActivity in UPDATE_MOBILE
 * mode.
 */
package com.jalrono.train.ixitrain.login;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.UserInfo;
import com.jalrono.lib.auth.signup.CountryPickerDialog;
import com.jalrono.lib.auth.signup.model.Country;
import com.jalrono.lib.auth.signup.model.UserPhone;
import com.jalrono.lib.auth.signup.views.PhoneView;
import com.jalrono.lib.auth.verify.UpdateProfileFragment;
import com.jalrono.lib.auth.verify.model.UpdateProfileRequest;
import com.jalrono.lib.auth.verify.model.VerifyCode;
import com.jalrono.lib.auth.verify.model.VerifyRequest;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;

/**
 * Update User profile activity
 */
public class UpdateProfileActivity extends BaseAppCompatActivity implements UpdateProfileFragment.UpdateProfileListener {

    public static class Action {

        public static final String ACTION_PROFILE_SIGN_UP = "ACTION_PROFILE_SIGN_UP";
        public static final String ACTION_UPDATE_PROFILE = "ACTION_UPDATE_PROFILE";

    }

    /**
     * Default used when neither the stored auth data nor the SIM supplies a country; its ISD code
     * 91 goes into the request as "+91".
     */
    private Country country = new Country("in", "India", 91);

    private PhoneView phoneView;

    private Button btnContinue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        getSupportActionBar().setTitle(R.string.verify_profile);
        phoneView = (PhoneView) findViewById(R.id.phone_view);
        btnContinue = (Button) findViewById(R.id.btn_login_continue);
        setUpViews();
    }

    private void setUpViews() {
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateDetails()) {
                    proceedWithLogin();
                }
            }
        });
        // Tapping the prefix part of the phone view, not the number field, opens the country
        // picker.
        phoneView.getPreEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountriesDialog();
            }
        });

        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getPhoneNumber())) {
            phoneView.getPhoneEditText().setText(IxiAuth.getInstance().getPhoneNumber());
        }
        // A stored country code takes priority over the SIM country; if the telephony service is
        // unavailable, the default country stays in place.
        if (StringUtils.isNotEmpty(IxiAuth.getInstance().getCountryCode())) {
            country = Country.findByCountryCode(IxiAuth.getInstance().getCountryCode());
            phoneView.setCountryView(country);
        } else {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                country = Country.findByCountryCode(telephonyManager.getSimCountryIso());
                phoneView.setCountryView(country);
            }
        }
    }

    private void proceedWithLogin() {
        if (!NetworkUtils.isConnected(this)) {
            FeedbackUtils.showNoNetworkError(this);
        } else {
            // Only the phone part comes from this screen. The number is trimmed at both ends, so "
            // 9876543210 " is sent as "9876543210", alongside "+" plus the ISD code and the
            // country code.
            UpdateProfileRequest updateProfileRequest =
                    UpdateProfileRequest.create(IxiAuth.getInstance().getFirstName(),
                    IxiAuth.getInstance().getLastName(),
                    new UserPhone("+" + country.getIsdCode(),
                    country.getCountryCode(),
                    phoneView.getPhoneEditText().getText().toString().trim()));
            // Email is set separately because create takes only the two names and the phone; it is
            // copied from the stored auth profile.
            updateProfileRequest.setEmail(IxiAuth.getInstance().getEmail());
            // This activity is passed both as the context and as the UpdateProfileListener, so the
            // outcome comes back through the onUpdate and onPhoneValidationInitiated callbacks
            // below.
            IxiAuth.getInstance().updateProfile(this, updateProfileRequest, this);
        }
    }


    /**
     * Method used to show the countries dialog.
     */
    private void showCountriesDialog() {
        CountryPickerDialog countriesDialog = CountryPickerDialog.newInstance();
        countriesDialog.setListener(new CountryPickerDialog.CountrySelectionListener() {
            @Override
            public void onCountrySelected(Country country) {
                UpdateProfileActivity.this.country = country;
                phoneView.setCountryView(UpdateProfileActivity.this.country);
            }
        });
        countriesDialog.show(getSupportFragmentManager(), CountryPickerDialog.TAG);
    }


    /**
     * Validates the details entered by the user.
     */
    private boolean validateDetails() {
        boolean isValid = true;

        // Only emptiness is checked. Whitespace-only input trims to empty, shows the error on the
        // phone input layout and returns false, so the click handler stops before any network
        // check or request.
        if (StringUtils.isEmpty(phoneView.getPhoneEditText().getText().toString()
                .trim())) {
            phoneView.getTextInputPhoneNumber().setError(getString(R.string.valid_mobile_number));
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onUpdateStarted() {

    }

    @Override
    public void onUpdateSuccess(UserInfo response) {
        // On success the screen closes with no further step.
        finish();
    }

    @Override
    public void onUpdateFailed(AuthError error) {

    }

    @Override
    public void onPhoneValidationInitiated(UserInfo response, UserPhone userPhone) {
        // The VerifyCode is built from the returned phone number, the stored user id and
        // UPDATE_MOBILE mode. The LAZY_LOGIN action matters because VerifyActivity opens
        // TrainActivity only when the action is ONBOARDING.
        Intent intent = new Intent(this, VerifyActivity.class);
        intent.setAction(VerifyActivity.Action.LAZY_LOGIN.toString());
        intent.putExtra(VerifyActivity.KEY_VERIFY_CODE, VerifyCode.create(userPhone.getPhoneNumber(),
                IxiAuth.getInstance().getUserId(), VerifyRequest.Mode.UPDATE_MOBILE, userPhone));
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so backing out of verification
        // skips it.
        finish();
    }
}

/*
 * Verifies the phone OTP for a pending sign-up. The SignUpRequest from the launching intent
 * supplies the phone number shown on screen and the data for a resend or a submit. The code gets
 * into the pin field in one of two ways: the user types it, or a headless SMS retriever fragment
 * fills it through onOtpReceived. Resend and continue both call the activity-scoped
 * EmailAndPhoneSignUpViewModel, and its LiveData results reach the two observers, which hide the
 * progress dialog. A successful sign-up closes the activity with result code 1001.
 */
package com.jalrono.train.ixitrain.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.jalrono.lib.auth.common.Response
import com.jalrono.lib.auth.common.SmsRetrieverWorkerFragment
import com.jalrono.lib.auth.login.viewmodel.EmailAndPhoneSignUpOtpRequestResponse
import com.jalrono.lib.auth.login.viewmodel.EmailAndPhoneSignUpViewModel
import com.jalrono.lib.auth.signup.model.SignUpRequest
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.train.ixitrain.R

import com.jalrono.lib.components.framework.Resource
import com.jalrono.lib.components.helper.ProgressHelper
import com.jalrono.lib.utils.AppUtils

/**
 * Implements OtpListener so the SMS retriever fragment can put a received code straight into the
 * pin field.
 */
class SignUpOtpVerificationActivity : BaseAppCompatActivity(), SmsRetrieverWorkerFragment.OtpListener {

    private lateinit var pinEntryEditText: PinEntryEditText

    private lateinit var tvOtpError: TextView

    /**
     * Read from the KEY_SOURCE extra and passed to the view model on each resend and sign-up; it
     * stays null if the extra is absent or is not a String.
     */
    private var loginSource: String? = null

    /**
     * On success it clears the pin field, which also fires afterTextChanged and hides any error
     * text; on failure it shows the error message.
     */
    private var resendOtpObserver = Observer<Resource<EmailAndPhoneSignUpOtpRequestResponse>> {
        ProgressHelper.hideProgress(this)
        if (it.isError()) {
            Toast.makeText(this, it.error!!.message, Toast.LENGTH_LONG).show()
        } else {
            pinEntryEditText.setText(null)
        }
    }

    /**
     * Any result that is not a success counts as a failure and has its error message shown.
     */
    private var signUpObserver: Observer<Resource<Response>> = Observer {
        ProgressHelper.hideProgress(this)
        if (it.isSuccess) {
            setResult(1001)
            finish()
        } else {
            Toast.makeText(this, it.error!!.message, Toast.LENGTH_LONG).show()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_otp_verification)
        if (intent.hasExtra(KEY_SOURCE)) {
            // The safe cast gives null instead of throwing when the extra is not a String.
            loginSource = intent.getSerializableExtra(KEY_SOURCE) as? String
        }
        // The hard cast needs the caller to put a SignUpRequest under KEY_SIGN_UP_REQUEST, or
        // onCreate throws.
        val signUpRequest: SignUpRequest =
            intent.getSerializableExtra(KEY_SIGN_UP_REQUEST) as SignUpRequest
        val prefix = signUpRequest.userPhone.prefix
        val phoneNumber = signUpRequest.userPhone.phoneNumber

        val tvMessage: TextView = findViewById(R.id.tv_message)
        // Joins prefix and number with one space, e.g. prefix "+1" and number "5550100" give "+1
        // 5550100".
        tvMessage.text = getString(
            R.string.activity_phone_verification_otp_sent_on_phone,
            "$prefix $phoneNumber"
        )

        pinEntryEditText = findViewById(R.id.pin_entry_edit_text)
        tvOtpError = findViewById(R.id.tv_otp_error)
        // Only hides the keyboard once the pin is complete; submitting still waits for the
        // continue button.
        pinEntryEditText.setOnPinEnteredListener(object : PinEntryEditText.OnPinEnteredListener {
            override fun onPinEntered(str: CharSequence) {
                AppUtils.hideKeyboard(this@SignUpOtpVerificationActivity)
            }
        })

        pinEntryEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Any edit, including setText from an SMS or a resend, hides the not-entered error.
            override fun afterTextChanged(editable: Editable) {
                tvOtpError.visibility = View.GONE
            }

        })


        val tvResendOtp = findViewById<View>(R.id.tv_resend_otp)
        tvResendOtp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This is the same activity-scoped instance that signUp gets, so both share one
                // view model.
                val viewModel = ViewModelProviders.of(this@SignUpOtpVerificationActivity).get(
                    EmailAndPhoneSignUpViewModel::class.java
                )

                viewModel.setLoginSource(loginSource)

                viewModel.resendOtpLiveData.observe(
                    this@SignUpOtpVerificationActivity,
                    resendOtpObserver
                )
                viewModel.resendOtp(signUpRequest)

                ProgressHelper.showProgress(this@SignUpOtpVerificationActivity)
            }
        })

        val btnContinue: View = findViewById(R.id.btn_continue)
        btnContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                signUp(signUpRequest)
            }
        })
        // Makes this activity the fragment's listener, so received codes reach onOtpReceived.
        val smsFragment = initSmsRetrieverFragment()
        smsFragment.otpListener = this
    }

    /**
     * Only fills the field, which hides any error text; the user still has to tap continue.
     */
    override fun onOtpReceived(otp: String) {
        pinEntryEditText.setText(otp)
    }

    override fun onError() {
    }

    /**
     * Looks the fragment up by tag, so a recreated activity reuses the existing one instead of
     * adding a second. commitNow adds it synchronously, so it is attached before onCreate sets its
     * listener.
     */
    private fun initSmsRetrieverFragment(): SmsRetrieverWorkerFragment {
        val tag = SmsRetrieverWorkerFragment.TAG
        var fragment = supportFragmentManager.findFragmentByTag(tag) as SmsRetrieverWorkerFragment?
        if (fragment == null) {
            fragment = SmsRetrieverWorkerFragment()
            supportFragmentManager.beginTransaction()
                .add(fragment, tag).commitNowAllowingStateLoss()
        }
        return fragment
    }

    private fun signUp(signUpRequest: SignUpRequest) {
        // The OTP must be fully entered (six digits) before submitting
        if (pinEntryEditText.length() != 6) {
            tvOtpError.text =
                getString(R.string.activity_phone_verification_error_otp_not_entered)
            tvOtpError.visibility = View.VISIBLE
        } else {
            // When offline, only a message is shown: no request is sent and no progress dialog
            // appears.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                AppUtils.showNoNetworkMessage(this)
            } else {

                // Copies the original request with the entered code in sixth position and null as
                // the last argument.
                val newSignUpRequest = SignUpRequest(
                    signUpRequest.password,
                    signUpRequest.firstName,
                    signUpRequest.lastName,
                    signUpRequest.email,
                    signUpRequest.userPhone,
                    pinEntryEditText.text.toString(),
                    signUpRequest.token,
                    signUpRequest.referralCode,
                    null
                )

                val viewModel = ViewModelProviders.of(this).get(
                    EmailAndPhoneSignUpViewModel::class.java
                )
                viewModel.signUpLiveData.observe(this, signUpObserver)
                viewModel.requestSignUp(newSignUpRequest)
                // The progress shown here stays up until signUpObserver hides it.
                ProgressHelper.showProgress(this, null, getString(com.jalrono.lib.components.R.string.progress_dialog_message))
                viewModel.setLoginSource(loginSource)
            }
        }
    }

    companion object {

        val TAG: String = SignUpOtpVerificationActivity::class.java.simpleName

        /**
         * Intent extra keys that the launching code must use.
         */
        const val KEY_SIGN_UP_REQUEST: String = "KEY_SIGN_UP_REQUEST"

        const val KEY_SOURCE = "KEY_SOURCE"
    }
}

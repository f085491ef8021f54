package com.jalrono.lib.auth.login.viewmodel;

import com.jalrono.lib.auth.signup.model.SignUpRequest;

/**
 * A sign-up code sent: the details it was sent for, which the code screen completes.
 */
public class EmailAndPhoneSignUpOtpRequestResponse {

    public final SignUpRequest signUpRequest;

    public EmailAndPhoneSignUpOtpRequestResponse(SignUpRequest signUpRequest) {
        this.signUpRequest = signUpRequest;
    }
}

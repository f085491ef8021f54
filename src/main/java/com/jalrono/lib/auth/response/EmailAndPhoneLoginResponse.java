package com.jalrono.lib.auth.response;

import com.jalrono.lib.auth.common.LoginOtpRequest;
import com.jalrono.lib.components.framework.Resource;

/**
 * The outcome of asking for a login code: the request it answers and whether the code was sent.
 */
public class EmailAndPhoneLoginResponse {

    public final LoginOtpRequest loginOtpRequest;

    public final Resource<Boolean> resource;

    public EmailAndPhoneLoginResponse(LoginOtpRequest loginOtpRequest, Resource<Boolean> resource) {
        this.loginOtpRequest = loginOtpRequest;
        this.resource = resource;
    }
}

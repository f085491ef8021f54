package com.jalrono.lib.auth.login.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.AuthResponseParser;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.Response;
import com.jalrono.lib.auth.signup.model.SignUpRequest;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sign-up without a password: asks the server to send a code to the new phone, then registers
 * with that code (or with a sign-on's token) and saves the session as a login does.
 */
public class EmailAndPhoneSignUpViewModel extends AndroidViewModel {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final MutableLiveData<Resource<EmailAndPhoneSignUpOtpRequestResponse>> requestOtpLiveData = new MutableLiveData<>();

    private final MutableLiveData<Resource<EmailAndPhoneSignUpOtpRequestResponse>> resendOtpLiveData = new MutableLiveData<>();

    private final MutableLiveData<Resource<Response>> signUpLiveData = new MutableLiveData<>();

    private String loginSource;

    public EmailAndPhoneSignUpViewModel(@NonNull Application application) {
        super(application);
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    public LiveData<Resource<EmailAndPhoneSignUpOtpRequestResponse>> getRequestOtpLiveData() {
        return requestOtpLiveData;
    }

    public LiveData<Resource<EmailAndPhoneSignUpOtpRequestResponse>> getResendOtpLiveData() {
        return resendOtpLiveData;
    }

    public LiveData<Resource<Response>> getSignUpLiveData() {
        return signUpLiveData;
    }

    public void requestOtp(SignUpRequest signUpRequest) {
        executor.execute(() -> requestOtpLiveData.postValue(sendOtp(signUpRequest)));
    }

    public void resendOtp(SignUpRequest signUpRequest) {
        executor.execute(() -> resendOtpLiveData.postValue(sendOtp(signUpRequest)));
    }

    private Resource<EmailAndPhoneSignUpOtpRequestResponse> sendOtp(SignUpRequest signUpRequest) {
        Request request = CacheManager.getInstance().newRequestBuilder(AuthUrls.signupOtpUrl()).post(form(signUpRequest).build()).build();
        try {
            JSONObject errors = new JSONObject(CacheManager.getInstance().execute(request).body().string()).optJSONObject("errors");
            if (errors != null) {
                return Resource.error(new ResultException(errors.optInt("code"), errors.optString("message")));
            }
            return Resource.success(new EmailAndPhoneSignUpOtpRequestResponse(signUpRequest));
        } catch (Exception e) {
            return Resource.error(e);
        }
    }

    public void requestSignUp(SignUpRequest signUpRequest) {
        executor.execute(() -> {
            FormEncodingBuilder form = form(signUpRequest);
            if (StringUtils.isNotEmpty(signUpRequest.getOtp())) {
                form.add("otp", signUpRequest.getOtp());
            }
            if (StringUtils.isNotEmpty(signUpRequest.getToken())) {
                form.add("token", signUpRequest.getToken());
            }
            AuthResult result = post(AuthUrls.signupUrl(), form);
            if (result instanceof LoginResult) {
                IxiAuth.getInstance().saveLoginResult((LoginResult) result);
                signUpLiveData.postValue(Resource.success(new AuthResponse((LoginResult) result)));
            } else if (result instanceof AuthError) {
                signUpLiveData.postValue(Resource.error(new ResultException(((AuthError) result).getCode(),
                        ((AuthError) result).getMessage())));
            } else {
                signUpLiveData.postValue(Resource.error(new ResultException(0, "Sign up failed")));
            }
        });
    }

    private FormEncodingBuilder form(SignUpRequest signUpRequest) {
        FormEncodingBuilder form = new FormEncodingBuilder()
                .add("firstName", signUpRequest.getFirstName())
                .add("lastName", signUpRequest.getLastName())
                .add("email", signUpRequest.getEmail())
                .add("prefix", signUpRequest.getUserPhone().getPrefix())
                .add("phNo", signUpRequest.getUserPhone().getPhoneNumber());
        if (StringUtils.isNotEmpty(signUpRequest.getReferralCode())) {
            form.add("referralCode", signUpRequest.getReferralCode());
        }
        if (StringUtils.isNotEmpty(loginSource)) {
            form.add("source", loginSource);
        }
        return form;
    }

    /** The parsed answer, or an error of code 0 when the server can't be reached. */
    private AuthResult post(String url, FormEncodingBuilder form) {
        Request request = CacheManager.getInstance().newRequestBuilder(url).post(form.build()).build();
        try {
            AuthResult result = AuthResponseParser.parse(CacheManager.getInstance().execute(request).body().string());
            return result != null ? result : new AuthError(0, "Could not reach the server");
        } catch (Exception e) {
            return new AuthError(0, e.getMessage());
        }
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}

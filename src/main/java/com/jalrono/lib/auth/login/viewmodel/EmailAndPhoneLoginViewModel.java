package com.jalrono.lib.auth.login.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResponse;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.common.EmailLoginOtpRequest;
import com.jalrono.lib.auth.common.GenericErrorResponse;
import com.jalrono.lib.auth.common.LoginOtpRequest;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.common.PhoneLoginOtpRequest;
import com.jalrono.lib.auth.common.Response;
import com.jalrono.lib.auth.login.loaders.IxiAuthLoginLoader;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.response.EmailAndPhoneLoginResponse;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Login with a code sent to a phone or an email: asks the server for the code, then logs in with
 * it through the password login's loader and saves the session as that login does.
 */
public class EmailAndPhoneLoginViewModel extends AndroidViewModel {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final MutableLiveData<EmailAndPhoneLoginResponse> emailAndPhoneLoginResponseLiveData = new MutableLiveData<>();

    private final MutableLiveData<Response> loginOtpVerifyResponseLiveData = new MutableLiveData<>();

    public EmailAndPhoneLoginViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<EmailAndPhoneLoginResponse> getEmailAndPhoneLoginResponseLiveData() {
        return emailAndPhoneLoginResponseLiveData;
    }

    public LiveData<Response> getLoginOtpVerifyResponseLiveData() {
        return loginOtpVerifyResponseLiveData;
    }

    public void requestOtp(final LoginOtpRequest loginOtpRequest) {
        executor.execute(() -> emailAndPhoneLoginResponseLiveData.postValue(
                new EmailAndPhoneLoginResponse(loginOtpRequest, sendOtp(loginOtpRequest))));
    }

    private Resource<Boolean> sendOtp(LoginOtpRequest loginOtpRequest) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        if (loginOtpRequest instanceof PhoneLoginOtpRequest) {
            form.add("prefix", ((PhoneLoginOtpRequest) loginOtpRequest).getPrefix())
                    .add("phNo", ((PhoneLoginOtpRequest) loginOtpRequest).getPhone());
        } else if (loginOtpRequest instanceof EmailLoginOtpRequest) {
            form.add("email", ((EmailLoginOtpRequest) loginOtpRequest).getEmail());
        }
        Request request = CacheManager.getInstance().newRequestBuilder(AuthUrls.loginOtpUrl()).post(form.build()).build();
        try {
            JSONObject json = new JSONObject(CacheManager.getInstance().execute(request).body().string());
            JSONObject errors = json.optJSONObject("errors");
            if (errors != null) {
                return Resource.error(new ResultException(errors.optInt("code"), errors.optString("message")));
            }
            return Resource.success(true);
        } catch (Exception e) {
            return Resource.error(e);
        }
    }

    public void verifyLoginOtpRequest(final LoginRequest loginRequest) {
        executor.execute(() -> {
            AuthResult result = new IxiAuthLoginLoader(getApplication(), loginRequest).loadInBackground();
            if (result instanceof LoginResult) {
                IxiAuth.getInstance().saveLoginResult((LoginResult) result);
                loginOtpVerifyResponseLiveData.postValue(new AuthResponse((LoginResult) result));
            } else if (result instanceof AuthError) {
                loginOtpVerifyResponseLiveData.postValue(new GenericErrorResponse(((AuthError) result).getCode(),
                        ((AuthError) result).getMessage()));
            } else {
                loginOtpVerifyResponseLiveData.postValue(null);
            }
        });
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}

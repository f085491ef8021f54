/*
 * Sends a login request to the login URL on the loader's background thread and turns the server's
 * reply into an AuthResult. The token comes from the LoginRequest, except for the email/password
 * grant, where it is built from the user name and password. The token and grant value are posted
 * as a form through the shared CacheManager. A non-empty reply is handed to AuthResponseParser;
 * anything else yields null.
 */
package com.jalrono.lib.auth.login.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;
import android.util.Base64;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResponseParser;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class IxiAuthLoginLoader extends AsyncTaskLoader<AuthResult> {

	private LoginRequest loginRequest;

	public IxiAuthLoginLoader(Context context, LoginRequest loginRequest) {
		super(context);

		this.loginRequest = loginRequest;
	}

	@Override
	public AuthResult loadInBackground() {

		String authUrl = AuthUrls.loginUrl();
		String authPayloadToken = loginRequest.getToken();

		// Encode user name and password into base64
		if (IxiAuth.GrantType.EMAILPSSWD == loginRequest.getGrantType()) {
			String userNamePasswordConcatenated = loginRequest.getUserName() + "~" + loginRequest.getPassword();
			// Base64.DEFAULT does not set NO_WRAP, so the encoded token ends with a newline.
			authPayloadToken = Base64.encodeToString(userNamePasswordConcatenated.getBytes(), Base64.DEFAULT);
		}

		RequestBody requestBody = new FormEncodingBuilder().add("token", authPayloadToken)
				.add("grant_type", loginRequest.getGrantType().getGrantValue()).build();

		Request request = CacheManager.getInstance().newRequestBuilder(authUrl).post(requestBody).build();

		String authResponse = null;
		Response response;
		try {
			response = CacheManager.getInstance().execute(request);

			// Reads the whole body into memory as a string before checking it.
			authResponse = response.body().string();

			if (StringUtils.isNotEmpty(authResponse)) {
				return AuthResponseParser.parse(authResponse);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached on an empty body or an IOException; callers get null, not an AuthError.
		return null;
	}
}

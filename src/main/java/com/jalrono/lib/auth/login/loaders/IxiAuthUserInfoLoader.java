/*
 * Fetches the signed-in user's info by posting to the user-info URL and parsing the reply into an
 * AuthResult. If the parser returns an AuthError with code 40103 or 1085, the user is logged out
 * through IxiAuth before the error is returned. An empty body or an IOException yields null.
 */
package com.jalrono.lib.auth.login.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResponseParser;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class IxiAuthUserInfoLoader extends AsyncTaskLoader<AuthResult> {

	public IxiAuthUserInfoLoader(Context context) {
		super(context);
	}

	@Override
	public AuthResult loadInBackground() {

		String authUrl = AuthUrls.userInfoUrl();

		// The form carries a single empty field, so the POST still has a body.
		RequestBody requestBody = new FormEncodingBuilder().add("dummy", "").build();

		Request request = CacheManager.getInstance().newRequestBuilder(authUrl).post(requestBody).build();

		String authResponse = null;
		Response response;
		try {
			response = CacheManager.getInstance().execute(request);

			authResponse = response.body().string();

			if (StringUtils.isNotEmpty(authResponse)) {
				AuthResult result = AuthResponseParser.parse(authResponse);

				if (result instanceof AuthError) {
					AuthError error = (AuthError) result;

					// Log out on these error codes
					if (error.getCode() == 40103 || error.getCode() == 1085) {
						// Runs on the loader thread before the result reaches the caller, so local
						// login state is already cleared when the error is delivered.
						IxiAuth.getInstance().logout();
					}
				}

				return result;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}

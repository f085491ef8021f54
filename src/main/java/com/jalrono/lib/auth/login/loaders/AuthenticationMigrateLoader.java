/*
 * Sends one POST to the migrate URL from AuthUrls on the loader's background thread and turns the
 * response body into an AuthResult through AuthResponseParser. An empty body or an IOException
 * yields null, so the receiver of the result must treat null as a failure without detail.
 */
package com.jalrono.lib.auth.login.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.common.AuthResponseParser;
import com.jalrono.lib.auth.common.AuthUrls;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Loader that posts to the authentication migrate url and parses the response
 */

public class AuthenticationMigrateLoader extends AsyncTaskLoader<AuthResult> {

	public AuthenticationMigrateLoader(Context context) {
		super(context);
	}

	@Override
	public AuthResult loadInBackground() {

		String url = AuthUrls.migrateUrl();

		// The form carries a single field whose value is an empty string.
		RequestBody formBody = new FormEncodingBuilder()
				.add("dummy", "")
				.build();

		Request request = HttpClient.getInstance().newRequestBuilder(url).post(formBody).build();

		try {
			Response response = HttpClient.getInstance().execute(request);
			String result = response.body().string();
			// Only a non-empty body is parsed, so the parser never sees an empty string.
			if (StringUtils.isNotEmpty(result)) {
				return AuthResponseParser.parse(result);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached after an IOException or when the response body was empty.
		return null;
	}
}

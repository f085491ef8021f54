/*
 * Maps a provider id to a new instance of an AuthenticationWebViewClient subclass, creating a
 * fresh object on every call.
 */
package com.jalrono.cabslib.login.provider;

import com.jalrono.cabslib.login.provider.webviews.AuthenticationWebViewClient;
import com.jalrono.cabslib.login.provider.webviews.OlaWebViewClient;
import com.jalrono.cabslib.login.provider.webviews.UberWebViewClient;

/**
 * Creation based on Provider Id
 */
public class CabWebViewClientFactory {

	public static AuthenticationWebViewClient createCabWebViewClient(int pProviderId) throws IllegalArgumentException {

		AuthenticationWebViewClient cabWebViewClient = null;
		switch (pProviderId) {
		case 202:
			cabWebViewClient = new OlaWebViewClient();
			break;
		case 208:
			cabWebViewClient = new UberWebViewClient();
			break;
            // Any id other than 202 or 208 throws, so the method never returns null. For example,
            // 5 fails with "Invalid provider id:5".
            default:
			throw new IllegalArgumentException("Invalid provider id:" + pProviderId);
		}
		return cabWebViewClient;
	}

}

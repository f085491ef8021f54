/*
 * Builds the station autocomplete URL by appending the given text as the value parameter.
 */
package com.jalrono.lib.stationalarm;

import com.jalrono.lib.utils.NetworkUtils;

public abstract class UrlBuilder {

	public static String getStationAutoCompleteUrl(String text){
		return NetworkUtils.getBaseUrl()+"/action/content/trainstation?searchFor=trainstationsLatLon&anchor=false&value="+text;
	}
}

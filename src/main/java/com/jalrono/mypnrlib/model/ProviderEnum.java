/*
 * Known booking sources, each mapping a short code and a website to the provider class that
 * handles it. OTHER and MMT share the generic flight provider class; getProvider finds a constant
 * by website.
 */
package com.jalrono.mypnrlib.model;

import com.jalrono.mypnrlib.model.flight.AirIndiaFlightProvider;
import com.jalrono.mypnrlib.model.flight.FlightProvider;
import com.jalrono.mypnrlib.model.flight.MalaysianAirlinesFlightProvider;

public enum ProviderEnum {

	IRCTC("IRCTC", "irctc.co.in", TrainProvider.class),
	AIRINDIA("AI", "airindia.in", AirIndiaFlightProvider.class),
	MALAYSIAN("MH", "malaysiaairlines.com", MalaysianAirlinesFlightProvider.class),
	OTHER("OTHER", "OTHER WEBSITE", FlightProvider.class),
	MMT("MMT", "makemytrip.com", FlightProvider.class);

	private String code;
	private String website;
	private Class<? extends Provider<? extends TravelItinerary>> clazz;

	ProviderEnum(String code, String website, Class<? extends Provider<? extends TravelItinerary>> clazz) {
		setCode(code);
		setWebsite(website);
		setClazz(clazz);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * The website must match exactly, including case; null or an unknown website returns null.
	 */
	public static ProviderEnum getProvider(String website) {
		for (ProviderEnum p : ProviderEnum.values()) {
			if (p.getWebsite().equals(website)) {
				return p;
			}
		}
		return null;
	}

	public Class<? extends Provider<? extends TravelItinerary>> getClazz() {
		return clazz;
	}

	public void setClazz(Class<? extends Provider<? extends TravelItinerary>> clazz) {
		this.clazz = clazz;
	}
}

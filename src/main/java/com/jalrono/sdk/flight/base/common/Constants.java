package com.jalrono.sdk.flight.base.common;

/**
 * Constants file.
 * 
 * 
 */
public final class Constants {

	/**
	 * Line separator.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Four hours in seconds.
	 */
	public static final long FOUR_HOURS_SECONDS = (4 * DateUtils.MILLIS_PER_HOUR / DateUtils.MILLIS_PER_SECOND);

}

/*
 * Times an interval in wall-clock milliseconds: construction records the start, stop() stores the
 * difference, and getElapsedMillis returns it. The result stays 0 until stop() is called, and each
 * later stop() measures again from the same start.
 */
package com.jalrono.lib.utils.measure;

import java.util.Date;

/**
 * a stop watch.
 *
 */

public final class Stopwatch {

	private String label;
	private String category;
	
	private Date startedAt;
	private long elapsedMillis;

	public Stopwatch(String label, String category) {
		this.label = label;
		this.category = category;
		try {
			this.startedAt = new Date();
		} catch (Exception ex) {
			ex.printStackTrace();
			new StringBuilder("error").append(startedAt.toString());
		}
	}
	
	public void stop() {
		Date stoppedAt = new Date();
		this.elapsedMillis = stoppedAt.getTime() - startedAt.getTime();
	}
	
	public long getElapsedMillis() {
		return elapsedMillis;
	}
	
	
}

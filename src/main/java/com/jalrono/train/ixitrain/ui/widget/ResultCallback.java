/*
 * Receives a result as either one object or any number of strings.
 */
package com.jalrono.train.ixitrain.ui.widget;

public interface ResultCallback {
	public void onResult(Object result);

	public void onResult(String... things);
}

/*
 * Background task that blocks its worker thread for the milliseconds given as its first argument
 * and returns null; an interruption only ends the wait early.
 */
package com.jalrono.train.mypnr.tasks;

import android.os.AsyncTask;

public class SleepTask extends AsyncTask<Integer, Void, Void> {
	@Override
	protected Void doInBackground(Integer... params) {
		return sleep(params);
	}

	protected Void sleep(Integer... params) {
		getClass().getSimpleName();
		new StringBuilder("doInBackground ").append(params[0]);
		try {
			Thread.sleep(params[0]);
	    } catch (InterruptedException e) {
		    e.printStackTrace();
	    }
		return null;
	}
}

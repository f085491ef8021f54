package com.jalrono.train.ixitrain.services;

import com.jalrono.train.ixitrain.util.TrainUrls;

/**
 * Base class to work with services that need to return a single object.
 *
 */
public abstract class ObjectApiService<E> {
	
	protected TrainJsonParser parser = new TrainJsonParser();
	
	public abstract String getEndpoint();

	public abstract E fetch(String... params);
	
	protected String buildUrl(String params) {
		return TrainUrls.getTrainContentUrl(getEndpoint(), params);
	}
}

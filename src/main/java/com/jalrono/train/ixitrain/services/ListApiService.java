package com.jalrono.train.ixitrain.services;

import com.jalrono.train.ixitrain.util.TrainUrls;

import java.util.ArrayList;

/**
 * Base class to work with services that need to return a list of objects.
 *
 */
public abstract class ListApiService<E> {

	protected TrainJsonParser parser = new TrainJsonParser();
	
	/**
	 * Implementer defines the endpoint of the service.
	 */
	public abstract String getEndpoint();

	/**
	 * Used to fetch a list from the actual service.
	 */
	public abstract ArrayList<E> fetchList(String... args);
	
	/**
	 * Build the url.
	 */
	protected String buildUrl(String params) {
		return TrainUrls.getContentSearchUrl(getEndpoint(), params);
	}
}

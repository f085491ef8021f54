/*
 * Gets cab results from a single provider's API and wraps them in the same CabPollingResult shape
 * the polling path produces. The completed-provider list always holds just the constructor's
 * provider id. The request, the providers map and the id come from the constructor, and the
 * execute arguments are ignored.
 */
package com.jalrono.cabslib.search.task;

import android.os.AsyncTask;

import com.jalrono.cabslib.search.CabProviderApiFactory;
import com.jalrono.cabslib.search.models.CabPollingResult;
import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.cabslib.search.models.CabSearchRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SingleProviderResultTask extends AsyncTask {

	private Map<Long, CabProvider> providers;
	private CabSearchRequest request;
	private long providerId;

	@Override
	protected CabPollingResult doInBackground(Object... params) {
		return fetchSingleProviderResult(params);
	}

	public SingleProviderResultTask(Map<Long, CabProvider> providers,CabSearchRequest request, long providerId) {
		this.providers = providers;
		this.request = request;
		this.providerId = providerId;
	}

	protected CabPollingResult fetchSingleProviderResult(Object... params) {
		// The result object is built before the call so it can be returned even if fetching fails.
		CabPollingResult results = new CabPollingResult();
		
		List<Long> completedProviders = new ArrayList<Long>(1);
		completedProviders.add(providerId);
		
		results.setCompletedProviders(completedProviders);
		try {
			// The provider is looked up in the map by id and passed to its API. On an exception
			// the provider stays marked completed, but the cab results are never set.
			results.setCabResults(CabProviderApiFactory.getApi((int) providerId).getCabResults(request, providers.get(providerId)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return results;
	}

}

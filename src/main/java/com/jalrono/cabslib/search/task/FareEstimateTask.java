/*
 * Fetches fare estimates for one provider on a background thread. The request and provider id are
 * fixed in the constructor, so the arguments passed to execute are ignored. The provider id
 * selects the API from CabProviderApiFactory, and any failure turns into a null map.
 */
package com.jalrono.cabslib.search.task;

import android.os.AsyncTask;

import com.jalrono.cabslib.search.CabProviderApiFactory;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.FareEstimate;

import java.util.Map;

public class FareEstimateTask extends AsyncTask<Object, Void, Map<String, FareEstimate>> {
	private CabSearchRequest request;
	private long providerId;

	@Override
	protected Map<String, FareEstimate> doInBackground(Object... params) {
		return fetchFares(params);
	}

	public FareEstimateTask(CabSearchRequest request, long providerId) {
		this.request = request;
		this.providerId = providerId;
	}

	protected Map<String, FareEstimate> fetchFares(Object... params) {
		Map<String, FareEstimate> fareEstimates = null;
		
		try {
			// The long id is narrowed to int for the factory lookup. An exception from the lookup
			// or the fetch leaves the map null.
			fareEstimates = CabProviderApiFactory.getApi((int) providerId).getFareEstimates(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return fareEstimates;
	}

}

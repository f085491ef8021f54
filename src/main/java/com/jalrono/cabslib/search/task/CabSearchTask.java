/*
 * Runs a cab search on a background thread by passing the first execute argument, cast to a search
 * request, to a search engine created with the task, and returns its filters.
 */
package com.jalrono.cabslib.search.task;

import android.os.AsyncTask;

import com.jalrono.cabslib.search.CabSearchEngine;
import com.jalrono.cabslib.search.models.CabSearchFilters;
import com.jalrono.cabslib.search.models.CabSearchRequest;

public class CabSearchTask extends AsyncTask {

	private CabSearchEngine searchService;

	@Override
	protected CabSearchFilters doInBackground(Object... params) {
		// Only the first argument is read; it must be a CabSearchRequest or the cast fails.
		return search((CabSearchRequest) params[0]);
	}

	public CabSearchTask() {
		searchService = new CabSearchEngine();
	}

	protected CabSearchFilters search(CabSearchRequest... params) {
		return searchService.search(params[0]);
	}

}

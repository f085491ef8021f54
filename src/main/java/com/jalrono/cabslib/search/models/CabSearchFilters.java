package com.jalrono.cabslib.search.models;

import java.util.List;

/**
 * Search filter settings. Lists are stored and returned as the same references, so changes a
 * caller makes to them show up here.
 */
public final class CabSearchFilters {
	private String sessionId;
	private String sortBy;
	private List<CabProvider> providers;
	/**
	 * searchType has a getter but no setter in this class, so it stays null unless set by other
	 * means.
	 */
	private String searchType;
	private List<CabFilter> filters;
	private List<Integer> productIds;
	private String countryCode;
	private String termsAndConditions;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Terms that apply to every provider of the search; providers without their own take these.
	 */
	public String getTermsAndConditions() {
		return termsAndConditions;
	}

	/**
	 * @param productIds
	 *            the productIds to set
	 */
	public void setProductIds(List<Integer> productIds) {
		this.productIds = productIds;
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return the orderBy
	 */
	public String getSortBy() {
		return sortBy;
	}

	/**
	 * @param orderBy
	 *            the orderBy to set
	 */
	public void setSortBy(String orderBy) {
		// The parameter is named orderBy, but it sets sortBy, the value getSortBy returns.
		this.sortBy = orderBy;
	}

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the providers
	 */
	public List<CabProvider> getProviders() {
		return providers;
	}

	/**
	 * @param providers
	 *            the providers to set
	 */
	public void setProviders(List<CabProvider> providers) {
		this.providers = providers;
	}

	/**
	 * @return the searchType
	 */
	public String getSearchType() {
		return searchType;
	}

	/**
	 * @return the filters
	 */
	public List<CabFilter> getFilters() {
		return filters;
	}

	/**
	 * @param filters
	 *            the filters to set
	 */
	public void setFilters(List<CabFilter> filters) {
		this.filters = filters;
	}

}

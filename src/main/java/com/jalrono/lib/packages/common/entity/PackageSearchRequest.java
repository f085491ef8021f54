/*
 * Carries a package search: destination city name, destination id, theme and a search mode.
 * hasDestinationOrTheme tells whether enough was given to search by destination or theme.
 */
package com.jalrono.lib.packages.common.entity;

import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;

public class PackageSearchRequest implements Serializable {

	private static final long serialVersionUID = -3796629709067251823L;

	private String destinationCity;

	private String destinationId;

	private String theme;

	private SearchMode searchMode;

	public String getDestinationCity() {
		return destinationCity;
	}

	public void setDestinationCity(String destinationCity) {
		this.destinationCity = destinationCity;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public SearchMode getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(SearchMode searchMode) {
		this.searchMode = searchMode;
	}
	
	/**
	 * True when destinationId or theme is non-empty. destinationCity is not checked, so a request
	 * with only a city name returns false.
	 */
	public boolean hasDestinationOrTheme(){
		return StringUtils.isNotEmpty(destinationId) || StringUtils.isNotEmpty(theme);
	}
	
	/**
	 * The three ways a search can be made: by city, by package, or by theme.
	 */
	public enum SearchMode{
		CITY_SEARCH,
		PACKAGE_SEARCH,
		THEME;
	}
}

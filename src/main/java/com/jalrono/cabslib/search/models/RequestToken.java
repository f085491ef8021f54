package com.jalrono.cabslib.search.models;

/**
 * Holds a single token string, null until set.
 */
public final class RequestToken {

	private String token;

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

}

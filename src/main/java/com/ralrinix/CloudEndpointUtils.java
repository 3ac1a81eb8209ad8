/*
 * Redirects a generated Google API client builder to a root URL read from a system property,
 * leaving the builder untouched when the property is not set.
 */
package com.ralrinix;

import com.google.api.client.googleapis.services.AbstractGoogleClient;

/**
 * Points the score endpoint clients at the leaderboard server.
 */
public class CloudEndpointUtils {
	/**
	 * Setting (a system property) holding the server's root URL, e.g. http://127.0.0.1:8888/_ah/api/.
	 * Unset, the client keeps its generated root URL.
	 */
	public static final String ROOT_URL_SETTING = "ralrinix.scoreendpoint.root";

	public static <B extends AbstractGoogleClient.Builder> B updateBuilder(B builder) {
		String rootUrl = System.getProperty(ROOT_URL_SETTING);
		if (rootUrl != null)
			builder.setRootUrl(rootUrl);
		// Returns the same builder, typed as the caller's subclass, so calls can be chained.
		return builder;
	}
}

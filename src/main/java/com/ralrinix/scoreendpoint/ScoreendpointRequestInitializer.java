/*
 * Request initializer for the Scoreendpoint client that sets no parameters of its own and keeps
 * the library's defaults.
 */
package com.ralrinix.scoreendpoint;

import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

/**
 * Initializes the global parameters of every Scoreendpoint request.
 */
public class ScoreendpointRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

	public ScoreendpointRequestInitializer() {
		super();
	}
}

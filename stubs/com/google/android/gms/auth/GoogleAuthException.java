/*
 * STAND-IN for Google Play services' sign-in, which cannot be had here: just the members that
 * google-api-client-android's GoogleAccountCredential calls.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}

/*
 * STAND-IN for Google Play services' sign-in, which cannot be had here. It is no sign-in
 * service: it hands out a plain bearer token naming the account, which the leaderboard stand-in
 * accepts, and forgets nothing when a token is invalidated.
 */
package com.google.android.gms.auth;

import android.content.Context;

public class GoogleAuthUtil {

	/**
	 * Unlike Play services, this makes no blocking network call.
	 */
	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		if (accountName == null)
			throw new GoogleAuthException("No account chosen");
		return "standin:" + accountName;
	}

	public static void invalidateToken(Context context, String token) {
	}
}

/*
 * STAND-IN for an app store purchase (see IabHelper).
 */
package com.ralrinix.billing.util;

/**
 * Carries no order id, token or signature.
 */
public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}

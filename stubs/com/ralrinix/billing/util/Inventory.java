/*
 * STAND-IN for the app store's inventory of owned purchases (see IabHelper).
 */
package com.ralrinix.billing.util;

import java.util.Map;

/**
 * Holds owned purchases only, no SKU details.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases;

	Inventory(Map<String, Purchase> purchases) {
		mPurchases = purchases;
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}

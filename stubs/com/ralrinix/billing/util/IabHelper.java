/*
 * STAND-IN for the app store's in-app billing helper, which cannot be had here. It is not the
 * store: it owns no purchases and every purchase flow fails, so the credit cap stays in force.
 * Only a test's own call to grantForTest (package-private, so only a test in this package can
 * reach it) makes it answer paid.
 */
package com.ralrinix.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/** Purchases the stand-in answers as owned: empty unless a test grants one. */
	static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The key is ignored, not kept to verify purchase signatures as the imitated helper does.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** Makes the stand-in answer a purchase of sku as owned and bought; for tests only. */
	static void grantForTest(String sku) {
		sOwned.put(sku, new Purchase(sku, ""));
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Always reports success without binding to a billing service, where the imitated helper
	 * reports failure when none is found.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		final Inventory inventory = new Inventory(new HashMap<String, Purchase>(sOwned));
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * The listener runs before this returns; the imitated helper opens the store's purchase screen
	 * and answers later.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkNotDisposed();
		Purchase owned = sOwned.get(sku);
		if (owned == null)
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing unavailable: no app store on this device"), null);
		else
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), owned);
	}

	public void dispose() {
		mDisposed = true;
	}

	private void checkNotDisposed() {
		if (mDisposed)
			throw new IllegalStateException("IabHelper was disposed of.");
	}
}

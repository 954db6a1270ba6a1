/*
 * Stand-in for the in-app billing helper: it plays a store that answers unpaid. Setup succeeds;
 * the inventory holds only the SKUs that a test's own call to setBought marked; a purchase flow
 * answers at once, a failure for any other SKU.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	private static final Set<String> sBought = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** For tests only: marks a SKU as bought, or no longer bought. */
	public static void setBought(String sku, boolean bought) {
		if (bought) sBought.add(sku);
		else sBought.remove(sku);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed."),
				new Inventory(sBought));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Answers at once here; the real helper starts the store's purchase screen and reports
		// through handleActivityResult.
		if (sBought.contains(sku))
			listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
		else
			listener.onIabPurchaseFinished(new IabResult(false, "Not paid: " + sku), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}

package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper and the store's billing service, which are not part of
 * this project. The service answers unpaid: setup works, nothing is owned, no item has a price,
 * and every purchase comes back cancelled by the user. Only a test's own call may give it an owned
 * item (giveOwnedItem), a price (setPrice) or a paid answer to the next purchase
 * (answerNextPurchasePaid). Answers come at once, on the caller's thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	private static final Set<String> owned = new HashSet<String>();
	private static final Map<String, String> prices = new HashMap<String, String>();
	private static boolean nextPurchasePaid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public static synchronized void giveOwnedItem(String sku) {
		owned.add(sku);
	}

	public static synchronized void setPrice(String sku, String price) {
		prices.put(sku, price);
	}

	public static synchronized void answerNextPurchasePaid() {
		nextPurchasePaid = true;
	}

	/**
	 * The real helper keeps the context and uses the key to verify purchase signatures; here both
	 * are ignored.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * The real helper binds to the billing service and reports when it connects; here success is
	 * reported unconditionally.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
			throws IabException {
		Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (String sku : moreItemSkus) {
				if (owned.contains(sku)) {
					inventory.addPurchase(new Purchase(sku));
				}
				if (querySkuDetails && prices.containsKey(sku)) {
					inventory.addSkuDetails(new SkuDetails(sku, prices.get(sku)));
				}
			}
		}
		return inventory;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		try {
			Inventory inventory = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
		} catch (IabException e) {
			listener.onQueryInventoryFinished(e.getResult(), null);
		}
	}

	/**
	 * The real helper opens the store's purchase screen and reports through handleActivityResult;
	 * here no screen is shown.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
			int requestCode, OnIabPurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
		boolean paid;
		synchronized (IabHelper.class) {
			paid = nextPurchasePaid;
			nextPurchasePaid = false;
			if (paid) {
				owned.add(sku);
			}
		}
		Log.d(TAG, "purchase " + sku + (paid ? " paid" : " not paid"));
		if (paid) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		synchronized (IabHelper.class) {
			owned.remove(purchase.getSku());
		}
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}
}

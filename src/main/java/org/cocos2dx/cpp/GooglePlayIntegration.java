/*
 * Runs consumable in-app purchases through an IabHelper. init fills the SKU list and starts
 * billing setup with a public key. When setup succeeds it queries the inventory, which caches
 * prices in lastInventory and consumes an owned item. startPay records the SKU and amount in
 * curSuk and curMoney, consumes any leftover purchase of that SKU, then launches the purchase
 * flow. The listener fields chain the callbacks, so a finished purchase is checked and then
 * consumed. Each outcome reaches AppActivity.send_verification_java with a status code: 2 after a
 * successful consume, 0 for a user cancel or failed launch, 1 for other failures.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.example.android.trivialdrivesample.util.IabBroadcastReceiver;
import com.example.android.trivialdrivesample.util.IabException;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GooglePlayIntegration implements IabBroadcastReceiver.IabBroadcastListener {
	static final String TAG = "IAP";

	public String purchaseData = new String();
	public String dataSignature = new String();
	AppActivity mainActivity;
	public IabHelper mHelper = null;
	/**
	 * Set by startPay and read by the purchase and consume callbacks, so callbacks report the SKU
	 * and amount of the latest startPay call; both are null before the first one.
	 */
	Double curMoney;
	String curSuk;
    public  Boolean isInit = false;
    /**
     * Null until the first successful inventory query; until then getItemPrice takes prices from
     * AppActivity.getSukMoney instead.
     */
    Inventory lastInventory = null;
    static final int RC_REQUEST = 10001; // request code for the purchase flow
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * SKUs whose details and owned purchases are queried; init adds them all before startSetup, so
     * the list is complete when the setup callback queries the inventory.
     */
    ArrayList<String> sukList = new ArrayList<String>();
    /**
     * Returns a price reduced to digits and dots, taken from the cached inventory when a query has
     * succeeded and from AppActivity otherwise; for example "$1.99" gives "1.99" and "1,999.00"
     * gives "1999.00", since the comma is stripped too.
     */
    public String getItemPrice(String suk)
    {
        String result = "";
        if(lastInventory == null){
            result = AppActivity.getSukMoney(suk);
            String regEx = "[^\\d.]+";
            Pattern p = Pattern.compile(regEx);
            return  p.matcher(result).replaceAll("").trim();
        }
        // An SKU not in sukList at query time has no details in the cached inventory and takes the
        // "?" branch below.
        SkuDetails skuDetails = lastInventory.getSkuDetails(suk);
        if(skuDetails == null)
        {
            Log.d(TAG, "error suk " + suk);
            return "?";
        }

        String price = skuDetails.getPrice();

        String regEx = "[^\\d.]+";
        Pattern p = Pattern.compile(regEx);

        return  p.matcher(price).replaceAll("").trim();
    }
    /**
     * Must run before startPay, which reports code 1 and returns while mHelper is still null.
     */
    public void init(AppActivity mainActivity_)
	{
        sukList.add("slots.machine.mania.game.free.coins.099");
        sukList.add("slots.machine.mania.game.free.coins.199");
        sukList.add("slots.machine.mania.game.free.coins.299");
        sukList.add("slots.machine.mania.game.free.coins.399");
        sukList.add("slots.machine.mania.game.free.coins.499");
        sukList.add("slots.machine.mania.game.free.coins.599");
        sukList.add("slots.machine.mania.game.free.coins.699");
        sukList.add("slots.machine.mania.game.free.coins.799");
        sukList.add("slots.machine.mania.game.free.coins.899");
        sukList.add("slots.machine.mania.game.free.coins.999");
        sukList.add("slots.machine.mania.game.free.coins.1099");
        sukList.add("slots.machine.mania.game.free.coins.1199");
        sukList.add("slots.machine.mania.game.free.coins.1299");
        sukList.add("slots.machine.mania.game.free.coins.1399");
        sukList.add("slots.machine.mania.game.free.coins.1499");
        sukList.add("slots.machine.mania.game.free.coins.1599");
        sukList.add("slots.machine.mania.game.free.coins.1699");
        sukList.add("slots.machine.mania.game.free.coins.1799");
        sukList.add("slots.machine.mania.game.free.coins.1899");
        sukList.add("slots.machine.mania.game.free.coins.1999");
        sukList.add("slots.machine.mania.game.free.coins.2499");
        sukList.add("slots.machine.mania.game.free.coins.2999");
        sukList.add("slots.machine.mania.game.free.coins.4499");
        sukList.add("slots.machine.mania.game.free.coins.4999");
        sukList.add("slots.machine.mania.game.free.coins.6999");
        sukList.add("slots.machine.mania.game.free.coins.7999");
        sukList.add("slots.machine.mania.game.free.coins.8999");
        sukList.add("slots.machine.mania.game.free.coins.9999");
        sukList.add("slots.machine.mania.game.free.pig.099");
        sukList.add("slots.machine.mania.game.free.pig.199");
        sukList.add("slots.machine.mania.game.free.pig.299");
        sukList.add("slots.machine.mania.game.free.pig.399");
        sukList.add("slots.machine.mania.game.free.pig.499");
        sukList.add("slots.machine.mania.game.free.deal.099");
        sukList.add("slots.machine.mania.game.free.deal.199");
        sukList.add("slots.machine.mania.game.free.deal.299");
        sukList.add("slots.machine.mania.game.free.deal.399");
        sukList.add("slots.machine.mania.game.free.deal.499");
        sukList.add("slots.machine.mania.game.free.deal.599");
        sukList.add("slots.machine.mania.game.free.deal.699");
        sukList.add("slots.machine.mania.game.free.deal.999");
        sukList.add("slots.machine.mania.game.free.deal.1999");
        sukList.add("slots.machine.mania.game.free.deal.2999");
        sukList.add("slots.machine.mania.game.free.deal.4999");
        sukList.add("slots.machine.mania.game.free.deal.6999");
        sukList.add("slots.machine.mania.game.free.deal.9999");
        sukList.add("slots.machine.mania.game.free.time.099");
        sukList.add("slots.machine.mania.game.free.time.199");
        sukList.add("slots.machine.mania.game.free.time.299");
        sukList.add("slots.machine.mania.game.free.time.399");
        sukList.add("slots.machine.mania.game.free.time.499");
        sukList.add("slots.machine.mania.game.free.time.599");
        sukList.add("slots.machine.mania.game.free.time.699");
        sukList.add("slots.machine.mania.game.free.double.099");
        sukList.add("slots.machine.mania.game.free.spin.199");


        mainActivity = mainActivity_;
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn7ITSSZx59+zQHpHBkn7L9H8FF2mEZiX+f4A3rF9IeXWlKcV95AfkF6XI/PZ8JIhqYnVDVe2bhhEXAKoc4zGsE7PyArr2kuK4F/id+G4A+zj1U98rX4aAY6ShmvkgThvOBKQmFYEemHd60pj8ArKIbmKvn6JoOc6HNLxKcASlC9+NN9jSyNVgJyFx7pYO0O/rPxQljzEu1iVns70s+AeW6O2yI5pSlqlmwq0LiY7FwrtVOk7wFC5+mpq6nL0IThoOGb2RX92XjnTbuAXhj8sSiv5GDhQR985UWZi3xc/TaPM6DroXzpeXR8/aojKpJWual6iyN2jWSEhl+973gQ9lQIDAQAB";
        // The helper keeps this public key to verify the signatures of purchases it returns.
        mHelper = new IabHelper(mainActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
		Log.d(TAG, "Starting setup.");
        // Setup finishes asynchronously; if it fails, isInit stays false and no inventory is
        // queried, so lastInventory stays null.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                isInit = true;
                Log.d(TAG, "Setup successful. Querying inventory.");

                try {
                    // The true argument requests SKU details along with purchases, which is what
                    // lets getItemPrice read prices from lastInventory.
                    mHelper.queryInventoryAsync( true, sukList, null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
	}
    /**
     * Receives the inventory queried after setup, caches it for price lookups and consumes an
     * owned purchase left over from an earlier session.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */
            lastInventory = inventory;
            for(int i = 0 ; i < sukList.size(); ++i)
            {
                Purchase lastPurchase = inventory.getPurchase(sukList.get(i));
                if(lastPurchase == null)
                {
                    Log.d(TAG, "We have't item. name:" + sukList.get(i));
                }
                else
                {
                    Log.d(TAG, "We have item. name:" + sukList.get(i));
                }


                // Only the first owned SKU is consumed before returning, because the helper runs
                // one async operation at a time; other owned SKUs stay owned until a later query,
                // such as the per-SKU check in startPay, finds them.
                if (lastPurchase != null && verifyDeveloperPayload(lastPurchase)) {
                    Log.d(TAG, "We have item. Consuming it.");
                    try {
                        AppActivity.send_ComsumeTJ_java("payconsumestart_client", sukList.get(i) );
                        mHelper.consumeAsync(lastPurchase, mConsumeFinishedListener);

                        return;
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error consuming gas. Another async operation in progress.");
                        AppActivity.send_verification_java(1,"456", "123", curSuk);
                        AppActivity.send_ComsumeTJ_java("payconsumefail_client", sukList.get(i));
                        return;
                    }
                }
            }


        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the result of launchPurchaseFlow; failures are split into cancel and error, and
        // a verified purchase goes on to consumption.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {

                // A user cancel reports code 0 and calls AppActivity.showPaymentSurvery, while any
                // other failure reports code 1.
                if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
                {
                    TJ.paySDKCancel(curMoney);
                    AppActivity.showPaymentSurvery();
                    AppActivity.send_verification_java(0,"123", "123", curSuk);
                }
                else
                {
                    TJ.paySDKFailed(curMoney);
                    AppActivity.send_verification_java(1,"123", "123", curSuk);
                }

                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                AppActivity.send_verification_java(1,"456", "123", curSuk);
                TJ.paySDKFailed(curMoney);
                return;
            }

            Log.d(TAG, "Purchase successful.");
            Log.d(TAG, "Purchase over. Starting consumption.");
            // The purchase is consumed immediately so the same SKU can be bought again; success or
            // failure is reported from mConsumeFinishedListener.
            try {
                AppActivity.send_ComsumeTJ_java("payconsumestart_client", curSuk);
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                complain("Error consuming. Another async operation in progress.");
                // This path reports the SKU read from the purchase itself rather than curSuk.
                AppActivity.send_verification_java(1,"000", "123", purchase.getSku());
                TJ.paySDKFailed(curMoney);
               AppActivity.send_ComsumeTJ_java("payconsumefail_client", curSuk);
                return;
            }
        };
    };

    /**
     * Shared by the inventory, purchase and startPay paths, so a consume of a leftover purchase is
     * reported exactly like one that follows a fresh purchase.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            if (result.isSuccess()) {
                // Only a successful consume passes the purchase's original JSON and signature on,
                // with code 2; the failure branch passes fixed strings instead.
                AppActivity.send_verification_java(2,purchase.getOriginalJson(), purchase.getSignature(), purchase.getSku());
                TJ.paySDKSuccess(curMoney);
                AppActivity.send_ComsumeTJ_java("payconsumesuc_client", curSuk);
            }
            else {
                complain("Error while consuming: " + result);
                AppActivity.send_verification_java(1,"789", "123", purchase.getSku());
                TJ.paySDKFailed(curMoney);
                AppActivity.send_ComsumeTJ_java("payconsumefail_client", curSuk);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
	/**
	 * A second call before the first finishes overwrites curSuk and curMoney, so the earlier
	 * callbacks report the newer values.
	 */
	public void startPay(String sukStr, Double curMoney_)
	{
		Log.d(TAG, "Launching purchase flow .");
		curSuk = sukStr;
		curMoney = curMoney_;
		String payload = "";

		//check if has not consumed item but has pruchase
		TJ.paySDKRequest(curMoney);
		List<String> li = new ArrayList();
		li.add(sukStr);
		try {
			if(mHelper == null)
			{
				AppActivity.send_verification_java(1, "123", "123", curSuk);
				return;
			}
			// Blocking query for just this SKU; a purchase of it that was never consumed is
			// consumed now and later reported through mConsumeFinishedListener like a normal
			// consume.
			Inventory i = mHelper.queryInventory(true, li, null);
			Purchase p = i.getPurchase(li.get(0));
			if(p != null)
				mHelper.consumeAsync(p, mConsumeFinishedListener);
		} catch (IabException | IabHelper.IabAsyncInProgressException e) {
			// A failed query or a busy helper ends the call with code 1 before any purchase flow
			// starts.
			AppActivity.send_verification_java(1,"123", "123", curSuk);;
			return;
		}

		try {
			if(mHelper == null)
			{
				AppActivity.send_verification_java(1, "123", "123", curSuk);
				return;
			}
			List<String> oldSkus = null;
				// oldSkus is null, so this is a plain in-app purchase rather than a subscription
				// change; the result is delivered to mPurchaseFinishedListener under RC_REQUEST.
				mHelper.launchPurchaseFlow(mainActivity, sukStr, IabHelper.ITEM_TYPE_INAPP,
						oldSkus, RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (Exception e) {
			// Any exception here reports code 0, the same code as a user cancel, including when
			// the consume started above is still running.
			complain("Error launching purchase flow. Another async operation in progress.");
			AppActivity.send_verification_java(0,"456", "123", curSuk);
			return;
	    }
	}

    /**
     * Used on the failure paths of the listeners; it only logs and calls alert, so each caller
     * still sends its own status report.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    @Override
    public void receivedBroadcast() {

    }

    void alert(String message) {
    }
	boolean verifyDeveloperPayload(Purchase p) {
		//Add your own verification instructs
		return true;
	}
}

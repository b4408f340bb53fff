/*
 * Tests the purchase flow of AppActivity.googlePlay against the IabHelper below, which answers
 * each purchase as cancelled unless the test arranges otherwise. Results are read from
 * AppActivity's last verification status and sku: 0 after a cancel and 2 after a paid, consumed
 * item. Log lines under "AppActivity" and "TJ" are read as well.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	static final String COINS = "slots.machine.mania.game.free.coins.199";

	/**
	 * True if any message under the tag equals msg exactly.
	 */
	static boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
	}

	@Test
	public void anUnpaidPurchaseIsReportedCancelledWithTheSurvey() {
		// googlePlay is read only after the activity has been set up.
		Robolectric.buildActivity(AppActivity.class).setup();
		// Nothing was arranged, so the purchase comes back cancelled. That gives status 0 and a
		// survey, and the price is reported as "pay cancel 1.99".
		AppActivity.googlePlay.startPay(COINS, 1.99);
		assertEquals(0, AppActivity.lastVerificationStatus);
		assertEquals(COINS, AppActivity.lastVerificationSku);
		assertTrue(logged("AppActivity", "payment survey"));
		assertTrue(logged("TJ", "pay cancel 1.99"));
	}

	@Test
	public void aPaidPurchaseIsConsumedAndReportedWithItsData() {
		Robolectric.buildActivity(AppActivity.class).setup();
		// Only the next launch is answered as paid. The verification log then carries status 2,
		// the sku and the purchase data as JSON beginning with its productId.
		IabHelper.answerNextPurchasePaid();
		AppActivity.googlePlay.startPay(COINS, 1.99);
		assertEquals(2, AppActivity.lastVerificationStatus);
		assertEquals(COINS, AppActivity.lastVerificationSku);
		assertTrue(ShadowLog.getLogsForTag("AppActivity").stream()
				.anyMatch(l -> l.msg.startsWith("verification 2 " + COINS + " {\"productId\":\"" + COINS + "\"")));
		assertTrue(logged("TJ", "pay success 1.99"));
	}

	@Test
	public void anItemOwnedAtSetupIsConsumed() {
		String pig = "slots.machine.mania.game.free.pig.299";
		// The item is owned before setup, so the inventory check during setup finds it and
		// consumes it.
		IabHelper.giveOwnedItem(pig);
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals(2, AppActivity.lastVerificationStatus);
		assertEquals(pig, AppActivity.lastVerificationSku);
	}

	@Test
	public void pricesComeFromTheStoreOrTheSkuBeforeSetup() {
		// Without a store price, the price comes from the sku's last part: "1099" gives "10.99"
		// and "099" gives "0.99".
		assertEquals("10.99", new GooglePlayIntegration().getItemPrice("slots.machine.mania.game.free.coins.1099"));
		assertEquals("0.99", AppActivity.getSukMoney("a.b.099"));
		IabHelper.setPrice("slots.machine.mania.game.free.deal.499", "US$ 4.49");
		Robolectric.buildActivity(AppActivity.class).setup();
		// Once set up, the store's "US$ 4.49" gives "4.49", not the sku's 499. A sku the store
		// does not list gives "?".
		assertEquals("4.49", AppActivity.googlePlay.getItemPrice("slots.machine.mania.game.free.deal.499"));
		assertEquals("?", AppActivity.googlePlay.getItemPrice("no.such.item.100"));
	}
}

/*
 * Drives BillingActivity's static calls against the PlayStore object that Host binds as the
 * billing service, then reads the game's messages through Host.sent. The tests cover inventory,
 * unpaid and unverified purchases, and request-code routing. They also cover consuming, setup
 * failure, alerts and disposal.
 */
package com.dalriro.findingwind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.vending.billing.PlayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
	PlayStore store;
	MainActivity activity;

	@Before
	public void start() throws Exception {
		store = Host.device();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// m_purchase is static and is cleared so no earlier test's purchase carries over.
		BillingActivity.m_purchase = null;
		BillingActivity.Init("Shop", "OnBilling");
		// Lets the setup's service connection deliver before each test body runs.
		Host.sent();
	}

	/** Answers the store's purchase screen through MainActivity.onActivityResult, as Android would. */
	void answerPurchaseScreen() {
		// The purchase screen must have been started with RC_REQUEST, the code answered here.
		assertEquals(BillingActivity.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent data = new Intent();
		// store.answer(data) supplies the result code for the Intent it is given, and both then go
		// through MainActivity.onActivityResult.
		activity.onActivityResult(BillingActivity.RC_REQUEST, store.answer(data), data);
	}

	@Test
	public void inventoryListsPricesOfCatalogueItemsAndNothingOwned() throws Exception {
		BillingActivity.GetInventoryData("gem10 gem50 nosuch");
		// nosuch is not in the catalogue Host gives the store, so only gem10 and gem50 appear,
		// each value followed by '|'.
		assertEquals(Arrays.asList("Shop.OnBilling(ItemInfoData|gem10|$0.99|gem50|$3.99|)"), Host.sent());
	}

	@Test
	public void unpaidPurchaseFailsAndItsResultStopsAtTheHelper() throws Exception {
		BillingActivity.BuyItem("gem10", "payload");
		answerPurchaseScreen();
		assertEquals(Arrays.asList("Shop.OnBilling(PurchaseFinished|Fail)"), Host.sent());
		// The entry under the empty tag shows the helper handled the result and nothing else did.
		assertEquals("onActivityResult handled by IABUtil.;", Host.log(""));
	}

	@Test
	public void paidPurchaseWithoutAValidSignatureIsRefused() throws Exception {
		// payNext makes the store accept the next purchase, yet without a verifying signature it
		// still fails and m_purchase stays null.
		store.payNext();
		BillingActivity.BuyItem("gem10", "payload");
		answerPurchaseScreen();
		assertEquals(Arrays.asList("Shop.OnBilling(PurchaseFinished|Fail)"), Host.sent());
		assertNull(BillingActivity.m_purchase);
	}

	@Test
	public void otherRequestCodesAreNotClaimed() throws Exception {
		BillingActivity.BuyItem("gem10", "payload");
		// 64206 is not the purchase code, so the helper declines it; a cancelled answer with null
		// data under RC_REQUEST is still claimed.
		assertFalse(BillingActivity.mHelper.handleActivityResult(64206, Activity.RESULT_OK, new Intent()));
		assertTrue(BillingActivity.mHelper.handleActivityResult(BillingActivity.RC_REQUEST, Activity.RESULT_CANCELED, null));
	}

	@Test
	public void consumeWithoutAVerifiedPurchaseFails() throws Exception {
		BillingActivity.ConsumeItem("gem10");
		assertEquals(Arrays.asList("Shop.OnBilling(ConsumeFinished|Fail)"), Host.sent());
	}

	@Test
	public void setupWithoutBillingServiceIsLogged() throws Exception {
		// Making the bind action unbindable makes bindService fail, so setup reports the error to
		// the Unity log.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Host.BILLING_BIND);
		BillingActivity.Init("Shop", "OnBilling");
		assertTrue(Host.log("Unity").contains("**** Error: Problem setting up in-app billing"));
	}

	@Test
	public void alertShowsTheMessage() throws Exception {
		BillingActivity.alert("Not enough gems");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Not enough gems", shadowOf(dialog).getMessage());
	}

	@Test
	public void destroyDisposesTheHelper() throws Exception {
		BillingActivity.Destroy();
		assertNull(BillingActivity.mHelper);
		// Exactly one connection is unbound: the one that setup bound.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}

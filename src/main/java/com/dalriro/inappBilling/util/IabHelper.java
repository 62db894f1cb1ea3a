/*
 * Connects to the Play billing service through a bound ServiceConnection and wraps its calls for
 * setup, inventory, purchase and consume. startSetup must run first: it fills mService, which
 * every later call uses, and dispose clears it. Inventory queries and consumes run on a new thread
 * and hand their result to the main thread through post. The purchase flow starts the store's
 * screen and keeps its listener and request code in fields until handleActivityResult claims the
 * answer. No Purchase is built from data that verifyPurchase rejects.
 */
package com.dalriro.inappBilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3) and hands results to the listeners on the
 * main thread. A purchase whose signature does not verify against the app's public key is a
 * failure: it never reaches the inventory or the purchase listener.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * ERROR and VERIFICATION_FAILED are codes of this class; any code other than 0 makes
	 * IabResult.isFailure true.
	 */
	static final int USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = -1000, VERIFICATION_FAILED = -1003;
	static final String TAG = "IabHelper", INAPP = "inapp", RESPONSE_CODE = "RESPONSE_CODE";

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

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog;
	/**
	 * Null until the service connects, and null again after a disconnect or dispose; calls made
	 * while it is null throw inside their try blocks and report ERROR.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * mRequestCode and mPurchaseListener are set together when a purchase screen starts, and
	 * handleActivityResult clears the listener so one answer is delivered once.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service; the listener hears whether in-app billing can be used. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Asks whether API version 3 supports in-app items; any exception becomes
					// ERROR, so a connected setup always reaches the listener.
					response = mService.isBillingSupported(3, mContext.getPackageName(), INAPP);
				} catch (Exception e) {
					response = ERROR;
				}
				if (mDebugLog) Log.d(TAG, "Billing v3 support: " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup finished."));
			}
		};
		// setPackage limits the bind to the Play Store package.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Clearing the connection keeps dispose from unbinding something that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// With the listener gone, handleActivityResult no longer claims a purchase answer that
		// arrives after dispose.
		mPurchaseListener = null;
	}

	/** Hands a listener call to the main thread. */
	void post(Runnable listenerCall) {
		// Worker threads use this so their listener runs on the main thread.
		new Handler(Looper.getMainLooper()).post(listenerCall);
	}

	/** Asks the store for the verified owned purchases and, if querySkuDetails, the details of moreSkus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
									final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// The listener gets this inventory even on failure, holding whatever was added
				// before the error.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					String pkg = mContext.getPackageName();
					Bundle owned = mService.getPurchases(3, pkg, INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Runs only on a successful response; an entry failing verifyPurchase is
					// skipped silently, and a repeated SKU leaves the later entry in the map.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
						if (verifyPurchase(data.get(i), signatures.get(i))) {
							Purchase purchase = new Purchase(data.get(i), signatures.get(i));
							inv.mPurchaseMap.put(purchase.getSku(), purchase);
						}
					}
					// Details are fetched only after owned purchases were read successfully, and
					// the details response code then replaces the earlier one.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						Bundle query = new Bundle();
						// A null moreSkus throws here, and the whole query reports ERROR.
						query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
						Bundle details = mService.getSkuDetails(3, pkg, INAPP, query);
						response = details.getInt(RESPONSE_CODE);
						if (response == BILLING_RESPONSE_RESULT_OK) {
							// Only SKUs the store lists get entries, so for gem10, gem50 and
							// nosuch only the first two appear.
							for (String json : details.getStringArrayList("DETAILS_LIST")) {
								SkuDetails d = new SkuDetails(json);
								inv.mSkuMap.put(d.mSku, d);
							}
						}
					}
					result = new IabResult(response, "Inventory refresh finished.");
				} catch (Exception e) {
					result = new IabResult(ERROR, "Error refreshing inventory: " + e);
				}
				final IabResult finalResult = result;
				post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	/** Starts the store's purchase screen; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
								   OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, extraData);
			int response = buy.getInt(RESPONSE_CODE);
			// A refusal is reported at once on the calling thread, and no pending listener is
			// stored.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			// Stored before the screen starts, because its answer comes back only through
			// handleActivityResult.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(ERROR, "Failed to launch purchase: " + e), null);
		}
	}

	/** Claims only the purchase flow's request code; the purchase succeeds only once verified. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for another request code or when no purchase is pending, so the caller can
		// handle that result itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before use, so a second result for the same code returns false.
		mPurchaseListener = null;
		// No data means ERROR; data without RESPONSE_CODE counts as success, which still depends
		// on the signature check.
		int response = data == null ? ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// A cancelled screen overrides any code, so RESULT_CANCELED with null data gives 1
		// (USER_CANCELED), not ERROR.
		if (resultCode == Activity.RESULT_CANCELED) response = USER_CANCELED;
		Purchase purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			// data is non-null here, since null data leaves response at ERROR or USER_CANCELED.
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				if (verifyPurchase(purchaseData, signature)) purchase = new Purchase(purchaseData, signature);
				else response = VERIFICATION_FAILED;
			} catch (Exception e) {
				// Purchase JSON that does not parse ends as ERROR, not VERIFICATION_FAILED.
				response = ERROR;
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase finished."), purchase);
		return true;
	}

	/** Checks the store's SHA1withRSA signature of the purchase data against the app's public key. */
	boolean verifyPurchase(String purchaseData, String signature) {
		// Missing data or an empty signature fails before the key is touched.
		if (purchaseData == null || signature == null || signature.isEmpty()) return false;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is decoded from base64 X.509 form on every call; a malformed key throws, so
			// every purchase then fails verification.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// The signature covers the exact UTF-8 bytes of the JSON string, so the JSON must be
			// passed exactly as received.
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature check failed: " + e);
			return false;
		}
	}

	/** Consumes the purchase through the store; with no purchase it fails. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// A null purchase never reaches the store and reports ERROR; the listener
					// still gets that null purchase back.
					response = purchase == null ? ERROR
							: mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
				} catch (Exception e) {
					response = ERROR;
				}
				final IabResult result = new IabResult(response, "Consume finished.");
				post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}

// Stand-in for the Play Store behind the billing service. It sells the catalogue (SKU -> price)
// its creator gives and owns nothing. Its purchase screen answers unpaid (cancelled); only a
// test's own payNext() makes it answer paid, and with no signing key that purchase is unsigned.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStore extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, String> catalogue;
	private String pendingSku, pendingPayload;
	private boolean payNext;

	public PlayStore(Context context, Map<String, String> catalogue) {
		this.context = context;
		this.catalogue = catalogue;
	}

	/** For tests only: the next purchase screen answers paid. */
	public void payNext() {
		payNext = true;
	}

	/** The purchase screen's answer: fills the result data and returns the activity result code. */
	public int answer(Intent data) {
		if (!payNext || pendingSku == null) {
			data.putExtra("RESPONSE_CODE", 1);
			return Activity.RESULT_CANCELED;
		}
		payNext = false;
		data.putExtra("RESPONSE_CODE", 0);
		data.putExtra("INAPP_PURCHASE_DATA", json("productId", pendingSku, "purchaseToken", "token-" + pendingSku,
				"developerPayload", pendingPayload));
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return Activity.RESULT_OK;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only "inapp" counts here, so a "subs" query gets 3, where Google Play answers 0 when the
		// device supports subscriptions.
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku))
				details.add(json("productId", sku, "type", type, "price", catalogue.get(sku)));
		}
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!catalogue.containsKey(sku))
			return response(4);
		pendingSku = sku;
		pendingPayload = developerPayload;
		Bundle answer = response(0);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = response(0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8; // item not owned: this store owns nothing
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}

	private static String json(String... pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return new JSONObject(map).toString();
	}
}

/*
 * Parses an item's JSON for its SKU and price; missing fields become empty strings, and JSON that
 * does not parse throws.
 */
package com.dalriro.inappBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store lists them.
 */
public class SkuDetails {
	String mSku;
	String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getPrice() { return mPrice; }
}

/*
 * Holds the item details and verified purchases that one inventory query found, keyed by SKU; for
 * an SKU the query did not return, the getters give null and the has methods give false.
 */
package com.dalriro.inappBilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Item details and owned purchases from one inventory query, by SKU.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
	public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
}

package com.soldevio.calendar.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The SKU details and the purchases that a billing query found, keyed by SKU. A SKU that the
 * query did not return gives null.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}

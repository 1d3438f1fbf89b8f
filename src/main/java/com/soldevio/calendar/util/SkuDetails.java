package com.soldevio.calendar.util;

/**
 * The store's listing of an item or subscription: its price as shown to the user, title and
 * description.
 */
public class SkuDetails {
    String mPrice;
    String mTitle;
    String mDescription;

    public String getPrice() { return mPrice; }

    public String getTitle() { return mTitle; }

    public String getDescription() { return mDescription; }
}

package com.soldevio.calendar.util;

/**
 * An item or subscription that the user owns.
 */
public class Purchase {
    boolean mIsAutoRenewing;

    /**
     * For a subscription: true while it renews itself at the end of each period.
     */
    public boolean isAutoRenewing() { return mIsAutoRenewing; }
}

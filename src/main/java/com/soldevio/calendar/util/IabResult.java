package com.soldevio.calendar.util;

/**
 * Result of an in-app billing operation: the store's response code and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }

    // 0 is the store's BILLING_RESPONSE_RESULT_OK; every other code is a failure.
    public boolean isSuccess() { return mResponse == 0; }

    public boolean isFailure() { return !isSuccess(); }
}

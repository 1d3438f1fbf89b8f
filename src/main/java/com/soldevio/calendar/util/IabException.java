package com.soldevio.calendar.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IABResult (an error).
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult result) {
        // A result with no underlying cause.
        this(result, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult result, Exception cause) {
        // The message comes from the result, so result must not be null.
        super(result.getMessage(), cause);
        mResult = result;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IABResult (error) that this exception signals.
     */
    public IabResult getResult() { return mResult; }
}

package miratra.muslim.halal.haram.mushbooh.BillingGoogleTools.util;

/**
 * Encapsulates the result and possibly exception of an IAB operation.
 */
public class IabException extends Exception {
    IabResult mResult;

    /**
     * Builds the exception with no underlying cause.
     */
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        // The result's message becomes the exception message, so getMessage() and the message in
        // getResult() agree.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (and status code) that this exception signals. */
    public IabResult getResult() { return mResult; }
}

package miratra.muslim.halal.haram.mushbooh.BillingGoogleTools.util;

/**
 * The outcome of a billing operation: a response code and its message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}

// Stands in for the billing library's table of fixed BillingResults.
package app.async;

public final class p_2 {
    public static final f_2 b = result(3);  // BILLING_UNAVAILABLE
    public static final f_2 c = result(5);  // DEVELOPER_ERROR: already connecting
    public static final f_2 e = result(5);  // DEVELOPER_ERROR: empty SKU type
    public static final f_2 f = result(-2); // FEATURE_NOT_SUPPORTED: extra buy params
    public static final f_2 g = result(-2); // FEATURE_NOT_SUPPORTED: offer id tokens
    public static final f_2 j = result(0);  // OK
    public static final f_2 k = result(-1); // SERVICE_DISCONNECTED
    public static final f_2 l = result(-3); // SERVICE_TIMEOUT
    public static final f_2 m = result(-2); // FEATURE_NOT_SUPPORTED: subscriptions
    public static final f_2 n = result(-2); // FEATURE_NOT_SUPPORTED: multi-item purchases

    private static f_2 result(int responseCode) {
        f_2 result = new f_2();
        result.a = responseCode;
        return result;
    }
}

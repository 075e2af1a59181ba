// Stands in for the billing library's BillingResult; a is the response code.
package app.async;

public final class f_2 {
    public int a;
}

package app.async;

// Stands in for the billing library's BillingResult; a is the response code.
public final class f_2 {
    public int a;
}

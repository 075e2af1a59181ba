package app.async;

// Stands in for the billing library's ConsumeParams; a is the purchase token.
public final class g_2 {
    public String a;
}

// Stands in for the billing library's ConsumeParams; a is the purchase token.
package app.async;

public final class g_2 {
    public String a;
}

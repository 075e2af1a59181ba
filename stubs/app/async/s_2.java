// Stands in for the billing library's per-SKU item of a SKU details query; a is the SKU.
package app.async;

public final class s_2 {
    public final String a;

    public s_2(String sku) {
        this.a = sku;
    }
}

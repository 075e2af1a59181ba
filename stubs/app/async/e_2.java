// Stands in for the billing library's BillingFlowParams, whose fields the fragment fills itself:
// a = first SKU has a package name, b/c/d = optional strings, e = proration mode,
// f = the SKUs to buy, g = VR purchase flow.
package app.async;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public final class e_2 {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public int e;
    public ArrayList<SkuDetails> f;
    public boolean g;
}

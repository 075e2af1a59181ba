// Stands in for the billing library's broadcast manager (the type of c_2.d): the context the
// PURCHASES_UPDATED receiver is registered on (f) and that receiver (g).
package app.async;

import android.content.Context;

public final class BillingBroadcastManager {
    public final Context f;
    public final t_2 g;

    BillingBroadcastManager(Context context, j_2 listener) {
        this.f = context;
        this.g = new t_2(this, listener);
    }
}

// Stands in for the billing library's BillingClientImpl. a = connection state (0 disconnected,
// 1 connecting, 2 connected, 3 closed), b = library version sent to the store, c = main-thread
// handler, d = broadcast manager, e = application context, g = service connection,
// h/j/k/m/n/o = what the connected store supports, p = pending purchases enabled.
package app.async;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.zza;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class c_2 extends b_2 {
    public int a;
    public final String b;
    public final Handler c = new Handler(Looper.getMainLooper());
    public final BillingBroadcastManager d;
    public final Context e;
    public ServiceConnection g;
    public boolean h;
    public boolean j;
    public boolean k;
    public boolean m;
    public boolean n;
    public boolean o;
    public final boolean p;
    /** The store bound through g; set by o_2. */
    public BillingStore service;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BillingClient");
        thread.setDaemon(true);
        return thread;
    });

    public c_2(String version, boolean enablePendingPurchases, Context context, j_2 listener) {
        this.b = version != null ? version : "3.0";
        this.p = enablePendingPurchases;
        this.e = context.getApplicationContext();
        this.d = new BillingBroadcastManager(this.e, listener);
    }

    /** isReady: connected and the store is bound. */
    public boolean b() {
        return a == 2 && service != null;
    }

    public Handler c() {
        return c;
    }

    /** Reports a failed purchase flow to the PurchasesUpdatedListener on the main thread. */
    public void d(f_2 result) {
        c.post(() -> this.d.g.a.onPurchasesUpdated(result, null));
    }

    /** The result to report when a request could not be made in the current state. */
    public f_2 e() {
        if (a == 0 || a == 3) {
            return p_2.k;
        }
        f_2 error = new f_2();
        error.a = 6;
        return error;
    }

    /** Runs callable in the background; if it has not finished after timeoutMs, cancels it and runs onTimeout on handler. */
    public Future<?> f(Callable<?> callable, long timeoutMs, Runnable onTimeout, Handler handler) {
        Future<?> future = executor.submit(callable);
        handler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                zza.zzk("BillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMs);
        return future;
    }

    /** queryPurchaseHistoryAsync: the store's purchase history of the given type, answered on the main thread. */
    @Override
    public void a(String type, PurchaseHistoryResponseListener listener) {
        if (!b()) {
            listener.onPurchaseHistoryResponse(p_2.k, null);
            return;
        }
        f(() -> {
            Bundle reply = service.getPurchaseHistory(6, e.getPackageName(), type, null, new Bundle());
            f_2 result = new f_2();
            result.a = zza.zza(reply, "BillingClient");
            List<PurchaseHistoryRecord> records = null;
            if (result.a == 0) {
                records = new ArrayList<>();
                for (String json : reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                    records.add(new PurchaseHistoryRecord(json));
                }
            }
            List<PurchaseHistoryRecord> answer = records;
            c.post(() -> listener.onPurchaseHistoryResponse(result, answer));
            return null;
        }, 30000L, () -> listener.onPurchaseHistoryResponse(p_2.l, null), c());
    }
}

/*
 * Adapts a zzgv to zzch, forwarding each zze call with its four arguments unchanged to
 * interceptEvent.
 */
package app.measurement.support;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzch;
import com.google.android.gms.measurement.internal.zzgv;

public final class EventInterceptorAdapter extends zzch {
    public final zzgv wrapped;

    public EventInterceptorAdapter(zzgv wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final int zzd() {
        // Identity hash of the wrapped object, so two adapters around the same interceptor give
        // the same number.
        return System.identityHashCode(this.wrapped);
    }

    @Override
    public final void zze(String origin, String name, Bundle params, long timestamp) {
        this.wrapped.interceptEvent(origin, name, params, timestamp);
    }
}

/*
 * Adapts a zzgv-style listener, here a zzgw, to zzch, passing each zze call with all four
 * arguments unchanged to onEvent.
 */
package app.measurement.support;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzch;
import com.google.android.gms.measurement.internal.zzgw;

public final class EventListenerAdapter extends zzch {
    public final zzgw wrapped;

    public EventListenerAdapter(zzgw wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final int zzd() {
        // Identity hash of the wrapped listener, so adapters around one listener report the same
        // number.
        return System.identityHashCode(this.wrapped);
    }

    @Override
    public final void zze(String origin, String name, Bundle params, long timestamp) {
        this.wrapped.onEvent(origin, name, params, timestamp);
    }
}

/*
 * Callable named "unmonitored" whose zza ignores the scope and the arguments, evaluating none of
 * them, and returns the function object itself.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzai;
import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzg;

import java.util.List;

public final class UnmonitoredFunction extends zzai {
    public UnmonitoredFunction() {
        super("unmonitored");
    }

    @Override
    public final zzap zza(zzg scope, List<zzap> list) {
        return this;
    }
}

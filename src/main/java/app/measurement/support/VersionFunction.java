/*
 * Callable named "getVersion" for mode 1 and "silent" for any other mode. zza evaluates no
 * arguments: it returns the function itself in mode 0 and a new zzah holding 0.0 in every other
 * mode, so mode 2 is named "silent" yet returns 0.0.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzah;
import com.google.android.gms.internal.measurement.zzai;
import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzg;

import java.util.List;

public final class VersionFunction extends zzai {
    public final int mode;

    public VersionFunction(int mode) {
        super(mode != 1 ? "silent" : "getVersion");
        this.mode = mode;
    }

    @Override
    public final zzap zza(zzg scope, List list) {
        switch (this.mode) {
            case 0:
                return this;
            default:
                return new zzah(0.0d);
        }
    }
}

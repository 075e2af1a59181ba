/*
 * Verifier that accepts an int exactly when zzgs.zza maps it to a nonzero result; INSTANCE is the
 * shared one.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzgs;
import com.google.android.gms.internal.measurement.zzkb;

public final class EnumVerifierNonZero implements zzkb {
    public static final zzkb INSTANCE = new EnumVerifierNonZero();

    @Override
    public final boolean zza(int value) {
        return zzgs.zza(value) != 0;
    }
}

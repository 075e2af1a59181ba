/*
 * Verifier accepting only the values 1 and 2; zero, negatives and every other int fail.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzkb;

public final class EnumVerifierProto2 implements zzkb {
    public static final zzkb INSTANCE = new EnumVerifierProto2();

    @Override
    public final boolean zza(int value) {
        return value == 1 || value == 2;
    }
}

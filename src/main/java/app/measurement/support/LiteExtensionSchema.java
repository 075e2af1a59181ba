/*
 * Extension schema in which a message counts as having extensions exactly when it is a zzju; the
 * other two methods cast the message to zzju and read its l_2 field zza.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzju;
import com.google.android.gms.internal.measurement.zzlc;

public final class LiteExtensionSchema extends ExtensionSchema {
    @Override
    public final com.google.android.gms.internal.measurement.l_2 getExtensions(Object message) {
        com.google.android.gms.internal.measurement.l_2 extensions = ((zzju) message).zza;
        throw null;
    }

    @Override
    public final void makeImmutable(Object message) {
        com.google.android.gms.internal.measurement.l_2 extensions = ((zzju) message).zza;
        throw null;
    }

    @Override
    public final boolean hasExtensions(zzlc message) {
        // A type test only, so any zzju counts whatever its zza holds.
        return message instanceof zzju;
    }
}

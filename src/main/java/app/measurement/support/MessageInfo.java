/*
 * Describes a message type by its flags, syntax and initialization state.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzlc;

public interface MessageInfo {
    int getFlags();

    zzlc getSyntax();

    boolean isInitialized();
}

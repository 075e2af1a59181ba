/*
 * Value object pairing a Context with an optional zzib of hermetic file overrides, with equality,
 * hashing and text built from both fields.
 */
package app.measurement.support;

import android.content.Context;

import com.google.android.gms.internal.measurement.zzhi;
import com.google.android.gms.internal.measurement.zzhz;
import com.google.android.gms.internal.measurement.zzib;

import app.callbacks.StringConcat;

public final class FlagsContext extends FlagsContextBase {
    public final Context context;
    public final zzib<zzhz<zzhi>> hermeticFileOverrides;

    public FlagsContext(Context context, zzib<zzhz<zzhi>> hermeticFileOverrides) {
        this.context = context;
        this.hermeticFileOverrides = hermeticFileOverrides;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares against any FlagsContextBase through its getters, so another subclass holding
        // the same context and overrides counts as equal.
        if (!(obj instanceof FlagsContextBase)) {
            return false;
        }
        FlagsContextBase other = (FlagsContextBase) obj;
        if (this.context.equals(other.getContext())) {
            zzib<zzhz<zzhi>> overrides = this.hermeticFileOverrides;
            zzib<zzhz<zzhi>> otherOverrides = other.getHermeticFileOverrides();
            // The context is compared with equals; a null overrides value matches only another
            // null.
            if (overrides == null) {
                if (otherOverrides == null) {
                    return true;
                }
            } else if (overrides.equals(otherOverrides)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.context.hashCode();
        zzib<zzhz<zzhi>> overrides = this.hermeticFileOverrides;
        // Mixes the context hash with the 1000003 multiplier and XORs in the overrides hash, 0
        // when null, matching the null rule of equals.
        return ((hashCode ^ 1000003) * 1000003) ^ (overrides == null ? 0 : overrides.hashCode());
    }

    @Override
    public final String toString() {
        String contextString = this.context.toString();
        String overridesString = String.valueOf(this.hermeticFileOverrides);
        // The 46 extra chars are exactly the appended literals: 21 for the opening, 24 for the
        // overrides label and 1 for the closing brace.
        StringBuilder sb = new StringBuilder(contextString.length() + 46 + overridesString.length());
        StringConcat.appendAll(sb, "FlagsContext{context=", contextString, ", hermeticFileOverrides=", overridesString);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    @Override
    public final zzib<zzhz<zzhi>> getHermeticFileOverrides() {
        return this.hermeticFileOverrides;
    }
}

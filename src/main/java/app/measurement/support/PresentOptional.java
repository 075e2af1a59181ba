/*
 * Optional-style holder that always has a value: zzb always returns true and zza returns the
 * stored value.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzhz;

public final class PresentOptional<T> extends zzhz<T> {
    /**
     * Must be non-null: equals, hashCode and toString all dereference it and would throw
     * NullPointerException.
     */
    public final T value;

    public PresentOptional(T value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PresentOptional) {
            // Equal only to another PresentOptional whose value is equal.
            return this.value.equals(((PresentOptional) obj).value);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode() + 1502476572;
    }

    @Override
    public final String toString() {
        String valueOf = this.value.toString();
        StringBuilder sb = new StringBuilder(valueOf.length() + 13);
        sb.append("Optional.of(");
        sb.append(valueOf);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final T zza() {
        return this.value;
    }

    @Override
    public final boolean zzb() {
        return true;
    }
}

/*
 * Supplier that always returns the value given at construction, comparing and hashing by that
 * value so two instances holding equal values are equal.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzib;

import java.io.Serializable;
import java.util.Arrays;

public final class ConstantSupplier<T> implements Serializable, zzib {
    public final T value;

    public ConstantSupplier(T value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ConstantSupplier)) {
            return false;
        }
        T own = this.value;
        Object other = ((ConstantSupplier) obj).value;
        // Null-safe: two null values count as equal, and a null own value never equals a non-null
        // one.
        return own == other || (own != null && own.equals(other));
    }

    @Override
    public final int hashCode() {
        // Equals 31 plus the value's hash, so a null value hashes to 31.
        return Arrays.hashCode(new Object[]{this.value});
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.value);
        StringBuilder sb = new StringBuilder(valueOf.length() + 22);
        sb.append("Suppliers.ofInstance(");
        sb.append(valueOf);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final T zza() {
        return this.value;
    }
}

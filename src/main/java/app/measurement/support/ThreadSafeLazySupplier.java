/*
 * Lazy supplier that runs the wrapped supplier once under a lock and caches its result. It then
 * drops the supplier reference so the supplier and anything it holds can be collected.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzib;

import java.util.Objects;

public final class ThreadSafeLazySupplier<T> implements zzib<T> {
    public T cachedValue;
    public volatile boolean initialized;
    public volatile zzib<T> supplier;

    public ThreadSafeLazySupplier(zzib<T> supplier) {
        Objects.requireNonNull(supplier);
        this.supplier = supplier;
    }

    @Override
    public final String toString() {
        // A null supplier marks the value as computed; supplier is volatile and cleared after
        // cachedValue is set, so seeing null here also makes cachedValue visible.
        Object obj = this.supplier;
        if (obj == null) {
            String valueOf = String.valueOf(this.cachedValue);
            StringBuilder sb = new StringBuilder(valueOf.length() + 25);
            sb.append("<supplier that returned ");
            sb.append(valueOf);
            sb.append(">");
            obj = sb.toString();
        }
        String innerText = String.valueOf(obj);
        StringBuilder sb = new StringBuilder(innerText.length() + 19);
        sb.append("Suppliers.memoize(");
        sb.append(innerText);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final T zza() {
        if (!this.initialized) {
            synchronized (this) {
                if (!this.initialized) {
                    zzib<T> current = this.supplier;
                    // Cannot be null here, since it is cleared only in this locked block after
                    // initialized is set.
                    Objects.requireNonNull(current);
                    T result = current.zza();
                    this.cachedValue = result;
                    this.initialized = true;
                    // Cleared last, so a reader that finds the flag false under the lock always
                    // finds a supplier.
                    this.supplier = null;
                    return result;
                }
            }
        }
        return this.cachedValue;
    }
}

/*
 * Supplier that calls its delegate once, on the first zza call, and returns that cached result
 * afterwards. Double-checked locking ensures that concurrent first callers still run the delegate
 * only once.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzib;

import java.io.Serializable;
import java.util.Objects;

public final class MemoizingSupplier<T> implements Serializable, zzib {
    public final zzib<T> delegate;
    /**
     * Transient, like initialized, so a deserialized copy starts uninitialized and calls the
     * delegate again on first use.
     */
    public transient T value;
    public transient volatile boolean initialized;

    public MemoizingSupplier(zzib<T> delegate) {
        Objects.requireNonNull(delegate);
        this.delegate = delegate;
    }

    @Override
    public final String toString() {
        Object obj;
        // Before the first zza call this shows the delegate; afterwards it shows the cached
        // result.
        if (initialized) {
            String valueOf = String.valueOf(this.value);
            StringBuilder sb = new StringBuilder(valueOf.length() + 25);
            sb.append("<supplier that returned ");
            sb.append(valueOf);
            sb.append(">");
            obj = sb.toString();
        } else {
            obj = this.delegate;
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
                    T result = this.delegate.zza();
                    // value is written before the volatile flag, so a thread that sees initialized
                    // as true also sees the value without taking the lock.
                    this.value = result;
                    this.initialized = true;
                    return result;
                }
            }
        }
        return this.value;
    }
}

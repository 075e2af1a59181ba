/*
 * Contract for extension handling on a message: get its l_2 extensions, make it immutable, and
 * test whether it has extensions.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzjn;
import com.google.android.gms.internal.measurement.zzlc;

public abstract class ExtensionSchema<T extends zzjn<T>> {
    public abstract com.google.android.gms.internal.measurement.l_2<T> getExtensions(Object message);

    public abstract void makeImmutable(Object message);

    public abstract boolean hasExtensions(zzlc message);
}

/*
 * Shared Iterable and Iterator constants, each made once at class load from g40 or f40 with
 * argument 1.
 */
package app.measurement.support;

import com.google.android.gms.internal.ads.f40;
import com.google.android.gms.internal.ads.g40;

import java.util.Iterator;

public final class EmptyIterators {
    public static final Iterable<Object> EMPTY_ITERABLE = new g40(1);
    public static final Iterator<Object> EMPTY_ITERATOR = new f40(1);
}

/*
 * On any change, selfChange or not, sets the zzgv.zzb() flag to true; with no Handler given,
 * nothing is posted to a looper.
 */
package app.measurement.support;

import android.database.ContentObserver;

import com.google.android.gms.internal.measurement.zzgv;

public final class FlagObserver extends ContentObserver {
    public FlagObserver() {
        super(null);
    }

    @Override
    public final void onChange(boolean selfChange) {
        zzgv.zzb().set(true);
    }
}

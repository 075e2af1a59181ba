/*
 * Task that either reads user properties (mode 0) or sets one (mode 1) through the remote
 * measurement interface. The constructor used fixes the mode; the two differ in whether the last
 * two arguments are flag then callback, or value then flag.
 */
package app.measurement.support;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.zzbz;
import com.google.android.gms.internal.measurement.zzee;

public final class UserPropertyCallTask extends f_2 {
    public final String packageName;
    public final String propertyName;
    public final zzee service;

    public final int mode;
    public final boolean flag;
    /**
     * Holds a zzbz callback in mode 0 and the property value in mode 1, where a() wraps it with
     * ObjectWrapper before sending.
     */
    public final Object value;

    public UserPropertyCallTask(zzee service, String propertyName, String packageName, boolean flag, zzbz callback) {
        super(service, true);
        this.mode = 0;
        this.service = service;
        this.propertyName = propertyName;
        this.packageName = packageName;
        this.flag = flag;
        this.value = callback;
    }

    @Override
    public void b() {
        // Only mode 0 has a callback, so mode 1 does nothing here.
        switch (this.mode) {
            case 0:
                ((zzbz) this.value).zzd(null);
                return;
            default:
                return;
        }
    }

    @Override
    public final void a() throws RemoteException {
        switch (this.mode) {
            case 0:
                // The cast holds because the mode-0 constructor stores its zzbz in value.
                Preconditions.checkNotNull(zzee.zze(this.service)).getUserProperties(this.propertyName, this.packageName, this.flag, (zzbz) this.value);
                return;
            default:
                // Mode 1 and any other mode set the property; no callback is passed in this case.
                Preconditions.checkNotNull(zzee.zze(this.service)).setUserProperty(this.propertyName, this.packageName, ObjectWrapper.wrap(this.value), this.flag, e);
                return;
        }
    }

    public UserPropertyCallTask(zzee service, String propertyName, String packageName, Object value, boolean flag) {
        super(service, true);
        this.mode = 1;
        this.service = service;
        this.propertyName = propertyName;
        this.packageName = packageName;
        this.value = value;
        this.flag = flag;
    }
}

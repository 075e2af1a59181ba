/*
 * Task that asks the remote measurement interface for an instance id or the current screen name
 * and delivers it through the callback. The mode passed to the constructor picks the call in a(),
 * and b() hands null to the same callback in every mode.
 */
package app.measurement.support;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.zzbz;
import com.google.android.gms.internal.measurement.zzee;

public final class InstanceIdCallTask extends f_2 {
    public final zzbz callback;

    public final int mode;
    public final zzee service;

    public InstanceIdCallTask(zzee service, zzbz callback, int mode) {
        super(service, true);
        this.mode = mode;
        // All branches store the same two fields; only the mode changes behavior later.
        switch (mode) {
            case 0:
                this.service = service;
                this.callback = callback;
                return;
            case 1:
                this.service = service;
                this.callback = callback;
                return;
            default:
                this.service = service;
                this.callback = callback;
                return;
        }
    }

    @Override
    public final void b() {
        switch (this.mode) {
            case 0:
                this.callback.zzd(null);
                return;
            case 1:
                this.callback.zzd(null);
                return;
            default:
                this.callback.zzd(null);
                return;
        }
    }

    @Override
    public final void a() throws RemoteException {
        switch (this.mode) {
            case 0:
                // Preconditions.checkNotNull throws NullPointerException if zzee.zze returns null,
                // so the call is never made without an interface.
                Preconditions.checkNotNull(zzee.zze(this.service)).getCachedAppInstanceId(this.callback);
                return;
            case 1:
                Preconditions.checkNotNull(zzee.zze(this.service)).getCurrentScreenName(this.callback);
                return;
            // Every mode other than 0 and 1, including negative ones, asks for the app instance
            // id.
            default:
                Preconditions.checkNotNull(zzee.zze(this.service)).getAppInstanceId(this.callback);
                return;
        }
    }
}

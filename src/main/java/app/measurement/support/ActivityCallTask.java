/*
 * Wraps one of five remote measurement calls as a task. The constructor overload picks the mode
 * and fills three untyped fields, and a() later casts them back and makes the matching call on the
 * interface returned by zzee.zze. Modes 0 to 2 keep a zzee in holder, while modes 3 and 4 keep an
 * AppContext whose service field is used instead. Because the fields are Object, the casts in a()
 * and b() hold only for values set by the constructor of the same mode.
 */
package app.measurement.support;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.zzbz;
import com.google.android.gms.internal.measurement.zzee;

public final class ActivityCallTask extends f_2 {
    /**
     * Holds a String in modes 0 and 2, a Bundle in modes 1 and 3, and the Activity in mode 4.
     */
    public final Object data;

    /**
     * Holds a zzbz in modes 1, 2 and 4, the Activity in mode 3, and any object in mode 0, where
     * a() wraps it with ObjectWrapper.
     */
    public final Object callback;
    public final Object holder;
    /**
     * Fixed by the constructor chosen: 0 takes a string and an object, 1 a bundle and callback, 2
     * a string and callback, 3 a bundle and activity, 4 an activity and callback.
     */
    public final int mode;

    public ActivityCallTask(AppContext owner, Activity activity, zzbz callback) {
        super(owner.service, true);
        this.mode = 4;
        this.holder = owner;
        this.data = activity;
        this.callback = callback;
    }

    @Override
    public void b() {
        // Only modes 1 and 2 pass null to the callback; modes 0, 3 and 4 fall to the default
        // branch and do nothing.
        switch (this.mode) {
            case 1:
                ((zzbz) this.callback).zzd(null);
                return;
            case 2:
                ((zzbz) this.callback).zzd(null);
                return;
            default:
                return;
        }
    }

    @Override
    public final void a() throws RemoteException {
        Bundle bundle;
        switch (this.mode) {
            case 0:
                // The callback object and two nulls each go through ObjectWrapper, together with
                // the fixed value 5.
                Preconditions.checkNotNull(zzee.zze((zzee) this.holder)).logHealthData(5, (String) this.data, ObjectWrapper.wrap(this.callback), ObjectWrapper.wrap(null), ObjectWrapper.wrap(null));
                return;
            case 1:
                Preconditions.checkNotNull(zzee.zze((zzee) this.holder)).performAction((Bundle) this.data, (zzbz) this.callback, e);
                return;
            case 2:
                Preconditions.checkNotNull(zzee.zze((zzee) this.holder)).getMaxUserProperties((String) this.data, (zzbz) this.callback);
                return;
            case 3:
                // Only the screen service entry of the saved state is passed on.
                Bundle savedState = (Bundle) this.data;
                // A null saved state stays null; a non-null one always yields a new Bundle, empty
                // unless the entry exists and is itself a Bundle, so a String stored under that
                // key is dropped.
                if (savedState != null) {
                    bundle = new Bundle();
                    if (savedState.containsKey("com.google.app_measurement.screen_service")) {
                        Object obj = savedState.get("com.google.app_measurement.screen_service");
                        if (obj instanceof Bundle) {
                            bundle.putBundle("com.google.app_measurement.screen_service", (Bundle) obj);
                        }
                    }
                } else {
                    bundle = null;
                }
                Preconditions.checkNotNull(zzee.zze(((AppContext) this.holder).service)).onActivityCreated(ObjectWrapper.wrap((Activity) this.callback), bundle, f);
                return;
            default:
                // Mode 4 and any other mode reach here; unlike mode 3, the Activity is in data and
                // the callback in callback.
                Preconditions.checkNotNull(zzee.zze(((AppContext) this.holder).service)).onActivitySaveInstanceState(ObjectWrapper.wrap((Activity) this.data), (zzbz) this.callback, f);
                return;
        }
    }

    public ActivityCallTask(zzee service, Bundle bundle, zzbz callback) {
        super(service, true);
        this.mode = 1;
        this.holder = service;
        this.data = bundle;
        this.callback = callback;
    }

    public ActivityCallTask(zzee service, String str, Object obj) {
        // The only constructor here that passes false to super.
        super(service, false);
        this.mode = 0;
        this.holder = service;
        this.data = str;
        this.callback = obj;
    }

    public ActivityCallTask(zzee service, String str, zzbz callback) {
        super(service, true);
        this.mode = 2;
        this.holder = service;
        this.data = str;
        this.callback = callback;
    }

    public ActivityCallTask(AppContext owner, Bundle bundle, Activity activity) {
        super(owner.service, true);
        this.mode = 3;
        this.holder = owner;
        this.data = bundle;
        this.callback = activity;
    }
}

// Stands in for the billing library's internal helper zza: zzj/zzk log (verbose/warning),
// zze builds the extra-params Bundle of a buy request, zza/zzh read a store answer's response
// code/debug message.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.async.e_2;

public final class zza {
    public static void zzj(String tag, String message) {
        Log.v(tag, message);
    }

    public static void zzk(String tag, String message) {
        Log.w(tag, message);
    }

    public static Bundle zze(e_2 params, boolean apiVersion9, boolean enablePendingPurchases, String version) {
        Bundle bundle = new Bundle();
        bundle.putString("playBillingLibraryVersion", version);
        if (!TextUtils.isEmpty(params.b)) {
            bundle.putString("accountId", params.b);
        }
        if (!TextUtils.isEmpty(params.c)) {
            bundle.putString("obfuscatedProfileId", params.c);
        }
        if (!TextUtils.isEmpty(params.d)) {
            bundle.putString("oldSkuPurchaseToken", params.d);
        }
        if (params.e != 0) {
            bundle.putInt("prorationMode", params.e);
        }
        if (params.g) {
            bundle.putBoolean("vr", true);
        }
        if (apiVersion9 && enablePendingPurchases) {
            bundle.putBoolean("enablePendingPurchases", true);
        }
        return bundle;
    }

    /** The RESPONSE_CODE of a store answer; ERROR (6) for no answer. */
    public static int zza(Bundle bundle, String tag) {
        if (bundle == null) {
            zzk(tag, "Unexpected null bundle received!");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE");
    }

    public static String zzh(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}

/*
 * Combines several unrelated callbacks in one object: each constructor stores a kind tag with an
 * owner and an argument, and each interface method casts those two fields back to the types its
 * own constructor stored, so a handler reached through another kind's method fails with
 * ClassCastException. Kind 0 serves apply, 1 accept, 2 zza, 3 onComplete, and 4 and 5, both built
 * over a SessionManager, serve computeValue.
 */
package app.measurement.support;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzg;
import com.google.android.gms.internal.measurement.zzo;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.measurement.internal.zzfm;
import com.google.android.gms.measurement.internal.zzks;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ActionHandler implements Applier, RemoteCall, zzo, app.network.SendCallback, app.sessions.SessionCallback {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public ActionHandler(zzfm store, String appId) {
        this.kind = 2;
        this.owner = store;
        this.argument = appId;
    }

    @Override
    public final String zza(String key) {
        // Two-level lookup: the map zzfm.zzh gives for the owner, keyed by app id, then that inner
        // map keyed by key; a missing app id or missing key gives null.
        Map map = (Map) zzfm.zzh((zzfm) this.owner).get((String) this.argument);
        if (map == null || !map.containsKey(key)) {
            return null;
        }
        return (String) map.get(key);
    }

    public ActionHandler(zzks service, String appId) {
        this.kind = 3;
        this.owner = service;
        this.argument = appId;
    }

    /**
     * Drops the URL and headers and forwards status, error and body to zzJ together with the app
     * id stored at construction.
     */
    @Override
    public final void onComplete(String url, int status, Throwable error, byte[] body, Map<String, List<String>> headers) {
        ((zzks) this.owner).zzJ(status, error, body, (String) this.argument);
    }

    public ActionHandler(app.sessions.SessionManager sessionManager, Bundle bundle) {
        this.kind = 4;
        this.owner = sessionManager;
        this.argument = bundle;
    }

    /**
     * Kind 4 answers true or false for one session update; every other kind builds a name-to-entry
     * map from a list of names.
     */
    @Override
    public final Object computeValue() {
        boolean ignore = false;
        switch (this.kind) {
            case 4:
                app.sessions.SessionManager manager = (app.sessions.SessionManager) this.owner;
                Bundle bundle = (Bundle) this.argument;
                Objects.requireNonNull(manager);
                int sessionId = bundle.getInt("session_id");
                // A zero id, which is also what getInt returns when the key is absent, and an
                // unknown session both give TRUE.
                if (sessionId == 0) {
                    return Boolean.TRUE;
                }
                if (!manager.sessions.containsKey(Integer.valueOf(sessionId))) {
                    return Boolean.TRUE;
                }
                app.sessions.SessionEntry sessionEntry = manager.sessions.get(Integer.valueOf(sessionId));
                // A stored status of 6 gives FALSE without reading the new status.
                if (sessionEntry.state.status == 6) {
                    return Boolean.FALSE;
                }
                // The new status sits under "status" joined with the bundle's key suffix; the
                // result is FALSE only when shouldIgnore rejects moving to it from the stored
                // status.
                int newStatus = bundle.getInt(app.keys.PropertyLookup.join("status", app.sessions.SessionManager.keySuffix(bundle)));
                if (app.status.StatusCompat.shouldIgnore(sessionEntry.state.status, newStatus)) {
                    ignore = true;
                }
                return !ignore;
            default:
                app.sessions.SessionManager sessionManager = (app.sessions.SessionManager) this.owner;
                List names = (List) this.argument;
                Objects.requireNonNull(sessionManager);
                HashMap latestByName = new HashMap();
                for (app.sessions.SessionEntry entry : sessionManager.sessions.values()) {
                    String name = entry.state.name;
                    if (names.contains(name)) {
                        app.sessions.SessionEntry previous = (app.sessions.SessionEntry) latestByName.get(name);
                        // Keeps the highest id per listed name, with -1 standing for none yet, so
                        // iteration order does not matter: sessions 3 and 7 both named a leave a
                        // mapped to session 7.
                        if ((previous == null ? -1 : previous.sessionId) < entry.sessionId) {
                            latestByName.put(name, entry);
                        }
                    }
                }
                return latestByName;
        }
    }

    public ActionHandler(app.sessions.SessionManager sessionManager, List names) {
        this.kind = 5;
        this.owner = sessionManager;
        this.argument = names;
    }

    public ActionHandler(zzg environment, String name) {
        this.kind = 0;
        this.owner = environment;
        this.argument = name;
    }

    @Override
    public final zzg apply(zzap value) {
        // Binds with zze in the child that zza returns, not through the owner, and hands back that
        // child.
        zzg child = ((zzg) this.owner).zza();
        child.zze((String) this.argument, value);
        return child;
    }

    @Override
    public final void accept(Object client, Object source) throws RemoteException {
        // Forwards the request and PendingIntent to zzr with the task source wrapped in a
        // TaskResultCallback.
        ActivityTransitionRequest activityTransitionRequest = (ActivityTransitionRequest) this.owner;
        PendingIntent pendingIntent = (PendingIntent) this.argument;
        ((zzaz) client).zzr(activityTransitionRequest, pendingIntent, new app.location.TaskResultCallback((TaskCompletionSource) source));
    }

    public ActionHandler(ActivityTransitionRequest activityTransitionRequest, PendingIntent pendingIntent) {
        this.kind = 1;
        this.owner = activityTransitionRequest;
        this.argument = pendingIntent;
    }
}

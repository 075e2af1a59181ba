/*
 * Packs one deferred call into a Runnable that can be handed to anything that runs Runnables. Each
 * constructor sets a distinct kind from 0 to 29 and stores its two arguments. run() switches on
 * that kind, casts target and payload back to the types that constructor accepted, and makes the
 * matching call. Instances share no state, and each run() uses only what was fixed at
 * construction.
 */
package app.async;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.util.zzr;
import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.ads.nonagon.signalgeneration.zzt;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.NonGmsServiceBrokerClient;
import com.google.android.gms.common.api.internal.zacn;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.a5_2;
import com.google.android.gms.internal.ads.n50;
import com.google.android.gms.internal.ads.zzake;
import com.google.android.gms.internal.ads.zzakh;
import com.google.android.gms.internal.ads.zzami;
import com.google.android.gms.internal.ads.zzaml;
import com.google.android.gms.internal.ads.zzang;
import com.google.android.gms.internal.ads.zzaoc;
import com.google.android.gms.internal.ads.zzaoy;
import com.google.android.gms.internal.ads.zzavp;
import com.google.android.gms.internal.ads.zzawu;
import com.google.android.gms.internal.ads.zzbhj;
import com.google.android.gms.internal.ads.zzbpf;
import com.google.android.gms.internal.ads.zzbrh;
import com.google.android.gms.internal.ads.zzbsc;
import com.google.android.gms.internal.ads.zzcgg;
import com.google.android.gms.internal.ads.zzcgl;
import com.google.android.gms.internal.ads.zzcgx;
import com.google.android.gms.internal.ads.zzchs;
import com.google.android.gms.internal.ads.zzcje;
import com.google.android.gms.internal.ads.zzcmf;
import com.google.android.gms.internal.ads.zzcng;
import com.google.android.gms.internal.ads.zzcqz;
import com.google.android.gms.internal.ads.zzcwf;
import com.google.android.gms.internal.ads.zzdgb;
import com.google.android.gms.internal.ads.zzdlx;
import com.google.android.gms.internal.ads.zzdnb;
import com.google.android.gms.internal.ads.zzdnw;
import com.google.android.gms.internal.ads.zzdqw;
import com.google.android.gms.internal.ads.zzdve;
import com.google.android.gms.internal.ads.zzdxa;
import com.google.android.gms.internal.ads.zzeet;
import com.google.android.gms.internal.ads.zzyt;
import com.telriza.tamilactressalbum.ui.SubscribeCallback;
import com.telriza.tamilactressalbum.ui.SubscribeFragment;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Runs one of several deferred actions; {@code kind} selects the action and
 * {@code target} and {@code payload} hold its arguments.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Holds the first constructor argument for most kinds. For kinds 1, 4, 8, 9, 10, 11, 12, 13
     * and 17 the constructors swap the two arguments, so it holds the second one, and run() relies
     * on this placement when casting.
     */
    public final Object target;
    public final Object payload;
    /**
     * Final and set only by the constructors, so it is always one of 0 to 29. Kind 29 has no case
     * label and is handled by the default branch of run().
     */
    public final int kind;

    public DispatchRunnable(n50 target, zzbsc payload) {
        this.kind = 15;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Stores the owner in payload and the view in target, the reverse of the argument order; case
     * 13 casts to match.
     */
    public DispatchRunnable(zzawu owner, View view) {
        this.kind = 13;
        this.payload = owner;
        this.target = view;
    }

    public DispatchRunnable(zzami target, zzyt payload) {
        this.kind = 7;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzaoc owner, zzaoy item) {
        this.kind = 8;
        this.payload = owner;
        this.target = item;
    }

    public DispatchRunnable(zzeet target, zzcmf payload) {
        this.kind = 29;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzaoc owner, zzang item) {
        this.kind = 9;
        this.payload = owner;
        this.target = item;
    }

    public DispatchRunnable(zzt target, zzdqw[] payload) {
        this.kind = 2;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzcje target, String payload) {
        this.kind = 18;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzcgl target, String payload) {
        this.kind = 16;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzami target, zzaml payload) {
        this.kind = 6;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzdve target, String payload) {
        this.kind = 26;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzcmf target, JSONObject payload) {
        this.kind = 21;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzcng target, String payload) {
        this.kind = 19;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzbhj target, OnInitializationCompleteListener payload) {
        this.kind = 14;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzcwf target, Runnable payload) {
        this.kind = 22;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzcqz target, Runnable payload) {
        this.kind = 20;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzchs zzchs, MediaPlayer mediaPlayer) {
        this.kind = 17;
        this.payload = zzchs;
        this.target = mediaPlayer;
    }

    public DispatchRunnable(zzdxa target, zzbrh payload) {
        this.kind = 27;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzdnb target, ViewGroup payload) {
        this.kind = 25;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The exception goes into target and the owner into payload, matching the casts in case 10.
     */
    public DispatchRunnable(a5_2 owner, IOException error) {
        this.kind = 10;
        this.payload = owner;
        this.target = error;
    }

    public DispatchRunnable(zzavp owner, String error) {
        this.kind = 11;
        this.payload = owner;
        this.target = error;
    }

    public DispatchRunnable(zzavp owner, Surface surface) {
        this.kind = 12;
        this.payload = owner;
        this.target = surface;
    }

    public DispatchRunnable(zzdxa target, zzcgx payload) {
        this.kind = 28;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Payload stays an Object because case 23 passes it to the emitter without casting.
     */
    public DispatchRunnable(zzdgb target, Object payload) {
        this.kind = 23;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzdlx target, zzdnw payload) {
        this.kind = 24;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(SubscribeCallback target, ProductInfo payload) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zacn zacn, Result result) {
        this.kind = 4;
        this.payload = zacn;
        this.target = result;
    }

    public DispatchRunnable(zzr util, Context context) {
        this.kind = 1;
        this.payload = util;
        this.target = context;
    }

    public DispatchRunnable(NonGmsServiceBrokerClient target, IBinder payload) {
        this.kind = 3;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(zzakh target, zzake payload) {
        this.kind = 5;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // If a constructor and its case disagree on types, a ClassCastException is thrown here. A
        // new kind therefore needs both a constructor that sets an unused value and a case with
        // matching casts.
        switch (kind) {
            case 0: {
                SubscribeCallback callback = (SubscribeCallback) target;
                ProductInfo info = (ProductInfo) this.payload;
                // The status is always the fixed CALLBACK_STATUS constant, whatever the product;
                // only the product id varies between calls.
                BillingStatus status = BillingStatuses.CALLBACK_STATUS;
                String id = info.id;
                SubscribeFragment.onBillingResponse(callback.owner, status, id);
                return;
            }
            case 1:
                // The store and notifyAll happen while holding the monitor that zzp returns.
                // notifyAll needs that monitor held, and a thread waiting on it wakes only after
                // the value computed by zzU from the context has been stored.
                synchronized (zzr.zzp(((zzr) payload))) {
                    zzr.zzq((zzr) payload, zzr.zzU((Context) target));
                    zzr.zzp((zzr) payload).notifyAll();
                }
                return;
            case 2:
                ((zzt) target).zzd((zzdqw[]) payload);
                return;
            case 3:
                ((NonGmsServiceBrokerClient) target).zaa((IBinder) payload);
                return;
            case 4:
                try {
                    // The flag is TRUE only while onSuccess runs, and the finally block resets it
                    // even if onSuccess throws.
                    BasePendingResult.zaa.set(Boolean.TRUE);
                    // checkNotNull throws NullPointerException when zaa returns null. The
                    // RuntimeException handler below then reports it as message 1 rather than
                    // message 0.
                    PendingResult result = Preconditions.checkNotNull(zacn.zaa((zacn) payload))
                            .onSuccess((Result) target);
                    // Message code 0 carries the resulting PendingResult to the handler obtained
                    // from zab.
                    zacn.zab((zacn) payload).sendMessage(zacn.zab((zacn) payload).obtainMessage(0, result));
                } catch (RuntimeException e) {
                    // Message code 1 carries the exception instead. Only RuntimeException is
                    // caught, so an Error still propagates once the finally block has run.
                    zacn.zab((zacn) payload).sendMessage(zacn.zab((zacn) payload).obtainMessage(1, e));
                } finally {
                    BasePendingResult.zaa.set(Boolean.FALSE);
                    // Runs after both success and failure, handing the original Result to zaa.
                    zacn.zaa((zacn) payload, (Result) target);
                    // When get() returns null, the zab call is skipped.
                    GoogleApiClient googleApiClient = (GoogleApiClient) zacn.zac((zacn) payload).get();
                    if (googleApiClient != null) {
                        googleApiClient.zab((zacn) payload);
                    }

                }
                return;
            case 5:
                ((zzake) payload).zza(((zzakh) target).zzc());
                return;
            case 6:
                ((zzami) target).zzo((zzaml) payload);
                return;
            case 7:
                ((zzami) target).zzl((zzyt) payload);
                return;
            case 8:
                // no action for this kind
                return;
            case 9:
                // The item goes to the object returned by zzg for the owner, not to the owner
                // itself.
                zzaoc.zzg((zzaoc) payload).zzh((zzang) target);
                return;
            case 10:
                ((a5_2) payload).i.zzi((IOException) target);
                return;
            case 11:
                // no action for this kind
                return;
            case 12:
                zzavp.zzh((zzavp) payload).zzo((Surface) target);
                return;
            case 13:
                ((zzawu) payload).zzb((View) target);
                return;
            case 14:
                ((zzbhj) target).zzp((OnInitializationCompleteListener) payload);
                return;
            case 15: {
                zzbsc handler = (zzbsc) payload;
                // The handler is registered under the "/result" key with zzbpf.zzo before zzi() is
                // called on the same object.
                handler.zzm("/result", zzbpf.zzo);
                handler.zzi();
                return;
            }
            case 16:
                ((zzcgl) target).zza((String) payload);
                return;
            case 17:
                // The MediaPlayer is stored first. zzb is then called on the zzt result only when
                // that result is non-null, so a null result is skipped instead of throwing
                // NullPointerException.
                zzchs.zzs((zzchs) payload, (MediaPlayer) target);
                if (zzchs.zzt((zzchs) payload) != null) {
                    zzchs.zzt((zzchs) payload).zzb();
                }
                return;
            case 18:
                ((zzcje) target).zzO((String) payload);
                return;
            case 19:
                ((zzcng) target).zza((String) payload);
                return;
            case 20:
                ((zzcqz) target).zzc((Runnable) payload);
                return;
            case 21:
                ((zzcmf) target).zzr("AFMA_updateActiveView", (JSONObject) payload);
                return;
            case 22:
                ((zzcwf) target).zzj((Runnable) payload);
                return;
            case 23: {
                zzdgb emitter = (zzdgb) target;

                // Throwable is caught, so no failure from the emitter escapes run(). It goes to
                // zzs.zzg().zzh with the tag "EventEmitter.notify", and also to zze.zzb with a
                // message.
                try {
                    emitter.zza_4(payload);
                } catch (Throwable e) {
                    zzs.zzg().zzh(e, "EventEmitter.notify");
                    zze.zzb("Event emitter exception.", e);
                }
                return;
            }
            case 24:
                ((zzdlx) target).zzL((zzdnw) payload);
                return;
            case 25:
                ((zzdnb) target).zze((ViewGroup) payload);
                return;
            case 26:
                ((zzdve) target).zzd.zza((String) payload);
                return;
            case 27: {
                zzdxa source = (zzdxa) target;
                zzbrh listener = (zzbrh) payload;

                // Only RemoteException is caught, and it is passed to zzcgg.zzg with an empty
                // message. Other exceptions from zzd() or zzb propagate out of run().
                try {
                    listener.zzb(source.zzd());
                } catch (RemoteException e) {
                    zzcgg.zzg("", e);
                }
                return;
            }
            case 28: {
                zzcgx future = (zzcgx) payload;
                String value = zzs.zzg().zzl().zzn().zzd();
                // TextUtils.isEmpty is true for both null and "", so either case fails the payload
                // with a plain Exception through zzd. Any other string is passed to zzc.
                if (!TextUtils.isEmpty(value)) {
                    future.zzc(value);
                } else {
                    future.zzd(new Exception());
                }
                return;
            }
            // Only kind 29 reaches here, since each value from 0 to 28 has its own case.
            default:
                ((zzeet) target).zzc((zzcmf) payload);
        }
    }
}

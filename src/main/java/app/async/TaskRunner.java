/*
 * Wraps one target object with an integer kind code so that a single Runnable type can carry many
 * different deferred actions. Each constructor overload stores its argument in target and fixes
 * kind to its own value from 0 to 29, and run switches on that code, casts target back to the
 * matching type and performs the one action defined for it. Both fields are final and set only by
 * the constructors, so the cast in each branch matches the type that was passed in. Nothing
 * happens at construction; the action runs only when run is called, on the calling thread, and
 * runs again on every further call.
 */
package app.async;

import android.os.Process;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.overlay.zzl;
import com.google.android.gms.ads.internal.util.zzb;
import com.google.android.gms.ads.internal.util.zzj;
import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.NonGmsServiceBrokerClient;
import com.google.android.gms.common.api.internal.o_2;
import com.google.android.gms.common.api.internal.zaaf;
import com.google.android.gms.common.api.internal.zace;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.ce;
import com.google.android.gms.internal.ads.p5_2;
import com.google.android.gms.internal.ads.q7_2;
import com.google.android.gms.internal.ads.sf;
import com.google.android.gms.internal.ads.zzaio;
import com.google.android.gms.internal.ads.zzavw;
import com.google.android.gms.internal.ads.zzawo;
import com.google.android.gms.internal.ads.zzayb;
import com.google.android.gms.internal.ads.zzbhs;
import com.google.android.gms.internal.ads.zzbhu;
import com.google.android.gms.internal.ads.zzbhw;
import com.google.android.gms.internal.ads.zzbjg;
import com.google.android.gms.internal.ads.zzbqz;
import com.google.android.gms.internal.ads.zzcco;
import com.google.android.gms.internal.ads.zzcgg;
import com.google.android.gms.internal.ads.zzcht;
import com.google.android.gms.internal.ads.zzchu;
import com.google.android.gms.internal.ads.zzckd;
import com.google.android.gms.internal.ads.zzcmm;
import com.google.android.gms.internal.ads.zzcqz;
import com.google.android.gms.internal.ads.zzctb;
import com.telriza.tamilactressalbum.ui.SubscribeCallback;
import com.telriza.tamilactressalbum.ui.SubscribeFragment;

/**
 * Runnable that performs one of several deferred actions, chosen by the constructor used.
 */
public final class TaskRunner implements Runnable {

    /**
     * The object the action works on, stored with its static type erased; run recovers the type
     * from kind, so target and kind must always be set together.
     */
    public final Object target;
    /**
     * Selects the branch in run, for example new TaskRunner(loader) sets 0 and so run takes case 0
     * and casts target to Loader. The thirty constructors use the codes 0 to 29, each exactly
     * once.
     */
    public final int kind;

    /**
     * Every constructor below follows the same pattern: store the argument and the one code that
     * run maps back to the argument's type. Java picks the overload from the argument's static
     * type, so the code depends on how the caller declared the value.
     */
    public TaskRunner(zzl object) {
        this.target = object;
        this.kind = 3;
    }

    public TaskRunner(Loader object) {
        this.target = object;
        this.kind = 0;
    }

    public TaskRunner(ResultListener object) {
        this.target = object;
        this.kind = 1;
    }

    public TaskRunner(zzb object) {
        this.target = object;
        this.kind = 4;
    }

    public TaskRunner(zzj object) {
        this.target = object;
        this.kind = 5;
    }

    public TaskRunner(NonGmsServiceBrokerClient object) {
        this.target = object;
        this.kind = 7;
    }

    public TaskRunner(IObjectWrapper object) {
        this.target = object;
        this.kind = 26;
    }

    public TaskRunner(zzaio object) {
        this.target = object;
        this.kind = 11;
    }

    public TaskRunner(zzavw object) {
        this.target = object;
        this.kind = 12;
    }

    public TaskRunner(p5_2 object) {
        this.target = object;
        this.kind = 13;
    }

    public TaskRunner(zzayb object) {
        this.target = object;
        this.kind = 14;
    }

    public TaskRunner(q7_2 object) {
        this.target = object;
        this.kind = 15;
    }

    public TaskRunner(zzbhu object) {
        this.target = object;
        this.kind = 16;
    }

    public TaskRunner(zzbhw object) {
        this.target = object;
        this.kind = 17;
    }

    public TaskRunner(zzbjg object) {
        this.target = object;
        this.kind = 19;
    }

    public TaskRunner(zzbqz object) {
        this.target = object;
        this.kind = 20;
    }

    public TaskRunner(zzchu object) {
        this.target = object;
        this.kind = 21;
    }

    public TaskRunner(zzcht object) {
        this.target = object;
        this.kind = 22;
    }

    public TaskRunner(zzckd object) {
        this.target = object;
        this.kind = 23;
    }

    public TaskRunner(zzcmm object) {
        this.target = object;
        this.kind = 24;
    }

    public TaskRunner(ce object) {
        this.target = object;
        this.kind = 27;
    }

    public TaskRunner(zzcqz object) {
        this.target = object;
        this.kind = 28;
    }

    public TaskRunner(SubscribeCallback object) {
        this.target = object;
        this.kind = 2;
    }

    /**
     * Any Runnable not matched by a more specific overload lands here with kind 10, including
     * another TaskRunner, which run then simply nests.
     */
    public TaskRunner(Runnable object) {
        this.target = object;
        this.kind = 10;
    }

    /**
     * A String target gets kind 25, whose branch passes the text on as an argument rather than
     * calling a method on it.
     */
    public TaskRunner(String object) {
        this.target = object;
        this.kind = 25;
    }

    public TaskRunner(zaaf object) {
        this.target = object;
        this.kind = 6;
    }

    public TaskRunner(zace object) {
        this.target = object;
        this.kind = 8;
    }

    public TaskRunner(o_2 object) {
        this.target = object;
        this.kind = 9;
    }

    /**
     * Kind 29 has no case label of its own and is handled by the default branch of run.
     */
    public TaskRunner(sf object) {
        this.target = object;
        this.kind = 29;
    }

    public TaskRunner(zzcco object) {
        this.target = object;
        this.kind = 18;
    }

    @Override
    public void run() {
        // Each branch casts target to the type its constructor accepted; kind alone decides the
        // cast.
        switch (kind){
            case 0:
                Loader loader = (Loader) this.target;
                // The loader's connection is reset to state 0 with no pending task before the
                // result goes out, so code reached from deliverResult already sees the connection
                // cleared.
                loader.connection.state = 0;
                loader.connection.pendingTask = null;
                Status2 status = Constants.STATUS;
                loader.deliverResult(status);
                break;
            case 1:
                ResultListener listener = (ResultListener) this.target;
                // Cases 1 and 2 report the same shared Constants.STATUS value and pass null as the
                // second argument, so receivers of these calls must accept a null there.
                status = Constants.STATUS;
                listener.onResult(status, null);
                break;
            case 2:
                SubscribeCallback subscribeCallback = (SubscribeCallback) this.target;
                status = Constants.STATUS;
                // The result goes to the fragment held by the callback through a static handler,
                // not to the callback object itself.
                SubscribeFragment.handleResult(subscribeCallback.fragment,status, null);
                break;
            case 3:
                zzl overlay = (zzl) this.target;
                overlay.zzA();
                break;
            case 4:
                zzb utilTask = (zzb) this.target;
                // The current thread is handed over before zza runs, so the thread that executes
                // this task is recorded first.
                zzb.zzc(utilTask,Thread.currentThread());

                utilTask.zza();
                break;
            case 5:
                zzj utilWorker = (zzj) this.target;
                utilWorker.zzb();
                break;
            case 6:
                zaaf availabilityHelper = (zaaf) this.target;
                // Uses the availability object and the argument obtained from the helper to cancel
                // any availability error notifications that were posted.
                zaaf.zab(availabilityHelper).cancelAvailabilityErrorNotifications(zaaf.zaa(availabilityHelper));
                break;
            case 7:
                NonGmsServiceBrokerClient nonGmsServiceBrokerClient = (NonGmsServiceBrokerClient) this.target;
                nonGmsServiceBrokerClient.zaa();
                break;
            case 8:
                zace connectionHandler = (zace) this.target;
                // Delivers a ConnectionResult carrying SIGN_IN_REQUIRED to the object obtained
                // from the handler.
                zace.zaa(connectionHandler).zaa(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                break;
            case 9:
                o_2 apiClient = (o_2) this.target;
                // The lock in q is held across the call, and the finally block releases it even if
                // o_2.b throws, so a failure cannot leave it locked.
                apiClient.q.lock();
                try {
                    o_2.b(apiClient);
                } finally {
                    apiClient.q.unlock();
                }
                break;
            case 10:
                Runnable runnable = (Runnable) this.target;
                // Sets the calling thread to default priority before running the wrapped task. The
                // change is not undone afterwards, so the thread keeps that priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                runnable.run();
                break;
            case 11:
                zzaio adsWorker = (zzaio) this.target;
                adsWorker.zzm();
                break;
            case 12:
                zzavw adsComponent = (zzavw) this.target;
                adsComponent.zzf();
                break;
            case 13:
                p5_2 backgroundMonitor = (p5_2) this.target;
                    // All reads and writes of the h flag, the i flag and the listener list j
                    // happen while holding the monitor of g.
                    synchronized (backgroundMonitor.g)
                    {
                        // Listeners are told only when both flags are true. Because h is then
                        // cleared, a second run with i still true finds h false and only logs the
                        // foreground message; no listener hears false twice until h is set true
                        // again.
                        if (backgroundMonitor.h && backgroundMonitor.i)
                        {
                            backgroundMonitor.h = false;
                            zzcgg.zzd("App went background");
                            for (zzawo stateListener: backgroundMonitor.j) {
                                // Each listener call gets its own try block, so an exception from
                                // one listener is logged and the remaining listeners in j are
                                // still notified.
                                try{
                                    stateListener.zza(false);
                                }
                                catch (Exception e){
                                    zzcgg.zzg("", e);
                                }
                            }
                        }
                        else
                            zzcgg.zzd("App is still foreground");
                    }
                break;
            case 14:
                zzayb adsHandler = (zzayb) this.target;
                zzayb.zzf(adsHandler);
                break;
            case 15:
                q7_2 failedLoadNotifier = (q7_2) this.target;
                // Calls zzc(1) only when the object obtained from the notifier is non-null. A
                // RemoteException from that call is logged and swallowed, so run does not throw.
                if(zzbhs.zzc(failedLoadNotifier.e) != null)
                    try
                    {
                        zzbhs.zzc(failedLoadNotifier.e).zzc(1);
                    }
                    catch(RemoteException e)
                            {
                                zzcgg.zzj("Could not notify onAdFailedToLoad event.", e);
                            }
                break;
            case 16:
                zzbhu adLoadTarget = (zzbhu) this.target;
                // Uses the same guard and the same error code 1 as case 15, but obtains the object
                // from the load target through zzK.
                if(zzbhu.zzK(adLoadTarget) != null)
                    try
                    {
                        zzbhu.zzK(adLoadTarget).zzc(1);
                    }
                    catch(RemoteException e)
                            {
                                zzcgg.zzj("Could not notify onAdFailedToLoad event.", e);
                            }
                break;
            case 17:
                zzbhw adsTask = (zzbhw) this.target;
                adsTask.zzb();
                break;
            case 18:
                zzcco remoteCallback = (zzcco) this.target;
                // A null target makes this branch do nothing. A RemoteException from zzf is logged
                // rather than passed on.
                if(remoteCallback != null)
                    try
                    {
                        remoteCallback.zzf(1);
                    }
                    catch(RemoteException e)
                    {
                        zzcgg.zzl("#007 Could not call remote method.", e);
                    }
                break;
            case 19:
                zzbjg adsService = (zzbjg) this.target;
                adsService.zzf();
                break;
            case 20:
                zzbqz adsController = (zzbqz) this.target;
                zzbqz.zzb(adsController);
                break;
            case 21:
                zzchu adsJob = (zzchu) this.target;
                adsJob.zzd();
                break;
            case 22:
                zzcht adsRunner = (zzcht) this.target;
                adsRunner.zzi();
                break;
            case 23:
                zzckd registeredItem = (zzckd) this.target;
                // The item is handed to the object returned by zzs.zzy().
                zzs.zzy().zzb(registeredItem);
                break;
            case 24:
                zzcmm adsClient = (zzcmm) this.target;
                adsClient.zzH();
                break;
            case 25:
                String s = (String) this.target;
                int ignored = zzcmm.zzb;
                // The stored string is passed to zze on the object reached through
                // zzs.zzg().zza().
                zzs.zzg().zza().zze(s);
                break;
            case 26:
                IObjectWrapper wrapper = (IObjectWrapper) this.target;
                // The wrapper is passed to zzi on the object returned by zzs.zzr().
                zzs.zzr().zzi(wrapper);
                break;
            case 27:
                ce adsEntry = (ce) this.target;
                ce.d(adsEntry);
                break;
            case 28:
                zzcqz adsCallback = (zzcqz) this.target;
                adsCallback.zzb();
                break;
            // Only kind 29, set by the sf constructor, reaches this branch, because every other
            // code from 0 to 28 has its own case. The branch uses the b field of the target.
            default:
                sf adsSource = (sf) this.target;
                zzctb.zzg(adsSource.b).zzg();
                break;
        }
    }

}

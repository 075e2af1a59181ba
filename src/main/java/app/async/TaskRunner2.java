/*
 * Defers one of many unrelated single calls behind a single Runnable so they can be posted to an
 * executor or handler. Each constructor stores an integer kind and two objects, and run() switches
 * on that kind, casts the two objects back to the types that constructor accepted, and makes the
 * call for that case. The three fields are final, so a task is fixed once built. Kinds 1 and 15
 * carry the most logic: a timeout that cancels a pending future, and a length-prefixed write of a
 * byte array to a stream.
 */
package app.async;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzl;
import com.google.android.gms.ads.internal.overlay.zzm;
import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.common.api.internal.zace;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.internal.ads.a5_2;
import com.google.android.gms.internal.ads.dl;
import com.google.android.gms.internal.ads.v0_2;
import com.google.android.gms.internal.ads.y4_2;
import com.google.android.gms.internal.ads.zzah;
import com.google.android.gms.internal.ads.zzai;
import com.google.android.gms.internal.ads.zzami;
import com.google.android.gms.internal.ads.zzang;
import com.google.android.gms.internal.ads.zzaoc;
import com.google.android.gms.internal.ads.zzaoy;
import com.google.android.gms.internal.ads.zzavp;
import com.google.android.gms.internal.ads.zzbcr;
import com.google.android.gms.internal.ads.zzbrx;
import com.google.android.gms.internal.ads.zzbtg;
import com.google.android.gms.internal.ads.zzbth;
import com.google.android.gms.internal.ads.zzbxt;
import com.google.android.gms.internal.ads.zzcaw;
import com.google.android.gms.internal.ads.zzcdh;
import com.google.android.gms.internal.ads.zzcgg;
import com.google.android.gms.internal.ads.zzcgs;
import com.google.android.gms.internal.ads.zzcgx;
import com.google.android.gms.internal.ads.zzcin;
import com.google.android.gms.internal.ads.zzcje;
import com.google.android.gms.internal.ads.zzclv;
import com.google.android.gms.internal.ads.zzcnb;
import com.google.android.gms.internal.ads.zzcqz;
import com.google.android.gms.internal.ads.zzctq;
import com.google.android.gms.internal.ads.zzdlx;
import com.google.android.gms.internal.ads.zzdnb;
import com.google.android.gms.internal.ads.zzdnw;
import com.google.android.gms.internal.ads.zzdxa;
import com.google.android.gms.internal.ads.zzelv;
import com.google.android.gms.internal.ads.zzevk;
import com.google.android.gms.internal.ads.zzexc;
import com.google.android.gms.internal.ads.zzeyl;
import com.google.android.gms.internal.ads.zzyt;
import com.google.android.gms.internal.play_billing.zza;
import com.google.android.gms.signin.internal.zak;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

import ui.OverlayHolder;
import variants.FirstVariant;
import variants.SecondVariant;
import variants.ThirdVariant;

public final class TaskRunner2 implements Runnable
{

	/**
	 * Selects the branch in run(); the constructors assign every value from 0 to 29, each exactly
	 * once.
	 */
	public final int kind;

	/**
	 * Usually the object acted on, but kinds 3, 8, 9, 10, 11 and 14 store their first constructor
	 * parameter in argument and their second here, and run() casts to match that swapped order.
	 */
	public final Object target;

	public final Object argument;

	public TaskRunner2(v0_2 consumer, zzai payload)
	{
		kind = 4;
		target = consumer;
		argument = payload;
	}

	public TaskRunner2(zzami owner, zzyt payload)
	{
		kind = 5;
		target = owner;
		argument = payload;
	}

	public TaskRunner2(zzami owner, Exception e)
	{
		kind = 7;
		target = owner;
		argument = e;
	}

	public TaskRunner2(zzami owner, String s)
	{
		kind = 6;
		target = owner;
		argument = s;
	}

	public TaskRunner2(y4_2 owner, zzbcr payload)
	{
		kind = 26;
		target = owner;
		argument = payload;
	}

	/**
	 * The variant parameter only chooses this overload and thus kind 27; it is not stored. The
	 * same holds for the next two constructors.
	 */
	public TaskRunner2(y4_2 owner, zzbcr payload, FirstVariant variant)
	{
		kind = 27;
		target = owner;
		argument = payload;
	}

	public TaskRunner2(y4_2 owner, zzbcr payload, SecondVariant variant)
	{
		kind = 28;
		target = owner;
		argument = payload;
	}

	public TaskRunner2(y4_2 owner, zzbcr payload, ThirdVariant variant)
	{
		kind = 29;
		target = owner;
		argument = payload;
	}

	public TaskRunner2(zzcje owner, String s)
	{
		kind = 17;
		target = owner;
		argument = s;
	}

	public TaskRunner2(dl owner, String s)
	{
		kind = 25;
		target = owner;
		argument = s;
	}

	public TaskRunner2(a5_2 owner, y4_2 payload)
	{
		kind = 10;
		argument = owner;
		target = payload;
	}

	public TaskRunner2(zzbxt owner, AdOverlayInfoParcel adoverlayinfoparcel)
	{
		kind = 14;
		argument = owner;
		target = adoverlayinfoparcel;
	}

	public TaskRunner2(zace owner, zak payload)
	{
		kind = 3;
		argument = owner;
		target = payload;
	}

	/**
	 * The runnable may be null; run() checks for that before invoking it.
	 */
	public TaskRunner2(Future future, Runnable runnable)
	{
		kind = 1;
		target = future;
		argument = runnable;
	}

	public TaskRunner2(BillingService billingService, Status2 status2)
	{
		kind = 0;
		target = billingService;
		argument = status2;
	}

	public TaskRunner2(OutputStream outputstream, byte[] bytes)
	{
		kind = 15;
		target = outputstream;
		argument = bytes;
	}

	public TaskRunner2(OverlayHolder overlayHolder, Drawable drawable)
	{
		kind = 2;
		target = overlayHolder;
		argument = drawable;
	}

	public TaskRunner2(zzcin owner, Map map)
	{
		kind = 18;
		target = owner;
		argument = map;
	}

	public TaskRunner2(zzcnb owner, Map map)
	{
		kind = 19;
		target = owner;
		argument = map;
	}

	public TaskRunner2(zzdlx owner, zzdnw payload)
	{
		kind = 22;
		target = owner;
		argument = payload;
	}

	public TaskRunner2(zzdnb owner, zzdnw payload)
	{
		kind = 23;
		target = owner;
		argument = payload;
	}

	public TaskRunner2(zzdxa owner, zzcgx payload)
	{
		kind = 24;
		target = owner;
		argument = payload;
	}

	public TaskRunner2(zzctq owner, JSONObject jsonobject)
	{
		kind = 21;
		target = owner;
		argument = jsonobject;
	}

	public TaskRunner2(zzcqz owner, Runnable runnable)
	{
		kind = 20;
		target = owner;
		argument = runnable;
	}

	public TaskRunner2(zzcgx owner, Future future)
	{
		kind = 12;
		target = owner;
		argument = future;
	}

	public TaskRunner2(zzcdh owner, Bitmap bitmap)
	{
		kind = 16;
		target = owner;
		argument = bitmap;
	}

	public TaskRunner2(zzbth owner, zzbtg payload)
	{
		kind = 13;
		target = owner;
		argument = payload;
	}

	public TaskRunner2(zzaoc owner, String s)
	{
		kind = 8;
		argument = owner;
		target = s;
	}

	public TaskRunner2(zzaoc owner, zzaoy payload)
	{
		kind = 9;
		argument = owner;
		target = payload;
	}

	public TaskRunner2(zzavp owner, zzang payload)
	{
		kind = 11;
		argument = owner;
		target = payload;
	}

	@Override
	public final void run()
	{
		switch (kind) {
			case 0:
				((PurchaseUpdateReceiver) ((BillingService) target).receiverHolder.receiver).listener.onPurchasesUpdated((Status2) argument, null);
				return;
			case 1:
				// Acts as a timeout: once the future has finished there is nothing to cancel and
				// the fallback must not run.
				if (((Future)target).isDone() || ((Future)target).isCancelled())
					return;
				((Future)target).cancel(true);
				zza.zzk("BillingClient", "Async task is taking too long, cancel it!");
				// The fallback runs only after cancel(true) has asked the task's thread to stop.
				if (argument != null)
					((Runnable) argument).run();
				return;
			case 2:
				((zzl) ((OverlayHolder) target).overlay).zzb.getWindow().setBackgroundDrawable((Drawable) argument);
				return;
			case 3:
				zace.zaa( (zace)argument, (zak)target);
				return;
			case 4:
				v0_2 consumer = (v0_2) target;
				zzai info = (zzai) argument;
				// z receives the info itself only when s is null; otherwise it is replaced by a
				// new zzah holding the constant compared below and 0.
				if (consumer.s == null)
					consumer.z = info;
				else
					consumer.z = new zzah(-9223372036854775807L, 0L);
				consumer.A = info.zzc();
				boolean unbounded;
				// For example, G == -1 and info.zzc() equal to the constant gives B = true and C =
				// 7; G == 5 gives B = false and C = 1 whatever zzc() returns.
				if (consumer.G == -1L && info.zzc() == -9223372036854775807L)
					unbounded = true;
				else
					unbounded = false;
				consumer.B = unbounded;
				consumer.C = unbounded ? 7 : 1;
				consumer.j.zzb( consumer.A, info.zza(), consumer.B);
				// e() is skipped while w is true, so the fields set above must be in place before
				// it is called.
				if (!consumer.w)
					consumer.e();
				return;
			case 5:
				((zzami)target).zzt((zzyt)argument);
				return;
			case 6:
				((zzami)target).zzm((String)argument);
				return;
			case 7:
				((zzami)target).zzk((Exception)argument);
				return;
			case 8:
				return;
			case 9:
				((zzaoy) target).zza();
				return;
			case 10:
				((y4_2)target).zza_3();
				// The size is read once, so values added to r while the loop runs are not visited;
				// an empty r leaves only the zza_3() call.
				int count = ((a5_2) argument).r.size();
				for (int j = 0; j < count; j++)
					((a5_2) argument).r.valueAt(j).zzg();
				return;
			case 11:
				zzavp.zzh((zzavp)argument).zzl((zzang)target);
				return;
			case 12:
				// Copies cancellation from the zzcgx onto the second future; if the zzcgx is not
				// cancelled, nothing happens.
				if (((zzcgx) target).isCancelled())
					((Future) argument).cancel(true);
				return;
			case 13:
				((zzbth)target).zzd(null, (zzbtg)argument);
				return;
			case 14:
				zzs.zzb();
				zzm.zza(zzbxt.zzb((zzbxt) argument), (AdOverlayInfoParcel) target, true);
				return;
			case 15:
				// Loads zzcaw before the data is written.
				Parcelable.Creator creator = zzcaw.CREATOR;
				DataOutputStream dataoutputstream;
				dataoutputstream = null;
				try
				{
					dataoutputstream = new DataOutputStream((OutputStream)target);
					// writeInt emits a 4-byte big-endian length before the data, so a 3-byte array
					// yields 7 bytes and the reader can learn the size before reading the payload.
					dataoutputstream.writeInt(((byte[])argument).length);
					dataoutputstream.write((byte[]) argument);
				}
				catch(IOException ioexception)
				{
					zzcgg.zzg("Error transporting the ad response", ioexception);
					zzs.zzg().zzg(ioexception, "LargeParcelTeleporter.pipeData.1");
				}
				finally {
					// Closing the DataOutputStream also closes the wrapped stream, so the raw
					// stream is closed directly only when the wrapper was never created.
					if (dataoutputstream == null)
						IOUtils.closeQuietly((OutputStream) target);
					else
						IOUtils.closeQuietly(dataoutputstream);
				}
				return;
			case 16:
				((zzcdh)target).zzh((Bitmap)argument);
				return;
			case 17:
				((zzcje)target).zzG((String)argument);
				return;
			case 18:
				// The listener is held through the zzbrx type, and zze is called through that
				// reference.
				zzbrx listener = (zzcin) target;
				// Reads zzclv.zzc so that class is initialized first.
				int loaded = zzclv.zzc;
				listener.zze("onGcacheInfoEvent", (Map) argument);
				return;
			case 19:
				((zzcnb)target).zzu((Map) argument);
				return;
			case 20:
				// The call is wrapped in a DispatchRunnable and handed to the executor, so run()
				// returns without waiting for it to finish.
				zzcgs.zze.execute(new DispatchRunnable((zzcqz) target, (Runnable) argument));
				return;
			case 21:
				((zzctq)target).zzf((JSONObject)argument);
				return;
			case 22:
				((zzdlx)target).zzK((zzdnw)argument);
				return;
			case 23:
				((zzdnb)target).zzf((zzdnw)argument);
				return;
			case 24:
				((zzdxa)target).zzj((zzcgx)argument);
				return;
			case 25:
				// Field f of the dl target is cast to zzdxa and passed with the string to a static
				// method.
				zzdxa.zzq((zzdxa) ((dl)target).f, (String)argument);
				return;
			case 26:
				// Kinds 26 to 28 and the default each cast field h of the y4_2 target to a
				// different type, so the variant overload used at construction must match the
				// runtime type of h or the cast throws ClassCastException.
				zzelv.zze((zzelv) ((y4_2)target).h).zze().zzbV((zzbcr)argument);
				return;
			case 27:
				zzevk.zzn((zzevk) ((y4_2)target).h).zzbV((zzbcr)argument);
				return;
			case 28:
				zzexc.zzg((zzexc) ((y4_2)target).h).zzbV((zzbcr)argument);
				return;
			default:
				// Kind 29, the only kind left that a constructor assigns, reaches this branch.
				zzeyl.zzd((zzeyl) ((y4_2)target).h).zzbV((zzbcr)argument);
				return;
		}
	}

}

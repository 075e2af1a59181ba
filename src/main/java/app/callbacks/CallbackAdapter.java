/*
 * Routes calls from many unrelated callback interfaces through one class: each constructor fills
 * first and second with two captured values and sets kind, and each interface method casts those
 * fields back and forwards the call. Several constructors store their arguments in reverse order,
 * so which field holds what depends on the constructor used. The methods rely on being invoked on
 * an instance built by the matching constructor; otherwise a cast throws ClassCastException. The
 * longest path is get() for kind 13, which merges a session-status Bundle into a SessionManager's
 * session map.
 */
package app.callbacks;

import a8.AssetPackComponent;
import a8.ChunkInfo;
import a8.ContextProvider;
import a8.PackInfo;
import a8.SessionCallback;
import a8.SessionEntry;
import a8.SessionManager;
import a8.SessionRunnable;
import a8.SliceInfo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorSpace;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.f0_2;

import com.google.android.gms.ads.internal.util.zzr;
import com.google.android.gms.ads.internal.zzs;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaf;
import com.google.android.gms.ads.nonagon.signalgeneration.zzt;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.internal.ads.zzbel;
import com.google.android.gms.internal.ads.zzbjb;
import com.google.android.gms.internal.ads.zzcez;
import com.google.android.gms.internal.ads.zzcfy;
import com.google.android.gms.internal.ads.zzcgg;
import com.google.android.gms.internal.ads.zzfqq;
import com.google.android.gms.internal.ads.zzhu;
import com.google.android.gms.internal.ads.zzhz;
import com.google.android.gms.internal.auth_api_phone.zzj;
import com.google.android.gms.internal.auth_api_phone.zzn;
import com.google.android.gms.internal.auth_api_phone.zzv;
import com.google.android.gms.internal.firebase_auth_api.o3_2;
import com.google.android.gms.internal.firebase_auth_api.zzpt;
import com.google.android.gms.internal.firebase_auth_api.zztl;
import com.google.android.gms.internal.firebase_auth_api.zzuz;
import com.google.android.gms.internal.firebase_auth_api.zzwq;
import com.google.android.gms.internal.firebase_auth_api.zzxz;
import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.internal.measurement.zzci;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzfv;
import com.google.android.gms.measurement.internal.zzgv;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.PhoneAuthCredential;

import d8.DependencyBinding;
import d8.Provider;

import g8.ModuleBinding;

import h4.StatusCompat;

import j5.UrlLoadCallback;

import k4.BundleKeys;

import m6.TaskResultCallback;

import app.async.ListCallback;

import s6.GeofenceStatusCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-purpose callback: each constructor stores two captured values and a
 * {@code kind} that selects the behaviour of the implemented callback methods.
 */
public class CallbackAdapter implements zzhu, zzcfy, zzfqq, RemoteCall, zzuz, OnTokenCanceledListener,
		zzgv, Provider, SessionCallback {
	/**
	 * First captured value; its type depends on kind, and for kinds 5, 7, 8 and 11 it holds the
	 * constructor's second argument.
	 */
	public final Object first;

	/**
	 * Second captured value; for kinds 5, 7, 8 and 11 it holds the constructor's first argument.
	 */
	public final Object second;

	/**
	 * Selector from 0 to 14 set by each constructor; methods branch on it, and any value a switch
	 * does not list falls to that switch's default branch.
	 */
	public final int kind;

	public CallbackAdapter(
			IdentityTracker first
	) {
		this.kind = 0;
		// Membership in this set compares by reference (==), not equals(), so two equal but
		// distinct objects are kept as separate entries.
		this.first = Collections.newSetFromMap(new IdentityHashMap());
		this.second = first;
	}

	public CallbackAdapter(
			ListCallback second,
			List first
	) {
		this.kind = 1;
		this.first = first;
		this.second = second;
	}

	public CallbackAdapter(
			int first,
			int second,
			ColorSpace third
	) {
		this.kind = 2;
		// A -1 in either dimension means no pair is stored: (640, 480) gives Pair(640, 480), while
		// (-1, 480) gives null.
		this.first =
				(first == -1 || second == -1)
						? null
						: Pair.create(first, second);
		this.second = third;
	}

	public CallbackAdapter(
			String first,
			UrlLoadCallback second
	) {
		this.kind = 3;
		this.first = first;
		this.second = second;
	}

	public CallbackAdapter(
			Context first,
			String second
	) {
		this.kind = 4;
		this.first = first;
		this.second = second;
	}

	public CallbackAdapter(
			zzt first,
			zzcez second
	) {
		this.kind = 5;
		// Stored crosswise: the signal generator goes to second and the callback to first,
		// matching the casts in zzb and zza(Throwable).
		this.second = first;
		this.first = second;
	}

	public CallbackAdapter(
			zzn first,
			String second
	) {
		this.kind = 6;
		this.first = first;
		this.second = second;
	}

	public CallbackAdapter(
			f0_2 first,
			zzuz second
	) {
		this.kind = 7;
		this.second = first;
		this.first = second;
	}

	public CallbackAdapter(
			o3_2 first,
			zzuz second
	) {
		this.kind = 8;
		this.second = first;
		this.first = second;
	}

	public CallbackAdapter(
			GeofencingRequest first,
			PendingIntent second
	) {
		this.kind = 9;
		this.first = first;
		this.second = second;
	}

	public CallbackAdapter(
			FusedLocationProviderClient first,
			LocationCallback second
	) {
		this.kind = 10;
		this.first = first;
		this.second = second;
	}

	public CallbackAdapter(
			AppMeasurementDynamiteService first,
			zzci second
	) {
		this.kind = 11;
		this.second = first;
		this.first = second;
	}

	public CallbackAdapter(
			Provider first,
			Provider second
	) {
		// Kind 12: get() reads a Context from first, which must therefore also implement
		// ContextProvider.
		this.kind = 12;
		this.first = first;
		this.second = second;
	}

	public CallbackAdapter(
			SessionManager first,
			Bundle second
	) {
		this.kind = 13;
		this.first = first;
		this.second = second;
	}

	public CallbackAdapter(
			DependencyBinding first,
			ModuleBinding second
	) {
		this.kind = 14;
		this.first = first;
		this.second = second;
	}

	@Override
	public void accept(Object client, Object source) throws RemoteException {
		// Kind 6 starts an SMS-related request on the connected client; every other kind is
		// handled as kind 9 and registers geofences.
		switch (this.kind) {
			case 6: {
				String second = (String) this.second;
				BaseGmsClient gmsClient = (zzv) client;
				TaskCompletionSource completionSource = (TaskCompletionSource) source;
				// The task source is wrapped so the service's reply completes the Task returned to
				// the caller.
				TaskResultCallback resultCallback = new TaskResultCallback(completionSource);
				((zzj) gmsClient.zzq()).zza(second, resultCallback);
				break;
			}
			default: {
				GeofencingRequest request = (GeofencingRequest) this.first;
				PendingIntent pendingIntent = (PendingIntent) this.second;
				zzaz locationClient = (zzaz) client;
				TaskCompletionSource completionSource = (TaskCompletionSource) source;
				// The geofencing request and pending intent captured at construction go to the
				// location client, and GeofenceStatusCallback completes the task from the result
				// status.
				locationClient.zzv(request, pendingIntent, new GeofenceStatusCallback(completionSource));
			}
		}
	}

	@Override
	public Object get() {
		switch (this.kind) {
			case 12: {
				// Builds the asset pack component lazily from the two wrapped providers each time
				// get() is called.
				Context context = ((ContextProvider) this.first).getContext();
				Object component = ((Provider) this.second).get();
				return new com.google.android.play.core.assetpacks.b_2(
						context,
						(AssetPackComponent) component
				);
			}
			default: {
				// Kind 13 and any other unlisted kind land here; the returned Object is a Boolean.
				SessionManager manager = (SessionManager) this.first;
				Bundle bundle = (Bundle) this.second;
				// Applies a session update from the bundle; FALSE when the bundle carries no session id.
				{
					// getInt yields 0 when the key is absent, so a missing id and an explicit 0
					// are both rejected.
					int userSessionId = bundle.getInt("session_id");
					if (userSessionId == 0) {
						return false;
					}
					// A known session is updated in place; an unknown one is built from scratch
					// below.
					if (manager.sessions.containsKey(userSessionId)) {
						SessionEntry entry = manager.getSession(userSessionId);
						PackInfo info = entry.pack;
						int status = bundle.getInt(BundleKeys.forPack("status", info.name));
						// For a stale update the new status is not stored; the stored status alone
						// picks the follow-up: 4, 5 and 6 each trigger a different service call,
						// and any other value just returns true.
						if (StatusCompat.isStaleUpdate(info.status, status)) {
							SessionManager.logger.log("Found stale update for session %s with status %d.", userSessionId, info.status);
							String packName = info.name;
							int storedStatus = info.status;
							if (storedStatus == 4) {
								manager.serviceProvider.get().notifyPack(userSessionId, packName);
								return true;
							} else if (storedStatus == 5) {
								manager.serviceProvider.get().zzi(userSessionId);
								return true;
							} else if (storedStatus == 6) {
								manager.serviceProvider.get().zze(Arrays.asList(packName));
								return true;
							} else {
								return true;
							}
						}
						// The status is stored before the final-status check so the finishing
						// runnable and listener see the new value.
						info.status = status;
						if (StatusCompat.isFinalStatus(info.status)) {
							// A final status hands the session to a SessionRunnable and notifies
							// the listener by pack name, skipping the chunk scan.
							manager.execute(new SessionRunnable(manager, userSessionId, 0));
							manager.packListener.onPackFinished(info.name);
							return true;
						}
						// Marks chunks whose intents carry data.
						for (SliceInfo slice : info.slices) {
							List<Intent> intents = bundle.getParcelableArrayList(BundleKeys.forSlice("chunk_intents", info.name, slice.id));
							if (intents != null) {
								for (int i = 0; i < intents.size(); i++) {
									// Intent index i is matched to chunk index i of the same
									// slice, and chunks are only ever switched to available, never
									// back.
									if (intents.get(i) != null && intents.get(i).getData() != null) {
										slice.chunks.get(i).available = true;
									}
								}
							}
						}
						return true;
					}
					// From here the bundle describes a session not yet tracked, and all per-pack
					// keys are derived from this pack name.
					String packName = SessionManager.getPackName(bundle);
					long packVersion = bundle.getLong(BundleKeys.forPack("pack_version", packName));
					String packVersionTag =
							bundle.getString(BundleKeys.forPack("pack_version_tag", packName), "");
					int status = bundle.getInt(BundleKeys.forPack("status", packName));
					long totalBytesToDownload =
							bundle.getLong(BundleKeys.forPack("total_bytes_to_download", packName));
					List<String> sliceIds = bundle.getStringArrayList(BundleKeys.forPack("slice_ids", packName));
					List<SliceInfo> slices = new ArrayList<>();
					// A missing slice list yields a pack with no slices rather than failing.
					for (String sliceId : sliceIds == null ? Collections.<String>emptyList() : sliceIds) {
						List<Intent> parcelableChunkIntents =
								bundle.getParcelableArrayList(BundleKeys.forSlice("chunk_intents", packName, sliceId));
						List<ChunkInfo> chunkIntents = new ArrayList<>();
						for (Intent it :
								parcelableChunkIntents == null ? Collections.<Intent>emptyList() : parcelableChunkIntents) {
							// A chunk counts as available when its intent slot is non-null; e.g.
							// intents [a, null] give chunks [true, false].
							chunkIntents.add(new ChunkInfo(it != null));
						}
						String uncompressedHash = bundle.getString(BundleKeys.forSlice("uncompressed_hash_sha256", packName, sliceId));
						long uncompressedSize = bundle.getLong(BundleKeys.forSlice("uncompressed_size", packName, sliceId));
						int patchFormat = bundle.getInt(BundleKeys.forSlice("patch_format", packName, sliceId), 0);
						// When patch_format is nonzero, compression format is forced to 0;
						// otherwise compression_format is read (default 0) and patch format is 0.
						SliceInfo slice =
								patchFormat != 0
										? new SliceInfo(sliceId, uncompressedHash, uncompressedSize, chunkIntents, 0, patchFormat)
										: new SliceInfo(sliceId, uncompressedHash, uncompressedSize, chunkIntents,
										bundle.getInt(BundleKeys.forSlice("compression_format", packName, sliceId), 0), 0);
						slices.add(slice);
					}
					PackInfo pack = new PackInfo(packName, packVersion, status, totalBytesToDownload,
							slices, packVersionTag);
					SessionEntry session =
							new SessionEntry(userSessionId, bundle.getInt("app_version_code"), pack);
					// Replaces any entry under the same id; app_version_code defaults to 0 when
					// absent.
					manager.sessions.put(userSessionId, session);
					return true;
				}
			}
		}
	}

	@Override
	public void interceptEvent(String origin, String name, Bundle params, long timestamp) {
		// Kind 11: the event is forwarded to the remote interceptor; a RemoteException is logged,
		// not rethrown.
		try {
			((zzci) this.first).zze(origin, name, params, timestamp);
		} catch (RemoteException e) {
			// Logging is skipped when the service has no initialized zza instance.
			zzfv zzfv = ((AppMeasurementDynamiteService) this.second).zza;
			if (zzfv != null) {
				zzfv.zzay().zzk().zzb("Event interceptor threw exception", e);
			}
		}
	}

	/**
	 * Kind 10: cancelling the token unregisters the captured location callback; kind is not
	 * checked.
	 */
	@Override
	public void onCanceled() {
		((FusedLocationProviderClient) this.first)
				.removeLocationUpdates((LocationCallback) this.second);
	}

	@Override
	public void zza(String value) {
		switch (this.kind) {
			case 4: {
				// Kind 4 passes the captured Context and string together with the received value
				// to zzr.zzN.
				zzs.zzc();
				zzr.zzN((Context) this.first, (String) this.second, value);
				break;
			}
			case 7: {
				((zzuz) this.first).zza(value);
				break;
			}
			default: {
				((zzuz) this.first).zza(value);
			}
		}
	}

	@Override
	public void zzb(Object result) {
		switch (this.kind) {
			case 5: {
				zzaf queryInfo = (zzaf) result;
				zzt signalGenerator = (zzt) this.second;
				zzcez callback = (zzcez) this.first;
				// The zzfo flag gates the whole path; when off, the callback only receives the
				// disabled message and no sgs/sgf event is recorded.
				boolean enabled = zzbel.zzc().zzb(zzbjb.zzfo).booleanValue();
				String disabledMessage = "QueryInfo generation has been disabled.";
				if (!enabled) {
					try {
						callback.zzb(disabledMessage);
					} catch (RemoteException e) {
						String error = String.valueOf(e);
						String logMessage =
								new StringBuilder(disabledMessage.length() + error.length()).append(disabledMessage).append(error).toString();
						zzcgg.zzf(logMessage);
					}
					break;
				}
				try {
					// A null result still reports success with null values and records rid "-1".
					if (queryInfo == null) {
						callback.zzc(null, null, null);
						zzt.zzp(signalGenerator, "sgs", "rid", "-1");
					} else {
						JSONObject requestJson;
						// The request string must parse as JSON and contain a non-empty
						// request_id; each failure sends an error to the callback, records an sgf
						// event with its own reason, and returns.
						try {
							requestJson = new JSONObject(queryInfo.zzb);
						} catch (JSONException e) {
							zzcgg.zzi("Failed to create JSON object from the request string.");
							String errorMessage = String.valueOf(e);
							callback.zzb(
									new StringBuilder(33 + errorMessage.length()).append("Internal error for request JSON: ").append(errorMessage).toString()
							);
							zzt.zzp(signalGenerator, "sgf", "sgf_reason", "request_invalid");
							return;
						}
						String requestId = requestJson.optString("request_id", "");
						if (TextUtils.isEmpty(requestId)) {
							zzcgg.zzi("The request ID is empty in request JSON.");
							callback.zzb("Internal error: request ID is empty in request JSON.");
							zzt.zzp(signalGenerator, "sgf", "sgf_reason", "rid_missing");
							return;
						}
						// When flag zzfh is on, the request string is also stored under its
						// request ID before the callback is answered.
						if (zzbel.zzc().zzb(zzbjb.zzfh).booleanValue()) {
							zzt.zzq(signalGenerator).zza(requestId, queryInfo.zzb);
						}
						callback.zzc(queryInfo.zza, queryInfo.zzb, queryInfo.zzc);
						zzt.zzp(signalGenerator, "sgs", "rid", requestId);
					}
				} catch (RemoteException e) {
					zzcgg.zzg("", e);
				}
				break;
			}
			case 7: {
				zzxz response = (zzxz) result;
				// A non-empty zzf value turns the response into a Status 17025 failure carrying a
				// PhoneAuthCredential built from zzd and zzf, instead of a token.
				boolean empty = TextUtils.isEmpty(response.zzf());
				if (!empty) {
					Status status = new Status(17025);
					((zztl) ((f0_2) this.second).g).zzg(
							status,
							PhoneAuthCredential.zzd(response.zzd(), response.zzf())
					);
					break;
				}
				// Otherwise a Bearer token is built from the response and the sign-in continues
				// with provider "phone", passing first as the callback for the next step.
				zzwq token = new zzwq(response.zze(),
						response.zzc(),
						Long.valueOf(response.zzb()),
						"Bearer");
				zzpt.zzb(
						(zzpt) ((f0_2) this.second).h,
						token,
						null,
						"phone",
						response.zzg(),
						null,
						(zztl) ((f0_2) this.second).g,
						(zzuz) this.first
				);
				break;
			}
			default: {
				((o3_2) this.second).f.zzd();
			}
		}
	}

	@Override
	public void zza(zzhz error) {
		// Kind 3: a load failure is logged with the URL and the callback receives null.
		String url = (String) this.first;
		String errorText = error.toString();
		int urlLength = String.valueOf(url).length();
		int errorLength = String.valueOf(errorText).length();
		// The capacity 21 covers the 20 characters of "Failed to load URL: " plus the newline; it
		// only pre-sizes the builder.
		String logMessage = new StringBuilder(urlLength + 21 + errorLength).append("Failed to load URL: ").append(url).append("\n").append(errorText).toString();
		zzcgg.zzi(logMessage);
		((UrlLoadCallback) this.second).onResult(null);
	}

	@Override
	public void zza(Throwable throwable) {
		// Kind 5 failure path: the throwable is reported, an sgf event records its message, and
		// the callback gets an error string.
		String message = throwable.getMessage();
		zzs.zzg().zzg(throwable, "SignalGeneratorImpl.generateSignals");
		zzt.zzp((zzt) this.second, "sgf", "sgf_reason", message);
		try {
			zzcez zzcez = (zzcez) this.first;
			String valueOf = String.valueOf(message);
			// String.valueOf turns a null message into "null", so the bare "Internal error. " is
			// sent only when the message is empty.
			zzcez.zzb(valueOf.length() != 0 ? "Internal error. ".concat(valueOf) : new String("Internal error. "));
		} catch (RemoteException e) {
			zzcgg.zzg("", e);
		}
	}
}

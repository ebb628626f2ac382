/*
 * Stand-in for Plus of Google+ (play-services-plus), which no package registry serves. It has only
 * the members the app calls: API, SCOPE_PLUS_LOGIN and AccountApi.clearDefaultAccount.
 * Plus.API is a real Api of play-services-base for GoogleApiClient.Builder.addApi. GoogleApiClient
 * still checks for Google Play services first and reports a failed connection when they are
 * missing; when they are there, the stand-in's client connects at once, with no account and no
 * server behind it. clearDefaultAccount logs the sign-out, as the stand-in keeps no account.
 */
package com.google.android.gms.plus;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

public final class Plus {

	private static final String TAG = "Plus";

	private static final Api.zzc<PlusClient> CLIENT_KEY = new Api.zzc<PlusClient>();

	private static final Api.zza<PlusClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
			new Api.zza<PlusClient, Api.ApiOptions.NoOptions>() {
				@Override
				public PlusClient zza(Context context, Looper looper, zzf clientSettings,
						Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
						GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
					return new PlusClient(looper);
				}
			};

	public static final Api<Api.ApiOptions.NoOptions> API =
			new Api<Api.ApiOptions.NoOptions>("Plus.API", CLIENT_BUILDER, CLIENT_KEY);

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final Account AccountApi = new Account();

	public static final class Account {

		private Account() {
		}

		public void clearDefaultAccount(GoogleApiClient googleApiClient) {
			Log.v(TAG, "clearDefaultAccount");
		}
	}

	/**
	 * The client GoogleApiClient runs for Plus.API. It reports its connection on the client's
	 * looper, as GoogleApiClient expects.
	 */
	private static final class PlusClient implements Api.zzb {

		private final Handler handler;
		private boolean connected;

		PlusClient(Looper looper) {
			handler = new Handler(looper);
		}

		@Override
		public void zza(final GoogleApiClient.zza connectionCallbacks) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					connected = true;
					connectionCallbacks.zza(new ConnectionResult(ConnectionResult.SUCCESS));
				}
			});
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public void zza(zzp accountAccessor, Set<Scope> scopes) {
			// no remote service stands behind the stand-in
		}

		@Override
		public boolean zzmE() {
			return false;
		}

		@Override
		public boolean zznb() {
			return false;
		}

		@Override
		public Intent zznc() {
			return null;
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
			writer.append(prefix).append("Plus stand-in connected=").println(connected);
		}

		@Override
		public IBinder zzoT() {
			return null;
		}
	}
}

// Stand-in for com.facebook.Session of the Facebook Android SDK 3.x, which can't be had here.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A login session. There is one active session per process, kept across screens. Opening it logs in
 * the data file's "me" user (StandInData) and takes that user's token as the access token; no login
 * screen is shown. As in the SDK, the token of an opened session is cached (in SharedPreferences) and
 * a new Session finds it there (state CREATED_TOKEN_LOADED), which UiLifecycleHelper.onResume then
 * opens; closeAndClearTokenInformation closes the session and clears the cache. State changes reach
 * the registered callbacks later, on the main thread.
 */
public class Session {

	/** Called on the main thread after every state change. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String CACHE_NAME = "com.facebook.standin.TokenCache";
	private static final String CACHE_TOKEN = "token";

	private static Session activeSession;

	private final Context applicationContext;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private SessionState state;
	private String accessToken;

	public Session(Context context) {
		applicationContext = context.getApplicationContext();
		accessToken = cache().getString(CACHE_TOKEN, null);
		state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Makes session the active one. The callbacks registered on the session it replaces move to it,
	 * as a UiLifecycleHelper follows the active session in the SDK.
	 */
	public static synchronized void setActiveSession(Session session) {
		if (activeSession != null && session != null && activeSession != session) {
			synchronized (activeSession) {
				for (StatusCallback callback : activeSession.callbacks) {
					session.addCallback(callback);
				}
			}
		}
		activeSession = session;
	}

	/** The access token while the session is open or holds a cached one; null otherwise. */
	public synchronized String getAccessToken() {
		return accessToken;
	}

	/** Closes the session (state CLOSED, reported to the callbacks) and forgets the cached token. */
	public void closeAndClearTokenInformation() {
		cache().edit().remove(CACHE_TOKEN).commit();
		synchronized (this) {
			if (state.isClosed()) {
				accessToken = null;
				return;
			}
			accessToken = null;
			state = SessionState.CLOSED;
		}
		report(SessionState.CLOSED, null);
	}

	/**
	 * Logs in, standing in for the SDK's openForRead and its login activity (LoginButton and
	 * UiLifecycleHelper call it): with the cached token when there is one, otherwise with the data
	 * file's "me" token. A data file that can't be read fails the login (CLOSED_LOGIN_FAILED with the
	 * exception). Opening an open session does nothing; a closed one can't be opened again.
	 */
	public void open() {
		Exception failure = null;
		SessionState newState;
		synchronized (this) {
			if (state.isClosed()) {
				throw new UnsupportedOperationException("Cannot open a closed session");
			}
			if (state.isOpened()) {
				return;
			}
			try {
				if (accessToken == null) {
					accessToken = StandInData.meToken();
				}
				cache().edit().putString(CACHE_TOKEN, accessToken).commit();
				state = SessionState.OPENED;
			} catch (Exception e) {
				failure = e;
				accessToken = null;
				state = SessionState.CLOSED_LOGIN_FAILED;
			}
			newState = state;
		}
		report(newState, failure);
	}

	synchronized SessionState getState() {
		return state;
	}

	public synchronized boolean isOpened() {
		return state.isOpened();
	}

	public synchronized boolean isClosed() {
		return state.isClosed();
	}

	/** True when this session was made by the application of context. */
	boolean belongsTo(Context context) {
		return applicationContext == context.getApplicationContext();
	}

	synchronized void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	synchronized void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Posts the change to each callback; one removed in the meantime is not called. */
	private void report(final SessionState newState, final Exception exception) {
		List<StatusCallback> targets;
		synchronized (this) {
			targets = new ArrayList<StatusCallback>(callbacks);
		}
		for (final StatusCallback callback : targets) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					boolean registered;
					synchronized (Session.this) {
						registered = callbacks.contains(callback);
					}
					if (registered) {
						callback.call(Session.this, newState, exception);
					}
				}
			});
		}
	}

	private SharedPreferences cache() {
		return applicationContext.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
	}
}

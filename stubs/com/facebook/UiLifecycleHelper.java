// Stand-in for com.facebook.UiLifecycleHelper of the Facebook Android SDK 3.x, which can't be had here.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ties the active Session to a screen's lifecycle. onCreate makes sure there is an active session
 * (a new one, which finds a cached token if an earlier login left one, replaces a missing or closed
 * session or one made by another application); onResume registers the callback and opens a session
 * whose token came from the cache, so a returning user is reported OPENED without a tap; onPause
 * unregisters the callback. A session that is already open is not reported again.
 */
public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		activeSession();
	}

	public void onResume() {
		Session session = activeSession();
		if (callback != null) {
			session.addCallback(callback);
		}
		if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			session.open();
		}
	}

	/** The stand-in logs in without a login activity, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null && callback != null) {
			session.removeCallback(callback);
		}
	}

	public void onDestroy() {
	}

	/** The session lives on in the process, so there is nothing to save. */
	public void onSaveInstanceState(Bundle outState) {
	}

	private Session activeSession() {
		synchronized (Session.class) {
			Session session = Session.getActiveSession();
			if (session == null || session.isClosed() || !session.belongsTo(activity)) {
				session = new Session(activity);
				Session.setActiveSession(session);
			}
			return session;
		}
	}
}

// Stand-in for com.flurry.android.FlurryAgent (Flurry analytics), which can't be had here.
package com.flurry.android;

import android.content.Context;

/** Starts and ends analytics sessions; it only counts the open ones and sends nothing. */
public final class FlurryAgent {

	private static int openSessions;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}
}

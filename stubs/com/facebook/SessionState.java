// Stand-in for com.facebook.SessionState of the Facebook Android SDK 3.x, which can't be had here.
package com.facebook;

/**
 * The states a stand-in Session goes through: created (perhaps with a token loaded from the cache),
 * opened, and closed (after a logout or a failed login).
 */
public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED || this == CLOSED_LOGIN_FAILED;
	}
}

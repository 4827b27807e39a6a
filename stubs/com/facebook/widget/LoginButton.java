// Stand-in for com.facebook.widget.LoginButton of the Facebook Android SDK 3.x, which can't be had here.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The Facebook login button. A tap opens the active session (a new one if there is none or it is
 * closed) as the data file's "me" user, which the callbacks registered on the session (those of the
 * screen's UiLifecycleHelper) then hear about as OPENED. A tap while the session is open logs out, as
 * the SDK's button does: the session closes and its cached token is cleared. The fragment and the
 * read permissions are kept as the SDK keeps them; the stand-in logs in without a login activity and
 * grants what the data file holds, so neither changes the outcome.
 */
public class LoginButton extends Button {

	private Fragment fragment;
	private List<String> readPermissions = new ArrayList<String>();

	public LoginButton(Context context) {
		super(context);
		listen();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		listen();
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listen();
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	private void listen() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.closeAndClearTokenInformation();
					return;
				}
				if (session == null || session.isClosed()) {
					session = new Session(getContext());
					Session.setActiveSession(session);
				}
				session.open();
			}
		});
	}
}

package com.dalbetra.isay.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetra.isay.MainActivity;
import com.dalbetra.isay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part for the app under Robolectric: starts the screens the app asks for, lets
 * the main thread run until the app is idle, and reads what a screen shows.
 */
public final class Host {
	private Host() {
	}

	/** Lets the media player open the app's tracks, as a device would. */
	public static void allowMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	public static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalbetra.isay");
	}

	/** Creates, starts and resumes the activity the intent names, then lets it settle. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The intent of the next screen the app has started, or null. */
	public static Intent nextStarted() {
		settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the next screen the app has started; fails when there is none. */
	public static Activity openNext() {
		Intent next = nextStarted();
		if (next == null)
			throw new AssertionError("no screen was started");
		return open(next);
	}

	/** The user logs in as StartApp does: the login screen's Facebook button, then the game list it opens. */
	public static Activity logIn() {
		click(open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)), R.id.authButton);
		return openNext();
	}

	public static void click(Activity screen, int viewID) {
		screen.findViewById(viewID).performClick();
		settle();
	}

	/**
	 * Runs the main thread until no server call is under way and what the current screens show has
	 * stopped changing.
	 */
	public static void settle() {
		ThreadPoolExecutor serverCalls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		String before = null;
		int quiet = 0;
		long end = System.currentTimeMillis() + 15000;
		while (quiet < 8 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			String now = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime() + latestDialogText();
			boolean busy = serverCalls.getActiveCount() > 0 || !serverCalls.getQueue().isEmpty();
			quiet = now.equals(before) && !busy ? quiet + 1 : 0;
			before = now;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts a screen shows, in the order of its views. */
	public static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The first shown view under view whose text is text, or null. */
	public static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Whether a loading dialog still shows. */
	public static boolean loadingShows() {
		String loading = RuntimeEnvironment.getApplication().getString(R.string.MSG_LOADING_CONTENT);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog instanceof AlertDialog && loading.contentEquals(shadowOf((AlertDialog) dialog).getMessage()))
				return true;
		return false;
	}

	/** Title and message of the dialog on top, or "" when none shows. */
	public static String latestDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return "";
		if (dialog instanceof AlertDialog)
			return shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage();
		return dialog.toString();
	}
}

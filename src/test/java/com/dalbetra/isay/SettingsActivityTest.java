/*
 * Each test logs Ann in, opens settings from the fifth child of the game list's nav bar, and
 * checks one part of it. The tests cover the profile stats shown, the two toggles that write to
 * the app's preference file, the music player, and logging out. The GameServer is started before
 * each test and stopped after it.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.GameListSteps.app;
import static com.dalbetra.isay.GameListSteps.logIn;
import static com.dalbetra.isay.GameListSteps.settle;
import static com.dalbetra.isay.GameListSteps.view;
import static com.dalbetra.isay.GameListSteps.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.BGMusicPlayer;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.testing.Host;
import com.facebook.Session;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private GameServer server;
	/**
	 * The settings screen each test works on, opened in openSettings.
	 */
	private Activity settings;

	@Before
	public void openSettings() throws Exception {
		server = GameListSteps.start();
		Host.allowMedia();
		Activity list = logIn();
		// The settings button at the right of the game list's bar.
		((ViewGroup) list.findViewById(R.id.navLayout)).getChildAt(4).performClick();
		settings = Host.openNext();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static SharedPreferences prefs() {
		// The preference file name is taken from ApplicationData, so the test reads the same file
		// the screen writes.
		return app().getSharedPreferences(ApplicationData.userPrefFileName, Context.MODE_PRIVATE);
	}

	@Test
	public void theStatsComeFromTheProfile() {
		List<String> texts = Host.texts(settings);
		// These are the texts of a new profile that has no games played yet.
		for (String shown : new String[] {"60,000", "Your coins", "0 / 0", "0% won", "Share bonus", "iSay record: 0", "Log Out"})
			assertTrue(shown + " in " + texts, texts.contains(shown));
		assertEquals(1, views(settings.findViewById(R.id.top_cell1_avatar_wrap), FBImageFetcher.class).size());
	}

	@Test
	public void theMusicToggleStopsAndStartsTheMusic() {
		BGMusicPlayer music = ApplicationData.bgMusicPlayer(app());
		assertTrue(music.isPlaying());
		// Toggles are found in view-tree order: the first is the music toggle, the second the
		// notification sound.
		ToggleButton toggle = views(settings.getWindow().getDecorView(), ToggleButton.class).get(0);
		toggle.performClick();
		// The default is the opposite of the expected value, so a missing key fails the check.
		assertFalse(prefs().getBoolean("GameMusic", true));
		assertFalse(music.isPlaying());
		toggle.performClick();
		assertTrue(prefs().getBoolean("GameMusic", false));
		assertTrue(music.isPlaying());
	}

	@Test
	public void theNotificationSoundToggleFlipsItsPreference() {
		ToggleButton toggle = views(settings.getWindow().getDecorView(), ToggleButton.class).get(1);
		toggle.performClick();
		assertFalse(prefs().getBoolean("GameNotifySound", true));
		toggle.performClick();
		assertTrue(prefs().getBoolean("GameNotifySound", false));
	}

	@Test
	public void logoutClosesTheSessionAndOpensTheLoginScreen() {
		view(settings, Button.class, "Log Out").performClick();
		settle();
		// Logging out closes the active Facebook session.
		assertTrue(Session.getActiveSession().isClosed());
		assertTrue(settings.isFinishing());
		Activity login = Host.openNext();
		assertEquals(MainActivity.class, login.getClass());
		// On failure, the assertion message shows the login screen's texts.
		assertTrue(Host.texts(login).toString(), login.findViewById(R.id.authButton).isShown());
	}
}

/*
 * Walks the app from launch to the game list under Robolectric: the intro video, the first-run
 * tutorial, the Facebook login screen and the game list it opens. Each test starts a fresh game
 * server and stops it afterwards. Screens are opened through Host, which runs the main looper and
 * waits for server calls, so results can be read right after a click. Login results are checked in
 * the app's static UserProfile and ApplicationData.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.testing.StandIn.ANN;
import static com.dalbetra.isay.testing.StandIn.BOB;
import static com.dalbetra.isay.testing.StandIn.CAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;
import com.facebook.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Started before and stopped after each test, so each test gets a fresh server and Facebook
	 * data.
	 */
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = StandIn.start();
		Host.allowMedia();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches the app as its launcher icon does and lets the intro video end. */
	private Activity afterIntro() {
		Activity start = Host.open(Host.launcherIntent());
		// Calling the video's completion listener ends the intro, as the video reaching its end
		// would.
		shadowOf((VideoView) start.findViewById(R.id.o7zVideo)).getOnCompletionListener().onCompletion(null);
		return Host.openNext();
	}

	@Test
	public void aFirstRunOpensTheTutorialAndALaterRunTheLogin() {
		Activity tutorial = afterIntro();
		assertTrue(tutorial instanceof TutorialActivity);
		// The number of tutorial pages is not fixed here, so the test taps until the tutorial
		// finishes.
		while (!tutorial.isFinishing())
			Host.click(tutorial, R.id.tutButton);
		assertTrue(Host.openNext() instanceof MainActivity);

		// A second launch skips the tutorial, so having seen it must outlast the first run.
		assertTrue(afterIntro() instanceof MainActivity);
	}

	@Test
	public void theLoginFillsTheProfileAndListsTheUsersGames() {
		// Bob, logged in with his own token, creates a game with Ann and Cat before Ann logs in.
		MobileGameTokenResponseXMLObject bob = StandIn.login(RuntimeEnvironment.getApplication(), "tok-bob");
		XMLReqManager create = new XMLReqManager(RuntimeEnvironment.getApplication());
		create.CreateiSayGameWithFriends(bob.myGameUserID, bob.myGameToken, Arrays.asList(ANN, CAT));
		// The create reply's data is the new game's ID, to be matched against Ann's list.
		long gameID = (Long) StandIn.send(create).data;

		Activity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Host.click(login, R.id.authButton);
		Activity list = Host.openNext();

		assertTrue(list instanceof GameListActivity);
		assertTrue(login.isFinishing());
		assertEquals(ANN, UserProfile.myFBID);
		assertEquals(GameServer.START_COINS, UserProfile.CoinsOnHand);
		assertEquals("Ann", UserProfile.myFBName);
		assertEquals(1, ApplicationData.gameList.size());
		assertEquals(gameID, ApplicationData.gameList.get(0).gameID);
		// The game's creator, Bob, is expected first in its player list.
		assertEquals(BOB, ApplicationData.gameList.get(0).gamePlayers.get(0).playerFBID);
		assertTrue(((LinearLayout) list.findViewById(R.id.gameListWrapper)).getChildCount() > 0);
	}

	@Test
	public void onTheLoginScreenWithASessionOpenATapLogsOutAndTheNextLogsIn() {
		Session session = new Session(RuntimeEnvironment.getApplication());
		Session.setActiveSession(session);
		// An open active session makes the first tap a logout.
		session.open();	// as an earlier login leaves it

		Activity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Host.click(login, R.id.authButton);
		assertTrue(session.isClosed());
		// The logout tap must not start any screen; only the second tap opens the game list.
		assertNull(Host.nextStarted());
		Host.click(login, R.id.authButton);
		assertTrue(Host.openNext() instanceof GameListActivity);
	}

	/** Whether the dialog on top was opened by that screen (screens of earlier tests live on). */
	private static boolean latestDialogOf(Activity screen) {
		// A dialog's context may be a wrapper around the activity, so the getBaseContext chain is
		// followed until it stops being a ContextWrapper; no dialog gives false.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (Context context = dialog == null ? null : dialog.getContext(); context instanceof ContextWrapper;
				context = ((ContextWrapper) context).getBaseContext())
			if (context == screen)
				return true;
		return false;
	}

	@Test
	public void aLoginScreenClosedBeforeTheServerAnswersGoesNowhere() {
		// Built directly rather than through Host.open, so the main looper is not run to idle and
		// the login's steps can be stepped one task at a time.
		ActivityController<MainActivity> login = Robolectric.buildActivity(MainActivity.class).setup();
		login.get().findViewById(R.id.authButton).performClick();
		// The session opens and the screen's token request goes out with its loading dialog; the
		// screen closes before the answer.
		for (int task = 0; !latestDialogOf(login.get()); task++) {
			// Gives up after 1000 tasks if the loading dialog never appears.
			assertTrue(task < 1000);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The screen is torn down while its request is still out.
		login.pause().stop().destroy();
		// Lets the server's answer arrive after the screen has gone.
		Host.settle();
		assertNull(Host.nextStarted());
	}

	@Test
	public void aLoginTheServerRefusesShowsTheFailureAndStaysOnTheLoginScreen() throws Exception {
		// Facebook knows Eve, the game server does not.
		File eve = File.createTempFile("facebook", ".json");
		eve.deleteOnExit();
		// Only Eve is in this data, with token tok-eve.
		Files.writeString(eve.toPath(), "{\"me\": 1005, \"users\": {\"1005\": {\"name\": \"Eve Hart\", \"first_name\": \"Eve\", \"token\": \"tok-eve\", \"friends\": []}}}");
		// Overrides the path StandIn.start set, so the login reads Eve's data instead of Ann's.
		System.setProperty("isay.facebook.data", eve.getPath());

		Activity login = Host.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Host.click(login, R.id.authButton);

		assertNull(Host.nextStarted());
		// A refused login leaves the login screen open and starts nothing.
		assertFalse(login.isFinishing());
		assertEquals(login.getString(R.string.MSG_ERROR_TITLE) + ": " + login.getString(R.string.MSG_ERROR_CONTENT), Host.latestDialogText());
	}
}

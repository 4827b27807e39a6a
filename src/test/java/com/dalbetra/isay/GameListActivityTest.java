/*
 * Robolectric tests that drive the game list screen against a GameServer that is started before
 * each test and stopped after it. Each test sets up games through GameListSteps.createGame over
 * the request API, logs Ann in to land on the list, and taps a cell button or a nav-bar button. It
 * then checks the next started screen, the dialog text, the shared ApplicationData state, or the
 * game list the server itself returns. GameListSteps.click and settle wait out the loading dialog
 * after a tap, so the server's answer has been applied before anything is asserted.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.GameListSteps.app;
import static com.dalbetra.isay.GameListSteps.click;
import static com.dalbetra.isay.GameListSteps.createGame;
import static com.dalbetra.isay.GameListSteps.games;
import static com.dalbetra.isay.GameListSteps.logIn;
import static com.dalbetra.isay.GameListSteps.logInToList;
import static com.dalbetra.isay.GameListSteps.settle;
import static com.dalbetra.isay.GameListSteps.view;
import static com.dalbetra.isay.GameListSteps.views;
import static com.dalbetra.isay.testing.StandIn.ANN;
import static com.dalbetra.isay.testing.StandIn.BOB;
import static com.dalbetra.isay.testing.StandIn.CAT;
import static com.dalbetra.isay.testing.StandIn.DAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.GameModels.GameStatus;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.Wait;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {
	/**
	 * Each test gets its own server, set in start and stopped in stop.
	 */
	private GameServer server;

	@Before
	public void start() throws Exception {
		server = GameListSteps.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void playFetchesTheGameAndOpensTheStorytellersScreen() {
		// Ann creates this game herself, so the button under test opens the storyteller's screen
		// rather than a poke.
		long game = createGame("tok-ann", BOB, CAT);
		Activity list = logIn();
		click(list, R.id.gameListCellActBtn2);
		assertEquals(GameStoryActivity.class, Host.openNext().getClass());
		// The fetch stores the game in the static ApplicationData.gameState, which outlives the
		// list screen.
		assertEquals(game, ApplicationData.gameState.gameID);
		// The full-screen ad waits under the story screen.
		assertTrue(ViewStackHelper.hasNextViewInStack());
		// Once the story screen has opened, the list finishes itself.
		assertTrue(list.isFinishing());
	}

	@Test
	public void pokeTurnsToPokedAndTheServerRecordsIt() {
		// Bob creates the game, so on Ann's list the same second action button is a Poke.
		createGame("tok-bob", ANN, CAT);
		Activity list = logIn();
		// The new game waits for Bob, its storyteller.
		assertTrue(Host.texts(list).toString().contains("Waiting for Bob"));
		// The button is found before the click so that its new label and enabled state can be read
		// afterwards.
		Button poke = view(list, Button.class, "Poke");
		click(list, R.id.gameListCellActBtn2);
		assertEquals("Poked", poke.getText().toString());
		assertFalse(poke.isEnabled());
		// The app does not wait for the poke's answer.
		Wait.until(() -> !games("tok-ann").get(0).canPoke);
	}

	@Test
	public void leaveAsksThenCancelsTheGameAndRefreshesWithoutIt() {
		createGame("tok-bob", ANN, CAT);
		Activity list = logIn();
		click(list, R.id.gameListCellLeaveBtn);
		// The dialog text is joined from the title and the message, as "Title: message".
		assertEquals("Leave game?: This game is 1 decks in. If you leave, you give up its deck bonus of 10 coins. Leave anyway?",
				Host.latestDialogText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The settle waits for the cancel request and the list refresh that follows it.
		settle();
		// Bob's own list from the server shows the cancel, so the change reached the server and
		// was not only local.
		assertEquals(GameStatus.Canceled, games("tok-bob").get(0).gameState);
		// After the refresh Ann's list has no cell left, so no Leave button can be found.
		assertNull(list.findViewById(R.id.gameListCellLeaveBtn));
	}

	@Test
	public void theButtonsOpenChatCreateShopHelpAndSettings() {
		long game = createGame("tok-bob", ANN, CAT);
		Activity list = logIn();
		click(list, R.id.gameListCellActBtn1);
		Intent chat = Host.nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is keyed by the game ID. The default of 0 makes the check fail if the extra is
		// missing.
		assertEquals(game, chat.getLongExtra("chatID", 0));
		// The default of true makes the check fail if the extra is missing.
		assertFalse(chat.getBooleanExtra("isFromInGame", true));
		view(list, Button.class, "New Game").performClick();
		assertEquals(CreateGameActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		// The bar holds Shop, Help, the logo, the leaderboard and Settings.
		ViewGroup nav = list.findViewById(R.id.navLayout);
		// The array follows the bar's children by position. Index 2, the logo, is null and is
		// skipped, so reordering the bar breaks this loop.
		Class<?>[] opened = {ShopActivity.class, TutorialActivity.class, null, OutGameLeaderboardActivity.class, SettingsActivity.class};
		for (int i = 0; i < opened.length; i++) {
			if (opened[i] != null) {
				nav.getChildAt(i).performClick();
				assertEquals(opened[i].getName(), Host.nextStarted().getComponent().getClassName());
			}
		}
	}

	@Test
	public void theListRefreshesOnResumeAndOnAPush() {
		// The list is built from the intent that the login would start, rather than through logIn,
		// so the test keeps the controller and can drive the lifecycle itself.
		ActivityController<GameListActivity> list = Robolectric.buildActivity(GameListActivity.class, logInToList()).setup();
		settle();
		// cells subtracts one from the child count of view 100, so 0 means the container holds a
		// single child and no game rows.
		assertEquals(0, cells(list.get()));
		createGame("tok-bob", ANN, CAT);
		// A broadcast with the C2DM RECEIVE action and an alert extra is how the push reaches the
		// list here.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Bob made a game"));
		settle();
		assertEquals(1, cells(list.get()));
		// Ann looks at another screen and comes back.
		list.pause().stop();
		// This game is created while the list is stopped, so only the refresh on resume can show
		// it.
		createGame("tok-cat", ANN, DAN);
		list.restart().start().resume();
		settle();
		assertEquals(2, cells(list.get()));
	}

	@Test
	public void avatarsShowTheOpponentsFacebookPictures() {
		createGame("tok-bob", ANN, CAT);
		Activity list = logIn();
		List<FBImageFetcher> shown = views(list.findViewById(R.id.gameListCellAvatarsWrapper), FBImageFetcher.class);
		// Ann's cell shows one picture for each other player in the game, Bob and Cat.
		assertEquals(2, shown.size());
		// The pictures load in the background, so the test waits until both have a drawable.
		Wait.until(() -> shown.get(0).getDrawable() != null && shown.get(1).getDrawable() != null);
	}

	private static int cells(Activity list) {
		// Returns -1 when the activity has no view with id 100. Otherwise it returns the child
		// count less one, so a container with 3 children gives 2.
		return list.findViewById(100) == null ? -1 : ((ViewGroup) list.findViewById(100)).getChildCount() - 1;
	}
}

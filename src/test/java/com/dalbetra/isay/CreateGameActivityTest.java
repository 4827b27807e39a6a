/*
 * Tests Ann's create-game screen, opened from her game list: which friends it lists and in what
 * order, how taps select players up to the largest unlocked game size, what Create sends and
 * opens, and how a failed friends load ends. start uses GameListSteps to start the server, then
 * rewrites the Facebook data file named by the isay.facebook.data system property so that Ann has
 * two more friends, listed in shuffled order. Server-side setup such as earlier games has to
 * happen before openCreate, because the screen reads friends and limits when it opens. tap finds a
 * friend's row by its shown name and clicks it as a user would.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.GameListSteps.click;
import static com.dalbetra.isay.GameListSteps.createGame;
import static com.dalbetra.isay.GameListSteps.games;
import static com.dalbetra.isay.GameListSteps.logIn;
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.AppHelpers.FBImageFetcher;
import com.dalbetra.isay.GameModels.GameListingPlayer;
import com.dalbetra.isay.GameModels.InvolvedGameDetails;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CreateGameActivityTest {
	private GameServer server;
	private Activity create;
	private ListView friends;

	@Before
	public void start() throws Exception {
		server = GameListSteps.start();
		// Ann has two more friends, Eve and Fay, and Facebook lists her friends in no order.
		Files.writeString(Path.of(System.getProperty("isay.facebook.data")), StandIn.FACEBOOK_DATA
				.replace("[1002, 1003, 1004]", "[1006, 1004, 1002, 1005, 1003]")
				.replace("}}}", "}, \"1005\": {\"name\": \"Eve Hall\", \"token\": \"tok-eve\", \"friends\": [1001]},"
						+ " \"1006\": {\"name\": \"Fay Cole\", \"token\": \"tok-fay\", \"friends\": [1001]}}}"));
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Ann opens the create screen from her game list and waits for her friends. */
	private void openCreate() {
		Activity list = logIn();
		view(list, Button.class, "New Game").performClick();
		create = Host.openNext();
		// Friends load after the screen opens, so the test settles before it reads the list.
		settle();
		friends = create.findViewById(R.id.listView1);
		// Makes the ListView create its row views, so getChildAt and views can find the friend
		// names.
		shadowOf(friends).populateItems();
	}

	private List<String> shownFriends() {
		List<String> names = new ArrayList<String>();
		for (TextView name : views(friends, TextView.class))
			names.add(name.getText().toString());
		return names;
	}

	private View tap(String name) {
		// The shown names come from the row children in order, so the name's index is also its
		// child index and position.
		int row = shownFriends().indexOf(name);
		View cell = friends.getChildAt(row);
		// Goes through the list's item click handling with the row view, position and id, as a
		// real tap would.
		friends.performItemClick(cell, row, friends.getItemIdAtPosition(row));
		settle();
		return cell;
	}

	private int avatarsOnTop() {
		// Ann's own avatar is counted too, so three picked friends give four avatars.
		return views(create.findViewById(R.id.createSelectedPlayers), FBImageFetcher.class).size();
	}

	@Test
	public void friendsAreSortedByNameWithoutThoseAtTheSamePlayersLimit() {
		// Ann has made two games with Bob, as many as she may make with the same friend.
		createGame("tok-ann", BOB, CAT);
		createGame("tok-ann", BOB, DAN);
		openCreate();
		// Bob is left out because he is at the two-game limit, and the rest come sorted by name
		// though the file lists them shuffled.
		assertEquals(Arrays.asList("Cat Moss", "Dan Reed", "Eve Hall", "Fay Cole"), shownFriends());
		assertTrue(Host.texts(create).contains("Games for 3, 4 players. Up to 2 games with the same friends."));
	}

	@Test
	public void aTapSelectsAndDeselectsUpToTheLargestUnlockedGame() {
		openCreate();
		tap("Bob Stone");
		View cat = tap("Cat Moss");
		tap("Dan Reed");
		assertEquals(4, avatarsOnTop());
		// A fifth player would exceed the largest unlocked size of 4, so the tap is refused with a
		// dialog and the count stays at four.
		tap("Eve Hall");
		assertEquals("Check your players: You can start games for 4 players. Unlock more in the shop.", Host.latestDialogText());
		assertEquals(4, avatarsOnTop());
		tap("Cat Moss");
		// Tapping a selected friend again deselects them, and the row's background goes back to
		// transparent.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) cat.getBackground()).getColor());
		assertEquals(3, avatarsOnTop());
	}

	@Test
	public void createMakesTheGameAndOpensTheStorytellersScreen() {
		openCreate();
		tap("Cat Moss");
		tap("Dan Reed");
		click(create, R.id.createBtn);
		assertEquals(GameStoryActivity.class, Host.openNext().getClass());
		assertTrue(create.isFinishing());
		// The game is read from Cat's account, which shows that the server created it with her.
		InvolvedGameDetails game = games("tok-cat").get(0);
		// The app's shared game state has switched to the new game.
		assertEquals(game.gameID, ApplicationData.gameState.gameID);
		List<Long> players = new ArrayList<Long>();
		for (GameListingPlayer p : game.gamePlayers)
			players.add(p.playerFBID);
		// Ann comes first as the creator, then her picks in the order she tapped them.
		assertEquals(Arrays.asList(ANN, CAT, DAN), players);
	}

	@Test
	public void aPlayerCountThatIsNotUnlockedIsRefused() {
		openCreate();
		// Ann and Bob alone make a two-player game, which is not among the unlocked sizes 3 and 4.
		tap("Bob Stone");
		click(create, R.id.createBtn);
		assertEquals("Check your players: You can start games for 3,4 players. Unlock more in the shop.", Host.latestDialogText());
		// No screen opened and Bob has no game on the server, so the refused Create sent no
		// request.
		assertNull(Host.nextStarted());
		assertTrue(games("tok-bob").isEmpty());
	}

	@Test
	public void friendsFacebookWontGiveOrThatLackANameEndTheLoadingWithAFailure() throws Exception {
		Path data = Path.of(System.getProperty("isay.facebook.data"));
		String given = Files.readString(data);
		Activity list = logIn();
		String failed = list.getString(R.string.MSG_ERROR_TITLE) + ": " + list.getString(R.string.MSG_ERROR_CONTENT);
		// Two failures: a changed token for Ann, which Facebook refuses, and Eve's entry with its
		// name removed.
		for (String changed : new String[] {given.replace("tok-ann", "tok-ann-2"), given.replace("\"name\": \"Eve Hall\", ", "")}) {
			Files.writeString(data, changed);
			view(list, Button.class, "New Game").performClick();
			Host.openNext();
			settle();
			assertEquals(failed, Host.latestDialogText());
			// After the failure the loading indicator is gone as well as the error dialog shown.
			assertFalse(Host.loadingShows());
		}
	}
}

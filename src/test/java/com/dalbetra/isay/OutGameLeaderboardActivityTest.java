/*
 * Plays a one-round game through direct requests, then logs Ann in through the app and opens the
 * leaderboard from the fourth child of the nav bar. It waits for the loading dialog to close,
 * reads four text views from each cell of the players list, and compares them with the expected
 * rows. The coins column is checked against totalCoinEarned from a fresh login for each player, so
 * the screen must show the server's figures.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.testing.StandIn.ANN;
import static com.dalbetra.isay.testing.StandIn.CAT;
import static com.dalbetra.isay.testing.StandIn.login;
import static com.dalbetra.isay.testing.StandIn.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;
import com.dalbetra.isay.testing.Wait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Ann opens the friends leaderboard from the game list's nav bar after a one-round game with Bob and Cat. */
@RunWith(RobolectricTestRunner.class)
public class OutGameLeaderboardActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void start() throws Exception {
		server = StandIn.start();
		Host.allowMedia();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void listsEachFriendsRankGamesWinsAndCoins() {
		playOneRoundGame();
		// Dan has an account but no game yet; he ties with Cat on coins.
		login(app, "tok-dan");

		Activity list = Host.logIn();
		((ViewGroup) list.findViewById(R.id.navLayout)).getChildAt(3).performClick();
		Activity board = Host.openNext();
		assertTrue(board instanceof OutGameLeaderboardActivity);
		// The rows are filled only after the server answers, which the loading dialog's closing
		// marks.
		Wait.until(() -> !Host.latestDialogText().startsWith("Loading"));

		// Ann won the single game (1 played, 1 won, 100%). Bob ranks 2, and Cat and Dan share rank
		// 3. Dan's coins show 0 because he never played.
		assertEquals(Arrays.asList("1 | 1 / 1 | W: 100% | " + earned("tok-ann"), "2 | 1 / 0 | W: 0% | " + earned("tok-bob"),
				"3 | 1 / 0 | W: 0% | " + earned("tok-cat"), "3 | 0 / 0 | W: 0% | 0"), rows(board));
	}

	/** Bob tells, Ann finds his card and Cat votes for Ann's: Ann wins the game, which ends after one round. */
	private void playOneRoundGame() {
		MobileGameTokenResponseXMLObject ann = login(app, "tok-ann"), bob = login(app, "tok-bob"), cat = login(app, "tok-cat");
		// With one round per game, the round below ends the game and decides the winner.
		server.setRoundsPerGame(1);
		// The name sent with each move is Bob's, since he creates the game and tells.
		UserProfile.myFBName = "Bob";
		XMLReqManager m = new XMLReqManager(app);
		m.CreateiSayGameWithFriends(bob.myGameUserID, bob.myGameToken, Arrays.asList(ANN, CAT));
		long game = (Long) send(m).data;
		// Both cards are read from the fresh hands before anyone plays.
		int bobCard = firstCard(bob, game), annCard = firstCard(ann, game);
		m = new XMLReqManager(app);
		m.iSayGameStorySubmit(bob.myGameUserID, bob.myGameToken, game, 1, "a quiet harbour");
		send(m);
		for (MobileGameTokenResponseXMLObject who : Arrays.asList(ann, cat)) {
			m = new XMLReqManager(app);
			m.iSayGameSelectSubmit(who.myGameUserID, who.myGameToken, game, 1, "");
			send(m);
		}
		m = new XMLReqManager(app);
		// Ann finds Bob's card, so Ann and Bob score 3 each. Cat's vote for Ann's card adds 1, so
		// Ann ends on 4, Bob on 3 and Cat on 0, and Ann wins.
		m.iSayGameVoteSubmit(ann.myGameUserID, ann.myGameToken, game, bobCard);
		send(m);
		m = new XMLReqManager(app);
		m.iSayGameVoteSubmit(cat.myGameUserID, cat.myGameToken, game, annCard);
		send(m);
	}

	private int firstCard(MobileGameTokenResponseXMLObject who, long game) {
		XMLReqManager m = new XMLReqManager(app);
		m.iSayGameStateGet(who.myGameUserID, who.myGameToken, game);
		return ((CurrentGameState) send(m).data).myCurrentCards.get(0);
	}

	private String earned(String token) {
		// A new login returns the player's current total coins earned.
		return String.valueOf(login(app, token).totalCoinEarned);
	}

	/** Each cell's rank, played / won, win percentage and coins, joined by " | ". */
	private static List<String> rows(Activity board) {
		// Each row holds the cell's rank, played / won, win percentage and coins texts, joined
		// with " | ", for example "2 | 1 / 0 | W: 0% | 3".
		List<String> rows = new ArrayList<String>();
		ViewGroup cells = board.findViewById(R.id.outgame_lb_players_list);
		for (int i = 0; i < cells.getChildCount(); i++) {
			List<String> texts = new ArrayList<String>();
			for (int id : new int[] {R.id.ougame_lb_cell_ribbon_rank, R.id.outgame_lb_cell_played_won,
					R.id.outgame_lb_cell_played_won_percent, R.id.outgame_lb_cell_coins})
				texts.add(((TextView) cells.getChildAt(i).findViewById(id)).getText().toString());
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}
}

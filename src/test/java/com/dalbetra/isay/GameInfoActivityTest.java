/*
 * Plays round 1 of Bob's game with Ann and Cat through server requests, with Bob telling with his
 * first card and Ann and Cat both voting for it, then opens Ann's chat from her game list. The
 * tests cover the chat's top bar and the game info screen. The info screen's round picker and its
 * Prev and Next buttons switch between the live round and round 1, whose result the app fetches
 * from the server into its database, and the see-result button opens it in RoundResolutionActivity
 * marked as coming from game info. tap clicks a view by its text, or its parent when the view has
 * no click listener.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.testing.StandIn.ANN;
import static com.dalbetra.isay.testing.StandIn.CAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/**
 * Bob made a game with Ann and Cat and told round 1; Ann and Cat found his card. Round 2 waits for
 * Ann's story. Ann opens the game's chat from the game list.
 */
@RunWith(RobolectricTestRunner.class)
public class GameInfoActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private GameServer server;
	private Activity chat;

	private XMLReqManager req() {
		return new XMLReqManager(context);
	}

	@Before
	public void playRoundOne() throws Exception {
		server = StandIn.start();
		MobileGameTokenResponseXMLObject bob = StandIn.login(context, "tok-bob");
		MobileGameTokenResponseXMLObject ann = StandIn.login(context, "tok-ann");
		MobileGameTokenResponseXMLObject cat = StandIn.login(context, "tok-cat");
		UserProfile.myFBName = "Bob";
		XMLReqManager m = req();
		m.CreateiSayGameWithFriends(bob.myGameUserID, bob.myGameToken, Arrays.asList(ANN, CAT));
		long gameID = (Long) StandIn.send(m).data;
		(m = req()).iSayGameStateGet(bob.myGameUserID, bob.myGameToken, gameID);
		// Bob's first card in hand, which both players vote for below.
		int bobCard = ((CurrentGameState) StandIn.send(m).data).myCurrentCards.get(0);
		(m = req()).iSayGameStorySubmit(bob.myGameUserID, bob.myGameToken, gameID, 1, "a quiet harbour");
		StandIn.send(m);
		for (MobileGameTokenResponseXMLObject who : Arrays.asList(ann, cat)) {
			(m = req()).iSayGameSelectSubmit(who.myGameUserID, who.myGameToken, gameID, 1, "");
			StandIn.send(m);
		}
		for (MobileGameTokenResponseXMLObject who : Arrays.asList(ann, cat)) {
			(m = req()).iSayGameVoteSubmit(who.myGameUserID, who.myGameToken, gameID, bobCard);
			StandIn.send(m);
		}
		Host.allowMedia();
		// Ann logs in and taps the game's Chat button.
		Host.click(Host.logIn(), R.id.gameListCellActBtn1);
		chat = Host.openNext();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void tap(Activity screen, String text) {
		View view = Host.withText(screen.getWindow().getDecorView(), text);
		(view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
		Host.settle();
	}


	@Test
	public void infoListsThePlayersAndOpensTheResultOfAStoredRound() {
		tap(chat, "Info");
		Activity info = Host.openNext();
		List<String> texts = Host.texts(info);
		// The live round has no story yet, which shows as "-".
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Deck 1, Round 2", "Bob", "Ann", "Cat", "-")));

		// The picker lists the live round and round 1, fetched from the server into the database.
		Host.click(info, R.id.overlay1_header_text);
		assertTrue(Host.texts(info).containsAll(Arrays.asList("Round 2", "Round 1")));
		tap(info, "Round 1");
		texts = Host.texts(info);
		assertEquals(View.GONE, info.findViewById(R.id.game_info_deck_rd_picker_wrapper).getVisibility());
		assertTrue(texts.contains("Deck 1, Round 1"));
		// Round 1 has Bob's story, so the "-" of the live round is gone.
		assertFalse(texts.contains("-"));
		// Next goes back to the live round, Prev to round 1 again.
		ViewGroup bar = (ViewGroup) info.findViewById(R.id.overlay1_header_wrapper).getParent();
		// The bar's first child is Prev and its third is Next, around the header wrapper.
		bar.getChildAt(2).performClick();
		assertTrue(Host.texts(info).containsAll(Arrays.asList("Deck 1, Round 2", "-")));
		bar.getChildAt(0).performClick();
		assertTrue(Host.texts(info).contains("Deck 1, Round 1"));

		Host.click(info, R.id.game_info_see_result_btn);
		Activity result = Host.openNext();
		assertTrue(result instanceof RoundResolutionActivity);
		// The default is false, so only an extra set to true passes.
		assertTrue(result.getIntent().getBooleanExtra("isFromGameInfo", false));
		assertTrue(Host.texts(result).contains("\"a quiet harbour\""));
	}

	@Test
	public void theTopBarShowsTheRankingAndPlayOpensTheTurnScreens() {
		List<String> texts = Host.texts(chat);
		// Deck, round, then each player's points (Bob told and scored 0) and Ann's own button.
		int box = texts.indexOf("Deck 1");
		assertEquals(Arrays.asList("Deck 1", "Round", "2", "0", "2", "2", "Play"), texts.subList(box, box + 7));
		tap(chat, "Play");
		Activity next = Host.openNext();
		assertTrue(next instanceof RoundResolutionActivity);
		// The default is true, so only an extra set to false passes.
		assertFalse(next.getIntent().getBooleanExtra("isFromGameInfo", true));
	}
}

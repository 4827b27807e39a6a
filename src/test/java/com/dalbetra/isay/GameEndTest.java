/*
 * Plays games to their end through the Table helper, which holds the server, the context and Bob's
 * and Cat's logins, then walks Ann's screens. After the last round Ann sees results, ranking,
 * coins, a full-screen ad and a list without the game; the results show again without ads after a
 * restart; a game Bob cancels shows one notice dialog, or results followed by the cancelled-game
 * screen. sitDown makes a new Table for each test and standUp closes it. playOneRoundGame and
 * bobLeaves drive the server through requests, so Ann's device only logs in and reads.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.testing.StandIn.ANN;
import static com.dalbetra.isay.testing.StandIn.BOB;
import static com.dalbetra.isay.testing.StandIn.CAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** How a game ends for Ann: the final ranking after the last round, or the notice of a cancelled game. */
@RunWith(RobolectricTestRunner.class)
public class GameEndTest {
	private Table table;

	@Before
	public void sitDown() throws Exception {
		table = new Table();
	}

	@After
	public void standUp() throws Exception {
		table.close();
	}

	@Test
	public void theLastRoundEndsInARankingWithEachBonusInItsOwnCell() {
		long gameID = playOneRoundGame();
		// Bob shares the result on Facebook, which earns him the share bonus.
		XMLReqManager share = new XMLReqManager(table.context);
		share.GameResultsSharing(gameID, table.bob.myGameUserID, table.bob.myGameToken, BOB, "tok-bob", "US");
		// The share must succeed, because the share bonus shows in the ranking below.
		assertTrue(StandIn.send(share).success);

		Activity list = table.logIn();
		assertTrue(Host.texts(list).contains("See the results!"));
		Table.tap(list.findViewById(R.id.gameListWrapper), R.id.gameListCellActBtn2);	// Play
		Host.click(Table.opened(RoundResolutionActivity.class), R.id.roundResContBtn);

		// Rank, score, multiplier, share bonus, deck bonus, game total, lifetime coins.
		Activity ranking = Table.opened(GameResolutionActivity.class);
		ViewGroup rows = ranking.findViewById(R.id.gameResRankWrapper);
		// A game total is score times multiplier plus bonuses: 4 × 35 = 140 here, 3 × 14 + 100 =
		// 142 in the next row, which holds Bob's share bonus.
		assertEquals(Arrays.asList("1", "4", "x35", "0", "0", "140", "140"), Table.texts(rows.getChildAt(0)));
		assertEquals(Arrays.asList("2", "3", "x14", "100", "0", "142", "142"), Table.texts(rows.getChildAt(1)));
		assertEquals(Arrays.asList("3", "0", "x7", "0", "0", "0", "0"), Table.texts(rows.getChildAt(2)));
		Host.click(ranking, R.id.gameResContBtn);

		Activity congratz = Table.opened(CongratzActivity.class);
		// Ann's congratulations screen shows 140 coins, the total in the first ranking row.
		assertEquals("140", Table.text(congratz, R.id.congratzCoinEarned));
		Host.click(congratz, R.id.congratzBtn2);	// Continue

		// The ad shows the image at the server's ad URL; Skip closes it.
		Activity ad = Table.opened(FullscreenAdActivity.class);
		ImageView image = (ImageView) ((ViewGroup) ad.findViewById(R.id.fullscreen_ad_wrapper)).getChildAt(0);
		// The ad image loads asynchronously, so the test polls until a drawable is set.
		Wait.until(() -> image.getDrawable() != null);
		// The shown bitmap is 480 pixels high.
		assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
		Table.tap(ad, ad.getString(R.string.AD2_CONTINUE_BTN));
		assertTrue(ad.isFinishing());
		// Skip only finishes the ad and starts no other screen.
		assertNull(Host.nextStarted());

		// Ann has seen how the game ended, so her list no longer holds it.
		Activity again = Host.open(new Intent(table.context, GameListActivity.class));
		// No leave button means Ann's list has no game cell left.
		assertNull(again.findViewById(R.id.gameListCellLeaveBtn));
	}

	/** Bob's one-round game with Ann and Cat, played to its end by all three on their devices. */
	private long playOneRoundGame() {
		// With one round per game, the votes that close round 1 end the game.
		table.server.setRoundsPerGame(1);
		MobileGameTokenResponseXMLObject ann = StandIn.login(table.context, "tok-ann");
		long gameID = table.newGame(table.bob, ANN, CAT);
		table.tell(table.bob, gameID, "a quiet harbour");
		table.play(ann, gameID);
		table.play(table.cat, gameID);
		// Ann's card is read before the votes, so Cat can vote for it.
		int annCard = table.state(ann, gameID).mySelectedCard;
		table.vote(ann, gameID, table.state(table.bob, gameID).mySelectedCard);
		table.vote(table.cat, gameID, annCard);
		return gameID;
	}

	@Test
	public void theResultsWithoutAdsShowAgainWhenAnnComesBackToThem() {
		playOneRoundGame();
		Activity list = table.logIn();
		// The flag is static, so finally resets it; otherwise later tests would also run without
		// ads.
		UserProfile.hasPurchasedRemoveAds = true;
		try {
			Table.tap(list.findViewById(R.id.gameListWrapper), R.id.gameListCellActBtn2);	// Play
			ActivityController<RoundResolutionActivity> results = Robolectric.buildActivity(RoundResolutionActivity.class,
					Host.nextStarted()).setup();
			assertNull(results.get().findViewById(R.id.bannerframe12));
			// A full pause, stop and restart cycle, after which the story must still be shown.
			results.pause().stop().restart().start().resume();
			assertTrue(Host.texts(results.get()).contains("\"a quiet harbour\""));
		} finally {
			UserProfile.hasPurchasedRemoveAds = false;
		}
	}

	/** Bob tells a story and then leaves the game he made with Ann and Cat. */
	private void bobLeaves() {
		long gameID = table.newGame(table.bob, ANN, CAT);
		table.tell(table.bob, gameID, "a quiet harbour");
		XMLReqManager leave = new XMLReqManager(table.context);
		// The cancel comes after Bob's story, so the game is already under way when he leaves.
		leave.iSayGameCancel(table.bob.myGameUserID, table.bob.myGameToken, gameID);
		StandIn.send(leave);
	}

	@Test
	public void playOnAGameBobLeftLeavesOnlyTheNoticeAndAListWithoutIt() {
		bobLeaves();
		Activity list = table.logIn();
		Table.tap(list.findViewById(R.id.gameListWrapper), R.id.gameListCellActBtn2);	// Play

		// getShownDialogs can include dialogs already dismissed, so only those still showing are
		// kept.
		List<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				showing.add(d);
		// Play must show the notice alone, with no other dialog open.
		assertEquals(1, showing.size());
		assertEquals(list.getString(R.string.CANCEL_NOTICE_PLAYER_LEFT_NOTICE), shadowOf((AlertDialog) showing.get(0)).getMessage());
		// The cancelled game's cell is gone from the list once its notice has shown.
		assertNull(list.findViewById(R.id.gameListCellLeaveBtn));
	}

	@Test
	public void aGameBobLeftShowsAnnItsNotice() {
		bobLeaves();
		Activity list = table.logIn();
		assertTrue(Host.texts(list).contains("A player left the game"));
		// The chat's Play queues the results and the notice.
		Table.tap(list.findViewById(R.id.gameListWrapper), R.id.gameListCellActBtn1);	// Chat
		Activity chat = Table.opened(ChatActivity.class);
		Table.tap(chat, chat.getString(R.string.MAIN_CELL_PLAY_BUTTON));
		Host.click(Table.opened(RoundResolutionActivity.class), R.id.roundResContBtn);
		Activity congratz = Table.opened(CongratzActivity.class);
		// A cancelled game earns Ann no coins.
		assertEquals("0", Table.text(congratz, R.id.congratzCoinEarned));
		Host.click(congratz, R.id.congratzBtn2);

		Activity notice = Table.opened(GameCancelledActivity.class);
		assertTrue(Host.texts(notice).contains("Game cancelled"));
	}
}

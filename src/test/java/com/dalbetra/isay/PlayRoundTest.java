/*
 * Two Robolectric tests in which Ann plays a round through the app's turn screens while Bob and
 * Cat act through Table's request helpers. The first test creates a game from the list, checks the
 * storyteller's screen, has bad stories refused, and submits one. The second joins Bob's round to
 * select a card, vote, see the results and coins, and reach the next round. After each UI step,
 * Table.opened gives the screen that opened next, and the server side is read back through Table's
 * state queries.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.testing.StandIn.ANN;
import static com.dalbetra.isay.testing.StandIn.CAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameDetailPlayer;
import com.dalbetra.isay.GameModels.GameInfoRoundRes;
import com.dalbetra.isay.GameModels.GameStatus;
import com.dalbetra.isay.GameModels.VoteCardDisplay;
import com.dalbetra.isay.Models.GameInfoRoundResData;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;
import com.dalbetra.isay.testing.Wait;
import com.selnozo.shutterbug.FetchableImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.polidea.coverflow.CoverFlow;
import standin.GameServer;

/** A round played by Ann on this device through the turn screens, with Bob and Cat on theirs. */
@RunWith(RobolectricTestRunner.class)
public class PlayRoundTest {
	private Table table;

	@Before
	public void sitDown() throws Exception {
		// A new Table is made before each test and closed after it.
		table = new Table();
	}

	@After
	public void standUp() throws Exception {
		table.close();
	}

	@Test
	public void annCreatesAGameAndTellsAStoryOfTheCardSheChose() {
		Activity list = table.logIn();
		Table.tap(list, list.getString(R.string.MAIN_GAME_CREATE_BUTTON));
		Activity create = Table.opened(CreateGameActivity.class);
		ListView friends = create.findViewById(R.id.listView1);
		// Each click passes the row's own view, its position, and an ID equal to the position.
		for (int i = 0; i < 2; i++)	// Bob and Cat
			friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
		Host.click(create, R.id.createBtn);

		Activity story = Table.opened(GameStoryActivity.class);
		assertEquals(View.GONE, story.findViewById(R.id.storySplash).getVisibility());	// faded out
		assertTrue(Host.texts(story).contains("Ann, you are the storyteller!"));
		assertEquals(1, ((ViewGroup) story.findViewById(R.id.bannerframe10)).getChildCount());	// the banner
		// After the create, the shared ApplicationData state holds the new game.
		long gameID = ApplicationData.gameState.gameID;
		List<Integer> hand = table.annState(gameID).myCurrentCards;
		CoverFlow cards = story.findViewById(R.id.coverflowReflect);
		assertEquals(hand.size(), cards.getCount());
		// The first cover flow item is the drawable named card_ plus the card number padded to
		// three digits, so card 7 maps to card_007.
		assertEquals(story.getResources().getIdentifier(String.format("card_%03d", hand.get(0)), "drawable",
				story.getPackageName()), cards.getAdapter().getItem(0));
		// A tapped card shows full-screen until it is tapped.
		cards.performItemClick(cards.getSelectedView(), 0, 0);
		// The full-screen image is added as a second child of the content view. Tapping it removes
		// it, which leaves only the layout.
		ViewGroup content = story.findViewById(android.R.id.content);
		FetchableImageView full = (FetchableImageView) content.getChildAt(1);
		// The image loads in the background, so the test waits for its drawable.
		Wait.until(() -> full.getDrawable() != null);
		full.performClick();
		assertEquals(1, content.getChildCount());

		// A story that is empty or over 100 characters is refused, and nothing is sent.
		EditText input = story.findViewById(R.id.storyStoryInput);
		// These are the two sides of the 1 to 100 limit: an empty story and 101 characters.
		for (String refused : new String[] {"", "a".repeat(101)}) {
			input.setText(refused);
			Host.click(story, R.id.storySubmitBtn);
			assertEquals("Check your story: Your story must be 1 to 100 characters long.", Host.latestDialogText());
			ShadowDialog.getLatestDialog().dismiss();
			// Bob still sees NewGame, so the refused story never reached the server.
			assertEquals(GameStatus.NewGame, table.state(table.bob, gameID).status);
		}

		// The card at index 2 is the one that must leave Ann's hand once she has told with it.
		Table.choose(story, 2);
		input.setText("a quiet harbour");
		Host.click(story, R.id.storySubmitBtn);
		// Submitting sends Ann back to the game list.
		Table.opened(GameListActivity.class);
		CurrentGameState bobSees = table.state(table.bob, gameID);
		assertEquals(GameStatus.VisitorSelectCard, bobSees.status);
		// The storyteller is listed first among the round's players.
		GameDetailPlayer teller = bobSees.currentRound.roundPlayers.get(0);
		assertEquals(ANN, teller.playerFBID);
		assertEquals("a quiet harbour", teller.currentStory);
		assertFalse(table.annState(gameID).myCurrentCards.contains(hand.get(2)));
	}

	@Test
	public void annPlaysAndVotesInBobsRoundThenSeesItsResultsAndHerCoins() {
		// Bob creates and tells, and Cat plays, so Ann's card is the only one still missing.
		long gameID = table.newGame(table.bob, ANN, CAT);
		table.tell(table.bob, gameID, "a quiet harbour");
		table.play(table.cat, gameID);
		Activity list = table.logIn();
		// The tap is limited to the list wrapper, so only a Play button inside the game cells is
		// found.
		Table.tap(list.findViewById(R.id.gameListWrapper), R.id.gameListCellActBtn2);	// Play

		Activity select = Table.opened(GameSelectActivity.class);
		assertTrue(Host.texts(select).containsAll(Arrays.asList("Bob said:", "a quiet harbour")));
		// Index 1 of Ann's hand is the card chosen on the next line.
		int annCard = table.annState(gameID).myCurrentCards.get(1);
		Table.choose(select, 1);
		((EditText) select.findViewById(R.id.storyStoryInput)).setText("so calm");
		Host.click(select, R.id.storySubmitBtn);

		// Ann played the last card, so she votes next.
		Activity vote = Table.opened(GameVoteActivity.class);
		assertTrue(Host.texts(vote).contains("Find BOB's card"));
		List<VoteCardDisplay> onTable = table.annState(gameID).currentRound.cardsOnTable;
		// Bob's selected card is the one he told about, the card Ann has to find.
		int bobCard = table.state(table.bob, gameID).mySelectedCard;
		// Ann chooses her own card first, which must be refused while her turn stays open.
		Table.choose(vote, indexOf(onTable, annCard));
		Host.click(vote, R.id.voteSubmitBtn);
		assertEquals("That's your card: You can't vote for your own card. Please pick another one.", Host.latestDialogText());
		assertTrue(table.annState(gameID).isMyTurn);
		// Cat votes for Ann's card, which earns Ann the extra point.
		table.vote(table.cat, gameID, annCard);
		Table.choose(vote, indexOf(onTable, bobCard));
		// A vote that can't reach the server says so and leaves no loading dialog.
		String serverURL = System.getProperty("isay.server.url");
		// Port 1 on the local host gets no answer, so the vote fails to connect. The URL is
		// restored straight after the click, so the retry below reaches the server.
		System.setProperty("isay.server.url", "http://127.0.0.1:1/");
		Host.click(vote, R.id.voteSubmitBtn);
		System.setProperty("isay.server.url", serverURL);
		assertTrue(Host.latestDialogText().startsWith(vote.getString(R.string.CONNECTION_ERROR_TITLE)));
		assertFalse(Host.loadingShows());
		// The retry sends the same chosen card, Bob's.
		Host.click(vote, R.id.voteSubmitBtn);

		// Ann and Bob score 3 for the find, Ann 1 more for Cat's vote.
		Activity results = Table.opened(RoundResolutionActivity.class);
		assertTrue(Host.texts(results).containsAll(Arrays.asList("Bob said:", "\"a quiet harbour\"")));
		ViewGroup ranks = results.findViewById(R.id.roundResRankWrapper);
		// Each rank row reads label, find points, vote points, "Total", total: Ann 3 + 1 = 4, Bob
		// as teller - and 3, Cat 0.
		assertEquals(Arrays.asList("Correct!", "3", "1", "Total", "4"), Table.texts(ranks.getChildAt(0)));
		assertEquals(Arrays.asList("Storyteller", "-", "3", "Total", "3"), Table.texts(ranks.getChildAt(1)));
		assertEquals(Arrays.asList("Wrong guess", "0", "0", "Total", "0"), Table.texts(ranks.getChildAt(2)));
		Host.click(results, R.id.roundResContBtn);

		Activity congratz = Table.opened(CongratzActivity.class);
		// The coins earned equal Ann's round total of 4.
		assertEquals("4", Table.text(congratz, R.id.congratzCoinEarned));
		// %,d adds grouping separators, so 1234567 is shown as 1,234,567.
		assertEquals(String.format("%,d", GameServer.START_COINS + 4), Table.text(congratz, R.id.congratzTotalCoinsAmt));
		Host.click(congratz, R.id.congratzBtn1);	// Share
		assertEquals("Loading: Shared! Your friends can see your result.", Host.latestDialogText());
		// The share bonus of 100 is already on the server while the dialog is showing.
		assertEquals(GameServer.START_COINS + 100, StandIn.login(table.context, "tok-ann").CoinsOnHand);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The next round is Ann's to tell.
		Activity story = Table.opened(GameStoryActivity.class);
		// The "2" is the new round's number.
		assertTrue(Host.texts(story).containsAll(Arrays.asList("2", "Ann, you are the storyteller!")));
		XMLReqManager info = new XMLReqManager(table.context);
		// The game info is read as Cat, so Ann's stored comment is seen by another player.
		info.GameInfoResGet(gameID, table.cat.myGameUserID, table.cat.myGameToken);
		List<GameInfoRoundRes> rows = ((GameInfoRoundResData) StandIn.send(info).data).GameInfoRoundRes;
		assertEquals("so calm", rows.stream().filter(row -> row.FBID == ANN).findFirst().get().story);	// her comment
	}

	/**
	 * Returns the card's position among the cards on the table, or throws an AssertionError if it
	 * is not there.
	 */
	private static int indexOf(List<VoteCardDisplay> cards, int card) {
		for (int i = 0; i < cards.size(); i++)
			if (cards.get(i).tableCardNo == card)
				return i;
		throw new AssertionError("card " + card + " is not on the table");
	}
}

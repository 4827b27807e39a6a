/*
 * Robolectric tests that drive XMLReqManager requests straight against a GameServer, with no
 * screen involved. Before each test the server starts and Ann, Bob and Cat log in by token. Each
 * request takes a new manager, one setup call and StandIn.send, and the reply's data is cast to
 * the model it should hold. Shared helpers create a game and play one full round, so that scoring,
 * the leaderboard and the game info can be checked from a known result.
 */
package com.dalbetra.isay.Models;

import static com.dalbetra.isay.testing.StandIn.ANN;
import static com.dalbetra.isay.testing.StandIn.BOB;
import static com.dalbetra.isay.testing.StandIn.CAT;
import static com.dalbetra.isay.testing.StandIn.DAN;
import static com.dalbetra.isay.testing.StandIn.login;
import static com.dalbetra.isay.testing.StandIn.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.GameChatMsg;
import com.dalbetra.isay.GameModels.GameChatMsgType;
import com.dalbetra.isay.GameModels.GameInfoRoundRes;
import com.dalbetra.isay.GameModels.GameResolutionPlayer;
import com.dalbetra.isay.GameModels.GameStatus;
import com.dalbetra.isay.GameModels.InvolvedGameDetails;
import com.dalbetra.isay.GameModels.O7ZPublicProfile;
import com.dalbetra.isay.GameModels.ShopPurchaseItem;
import com.dalbetra.isay.GameModels.UserProfile;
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

@RunWith(RobolectricTestRunner.class)
public class XMLReqManagerTest {

	/**
	 * The Robolectric application context is passed to every manager and to every login.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private GameServer server;
	/**
	 * Each login reply carries the game user ID and the token that every later request needs.
	 */
	private MobileGameTokenResponseXMLObject ann, bob, cat;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		ann = login(context, "tok-ann");
		bob = login(context, "tok-bob");
		cat = login(context, "tok-cat");
		// Set on a device by Facebook's "me" reply, and sent with every move.
		UserProfile.myFBName = "Ann";
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Every request in this class uses a new manager made here. None is sent twice.
	 */
	private XMLReqManager manager() {
		return new XMLReqManager(context);
	}

	private CurrentGameState state(MobileGameTokenResponseXMLObject who, long gameID) {
		XMLReqManager m = manager();
		m.iSayGameStateGet(who.myGameUserID, who.myGameToken, gameID);
		// The state comes back as seen by who, so myCurrentCards and isMyTurn are that player's
		// own.
		return (CurrentGameState) send(m).data;
	}

	private long createGame(MobileGameTokenResponseXMLObject creator, Long... friends) {
		XMLReqManager m = manager();
		m.CreateiSayGameWithFriends(creator.myGameUserID, creator.myGameToken, Arrays.asList(friends));
		// The reply data of a create request is the new game's ID.
		return (Long) send(m).data;
	}

	/** Ann tells with her first card; Bob and Cat each play their first card; Bob finds Ann's card, Cat votes for Bob's. */
	private CurrentGameState playFirstRound(long gameID) {
		// Ann's card is read while it is still in her hand, before she tells with it.
		int annCard = state(ann, gameID).myCurrentCards.get(0);
		XMLReqManager m = manager();
		m.iSayGameStorySubmit(ann.myGameUserID, ann.myGameToken, gameID, 1, "a quiet harbour");
		send(m);
		// Bob's card is read before he plays it, so Cat can vote for it later.
		int bobCard = state(bob, gameID).myCurrentCards.get(0);
		for (MobileGameTokenResponseXMLObject who : Arrays.asList(bob, cat)) {
			m = manager();
			// Visitors play with an empty comment.
			m.iSayGameSelectSubmit(who.myGameUserID, who.myGameToken, gameID, 1, "");
			send(m);
		}
		// Once both visitors have played, the game moves on to voting.
		assertEquals(GameStatus.VisitorVoteCard, state(bob, gameID).status);
		m = manager();
		// Bob finds Ann's card. Ann and Bob each score 3 for the find.
		m.iSayGameVoteSubmit(bob.myGameUserID, bob.myGameToken, gameID, annCard);
		send(m);
		m = manager();
		// Cat's vote for Bob's card gives Bob 1 more, so the totals are Ann 3, Bob 4 and Cat 0.
		m.iSayGameVoteSubmit(cat.myGameUserID, cat.myGameToken, gameID, bobCard);
		send(m);
		return state(ann, gameID);
	}

	@Test
	public void threePlayersPlayFromLoginToTheFirstRoundResult() {
		assertEquals(ANN, ann.myFBID);
		// A new account starts with START_COINS on hand.
		assertEquals(GameServer.START_COINS, ann.CoinsOnHand);
		long gameID = createGame(ann, BOB, CAT);

		XMLReqManager list = manager();
		list.iSayGameListGetModelSetup(bob.myGameUserID, bob.myGameToken);
		InvolvedGameDetails listed = ((InvolvedGameDetailsData) send(list).data).involvedGameDetails.get(0);
		assertEquals(gameID, listed.gameID);
		assertEquals(3, listed.gamePlayers.size());
		// The game creator tells first, so Bob's listed game is not yet waiting on him.
		assertFalse(listed.awaitingMyMove);
		assertTrue(state(ann, gameID).isMyTurn);

		CurrentGameState resolved = playFirstRound(gameID);
		// The finished round moves the game to round 2, and the resolution shown is round 1's.
		assertEquals(GameStatus.RoundOwnerMove, resolved.status);
		assertEquals(2, resolved.roundNo);
		assertEquals(1, resolved.roundResRound);
		assertEquals(3, resolved.roundResolution.size());
		for (GameResolutionPlayer row : resolved.roundResolution) {
			// Each row's win is its to-score less its from-score. Everyone starts at 0, so
			// scoreWonThisRound equals toScore here.
			assertEquals(row.toScore - row.fromScore, row.scoreWonThisRound);
			// The scores follow playFirstRound: Ann 3 as the teller whose card was found, Bob 3
			// plus 1 = 4, Cat 0.
			int expected = row.playerFBID == ANN ? 3 : row.playerFBID == BOB ? 4 : 0;
			assertEquals(expected, row.toScore);
			assertEquals(row.playerFBID == ANN, row.isStoryTell);
		}
		// Bob's 4 is the highest score, and his row comes first.
		assertEquals(BOB, resolved.roundResolution.get(0).playerFBID);
		// Bob tells round 2.
		assertTrue(state(bob, gameID).isMyTurn);
	}

	@Test
	public void chatReturnsTheMessagesAfterTheLastOneRead() {
		long gameID = createGame(ann, BOB, CAT);
		for (String text : Arrays.asList("hello", "who tells?")) {
			XMLReqManager m = manager();
			m.ChatMessagesSend(gameID, bob.myGameUserID, bob.myGameToken, text, GameChatMsgType.Message, 0);
			send(m);
		}
		XMLReqManager m = manager();
		// A last-read ID of 0 returns both messages.
		m.ChatMessagesGet(gameID, ann.myGameUserID, ann.myGameToken, 0);
		GameChatResponseXMLObject chat = (GameChatResponseXMLObject) send(m).data;
		assertEquals(gameID, chat.chatID);
		assertEquals(2, chat.messages.size());
		assertEquals(BOB, chat.messages.get(1).msgOwnerFBID);

		m = manager();
		// Passing the first message's ID returns only the messages after it.
		m.ChatMessagesGet(gameID, ann.myGameUserID, ann.myGameToken, chat.messages.get(0).msgID);
		List<GameChatMsg> later = ((GameChatResponseXMLObject) send(m).data).messages;
		assertEquals(1, later.size());
		assertEquals("who tells?", later.get(0).msg);
	}

	@Test
	public void theShopSpendsCoinsAndRefusesWhenTooFewAreLeft() {
		XMLReqManager m = manager();
		m.iSayShopItemsGet();
		List<ShopPurchaseItem> items = ((ShopPurchaseItemData) send(m).data).ShopPurchaseItem;
		// get() throws if the shop has no item with that ID, which fails the test.
		ShopPurchaseItem fivePlayers = items.stream().filter(i -> i.itemID == 5).findFirst().get();
		ShopPurchaseItem sevenPlayers = items.stream().filter(i -> i.itemID == 7).findFirst().get();

		m = manager();
		m.iSayShopItemBuy(ann.myGameUserID, ann.myGameToken, 5);
		assertTrue(send(m).success);
		// A fresh login gives the updated profile. The ann field still holds the reply from before
		// the purchase.
		MobileGameTokenResponseXMLObject after = login(context, "tok-ann");
		assertTrue(after.unlocked5PGame);
		assertEquals(GameServer.START_COINS - fivePlayers.CoinCost, after.CoinsOnHand);

		m = manager();
		m.iSayShopItemBuy(ann.myGameUserID, ann.myGameToken, 7);
		// This guards the check below: the refusal only shows something if the coins left really
		// are too few.
		assertTrue(after.CoinsOnHand < sevenPlayers.CoinCost);
		assertFalse(send(m).success);
		// The refused purchase leaves 7-player games locked.
		assertFalse(login(context, "tok-ann").unlocked7PGame);
	}

	@Test
	public void friendsAreRankedByCoinsEarned() {
		long gameID = createGame(ann, BOB, CAT);
		// The game has already been created, yet this one-round limit still ends it after
		// playFirstRound, as the single game won by Bob below shows.
		server.setRoundsPerGame(1);
		playFirstRound(gameID);

		XMLReqManager m = manager();
		m.OutGameLeaderboardGet(ann.myGameUserID, ann.myGameToken, Arrays.asList(BOB, CAT, DAN));
		List<O7ZPublicProfile> ranking = ((O7ZPublicProfileData) send(m).data).O7ZPublicProfile;
		// Bob earned the most in the round, 4, so he ranks first with one game won.
		assertEquals(BOB, ranking.get(0)._FBID);
		assertEquals(1, ranking.get(0)._rank);
		assertEquals(1, ranking.get(0)._TotalGameWon);
		// Cat, who earned 0, comes last.
		assertEquals(CAT, ranking.get(ranking.size() - 1)._FBID);
	}

	@Test
	public void gameInfoHoldsTheStoredRounds() {
		long gameID = createGame(ann, BOB, CAT);
		playFirstRound(gameID);

		XMLReqManager m = manager();
		m.GameInfoResGet(gameID, cat.myGameUserID, cat.myGameToken);
		List<GameInfoRoundRes> rounds = ((GameInfoRoundResData) send(m).data).GameInfoRoundRes;
		// The played round stores one row for each of the three players.
		assertEquals(3, rounds.size());
		GameInfoRoundRes teller = rounds.stream().filter(r -> r.isStoryTeller).findFirst().get();
		assertEquals(ANN, teller.FBID);
		assertEquals(1, teller.resRound);
		assertEquals("a quiet harbour", teller.story);
	}

	@Test
	public void aTokenThatFacebookDoesNotKnowIsRefused() {
		XMLReqManager m = manager();
		// A token the login does not know fails, with no data in the reply.
		m.MobileGetGameTokenSetup("tok-nobody", "US", "en");
		XMLResponseModel reply = send(m);
		assertFalse(reply.success);
		assertNull(reply.data);
	}
}

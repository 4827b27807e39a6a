/*
 * Drives Ann's chat screen for a game Bob created with her and Cat: loading server messages into
 * the local database, sending text and emotes, refusing empty input, paging older messages from
 * the database, falling back to stored messages when the server refuses, and refreshing on a push.
 * setUp starts the server, logs Bob in and creates the game, and each test then opens the chat
 * through Ann's game list with openChat. bobSays posts as Bob and serverMessages reads the
 * server's copy back with Bob's credentials, so the tests can compare what the screen and database
 * show with what the server holds. stop also restores the default time zone, which one test
 * changes.
 */
package com.dalbetra.isay;

import static com.dalbetra.isay.testing.StandIn.ANN;
import static com.dalbetra.isay.testing.StandIn.BOB;
import static com.dalbetra.isay.testing.StandIn.CAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.isay.Database.iSayDBHelper;
import com.dalbetra.isay.GameModels.GameChatMsg;
import com.dalbetra.isay.GameModels.GameChatMsgType;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.GameChatResponseXMLObject;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Ann opens the chat of the game Bob made with her and Cat, from the game list's Chat button. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The default zone at construction, restored in stop in case a test leaves another one set.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private GameServer server;
	private MobileGameTokenResponseXMLObject bob;
	private long gameID;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		bob = StandIn.login(context, "tok-bob");
		XMLReqManager m = new XMLReqManager(context);
		m.CreateiSayGameWithFriends(bob.myGameUserID, bob.myGameToken, Arrays.asList(ANN, CAT));
		gameID = (Long) StandIn.send(m).data;
		Host.allowMedia();
	}

	@After
	public void stop() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	private void bobSays(String text) {
		XMLReqManager m = new XMLReqManager(context);
		m.ChatMessagesSend(gameID, bob.myGameUserID, bob.myGameToken, text, GameChatMsgType.Message, 0);
		StandIn.send(m);
	}

	/** The messages the server holds, as Bob's device reads them. */
	private List<GameChatMsg> serverMessages() {
		XMLReqManager m = new XMLReqManager(context);
		m.ChatMessagesGet(gameID, bob.myGameUserID, bob.myGameToken, 0);
		// The response data is a GameChatResponseXMLObject, and its messages list is what the
		// assertions read.
		return ((GameChatResponseXMLObject) StandIn.send(m).data).messages;
	}

	/** Ann logs in as StartApp does and taps the game's Chat button. */
	private Activity openChat() {
		// gameListCellActBtn1 is the game cell's Chat button; Ann's list holds only Bob's game, so
		// the first match is the right one.
		Host.click(Host.logIn(), R.id.gameListCellActBtn1);
		return Host.openNext();
	}


	@Test
	public void loadsTheServerMessagesIntoTheDatabaseAndShowsThem() {
		// The device's clock reads 12:30, the hour a 12-hour parse turns into 00.
		TimeZone deviceZone = TimeZone.getDefault();
		// Minutes since midnight UTC, whole minutes only.
		int utc = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
		// The zone offset in minutes that makes local time 12:30, folded into -720..719 so it
		// stays a valid offset; at 03:10 UTC (190), 750 - 190 + 720 = 1280, mod 1440 is 1280,
		// minus 720 gives 560, so +09:20 and local 12:30.
		int offset = Math.floorMod(12 * 60 + 30 - utc + 720, 1440) - 720;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
		try {
			bobSays("hello from Bob");
			// Bob reads the message back with the server's own timestamp string, to compare with
			// the stamp the app stores.
			String sent = serverMessages().get(0).timeStamp;

			Activity chat = openChat();
			List<String> texts = Host.texts(chat);
			// The top bar's "Deck 1" and "Poke" must show beside Bob's message.
			assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Deck 1", "Poke", "hello from Bob")));
			assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Waiting for Bob")));
			// The database returns the newest messages first, so index 0 is Bob's only message.
			GameChatMsg stored = new iSayDBHelper(context).PreviousChatMsgGetForLastX(25, gameID).get(0);
			assertEquals("hello from Bob", stored.msg);
			assertTrue(texts.contains(stored.timeStamp));
			// Drops the first 11 characters of the server stamp and requires the rest plus ":00"
			// inside the stored stamp, so an hour of 12 that turned into 00 fails here.
			assertTrue(stored.timeStamp + " for " + sent, stored.timeStamp.contains(sent.substring(11) + ":00"));
		} finally {
			TimeZone.setDefault(deviceZone);
		}
	}

	@Test
	public void sendsATextThatThenShowsDelivered() {
		Activity chat = openChat();
		((TextView) chat.findViewById(R.id.chat_input_msg)).setText("hi all");
		Host.click(chat, R.id.chatSendButton);

		// The sent text shows together with "Delivered" once the server has accepted it.
		assertTrue(Host.texts(chat).containsAll(Arrays.asList("hi all", "Delivered")));
		// The input field is emptied after a successful send.
		assertEquals("", ((TextView) chat.findViewById(R.id.chat_input_msg)).getText().toString());
		GameChatMsg got = serverMessages().get(0);
		// The server records Ann's Facebook id as the owner, because she sent it from her device.
		assertEquals(ANN, got.msgOwnerFBID);
		assertEquals("hi all", got.msg);
	}

	@Test
	public void refusesAnEmptyText() {
		Activity chat = openChat();
		Host.click(chat, R.id.chatSendButton);

		// An empty send shows the input-limit dialog, and the next line checks that nothing
		// reached the server.
		assertTrue(Host.latestDialogText().endsWith(chat.getString(R.string.CHATROOM_ACTION_INPUT_LIMIT_CONTENT)));
		assertTrue(serverMessages().isEmpty());
	}

	@Test
	public void sendsAnEmoteFromTheEmoteKeyboard() {
		Activity chat = openChat();
		View keyboard = chat.findViewById(R.id.chat_emote_kb_wrapper);
		// The pac-man button beside the input opens the keyboard on the first pack's tab.
		((ViewGroup) chat.findViewById(R.id.chat_input_msg).getParent()).getChildAt(0).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		GridView emotes = chat.findViewById(R.id.chat_emote_kb);
		// The first pack's tab holds two emotes.
		assertEquals(2, emotes.getCount());
		emotes.getChildAt(1).performClick();	// the animated 0102
		Host.settle();

		GameChatMsg got = serverMessages().get(0);
		// The tapped emote is sent with no text, as the four-frame type with item id 102, taken
		// from its 0102 name.
		assertEquals(GameChatMsgType.AnimImgPNG4Frames, got.msgType);
		assertEquals(102, got.msgItemID);
		AnimationDrawable shown = (AnimationDrawable) ((ImageView) chat.findViewById(R.id.chat_msg_image)).getDrawable();
		assertEquals(4, shown.getNumberOfFrames());	// assets/showfiles/0102-01..04.png
		assertTrue(Host.texts(chat).contains("Delivered"));
	}

	@Test
	public void loadEarlierPagesOlderMessagesFromTheDatabase() {
		// Thirty messages, five more than the first page of 25 that the chat shows.
		for (int i = 1; i <= 30; i++)
			bobSays("m" + i);
		Activity chat = openChat();
		ListView list = chat.findViewById(R.id.chat_msgList);
		// The 25 newest messages plus one extra row, the "more old messages" item clicked below.
		assertEquals(1 + 25, list.getCount());
		// Scrolling to the top brings the "more old messages" row on screen.
		list.setSelection(0);
		Host.settle();
		server.stop();	// the older page comes from the database alone
		Host.withText(list, chat.getString(R.string.CHATROOM_ACTION_MORE_OLD_MSG)).performClick();
		Host.settle();

		// The five older messages are added above the same extra row: 1 + 30.
		assertEquals(1 + 30, list.getCount());
		assertTrue(Host.texts(chat).containsAll(Arrays.asList("m1", "m2")));
		// An empty dialog text means loading from the database alone raised no error.
		assertEquals("", Host.latestDialogText());
		// A message sent after them keeps them on screen.
		((TextView) chat.findViewById(R.id.chat_input_msg)).setText("late reply");
		Host.click(chat, R.id.chatSendButton);
		// The new message is added below the 31 rows, so the older page stays loaded: 1 + 31.
		assertEquals(1 + 31, list.getCount());
	}

	@Test
	public void storedMessagesShowWhenTheServerRefusesTheFirstLoad() {
		Activity list = Host.logIn();
		// A message with id 1 from Bob is stored before the chat opens, so only the database can
		// supply it.
		new iSayDBHelper(context).addChatMsg(1, gameID, BOB, (short) 0, (short) 0, "stored earlier", new Date());
		// The server refuses this token, so the chat's first load from the server fails.
		UserProfile.myGameToken = "expired";
		Host.click(list, R.id.gameListCellActBtn1);
		Activity chat = Host.openNext();
		assertTrue(Host.texts(chat).contains("stored earlier"));
	}

	@Test
	public void aPushRefreshesTheOpenChat() {
		Activity chat = openChat();
		bobSays("are you there?");
		// The chat does not poll, so Bob's new message is not shown before the push.
		assertFalse(Host.texts(chat).contains("are you there?"));
		// The same receive broadcast a C2DM push delivers, naming this game in "gid".
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dalbetra.isay");
		push.putExtra("alert", "Bob: are you there?");
		push.putExtra("gid", String.valueOf(gameID));
		context.sendBroadcast(push);
		Host.settle();

		assertTrue(Host.texts(chat).contains("are you there?"));
	}
}

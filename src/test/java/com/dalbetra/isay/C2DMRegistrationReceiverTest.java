/*
 * Checks how the app handles C2DM broadcasts: a registration broadcast must pass its id to the
 * game server, and a receive broadcast must post a notification that opens the named game's chat
 * and must refresh an open game list. Before each test, logIn starts the server, has Bob create a
 * game with Ann and Cat, keeps its id and logs Ann in, so her game list is open. The broadcasts
 * are built by deliver, which settles the host afterwards so receivers and the work they post
 * finish before the assertions read the result.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalbetra.isay.AppHelpers.ApplicationData;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;
import com.dalbetra.isay.testing.Wait;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** The host delivers the C2DM broadcasts to the app once Ann has logged in and sees her game list. */
@RunWith(RobolectricTestRunner.class)
public class C2DMRegistrationReceiverTest {
	/**
	 * Broadcasts sent on this context reach the app's receivers, and the preferences the app reads
	 * are edited through it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private GameServer server;
	/**
	 * Pushes carry this id as the "gid" extra, and the opened chat must carry it back as "chatID".
	 */
	private long gameID;
	/**
	 * Kept so aPushRefreshesTheOpenGameList can count the rows of the list Ann already has open.
	 */
	private Activity list;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		MobileGameTokenResponseXMLObject bob = StandIn.login(context, "tok-bob");
		XMLReqManager m = new XMLReqManager(context);
		m.CreateiSayGameWithFriends(bob.myGameUserID, bob.myGameToken, Arrays.asList(ANN, CAT));
		// The create request's response data holds the new game's id as a Long.
		gameID = (Long) StandIn.send(m).data;
		Host.allowMedia();
		// Ann logs in only after Bob's game exists, so her list opens with exactly that one game.
		list = Host.logIn();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Extras are read in pairs, name then value, so an odd count makes the last name throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void deliver(String action, String... extras) {
		Intent intent = new Intent(action).addCategory("com.dalbetra.isay");
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		context.sendBroadcast(intent);
		// Without settling, the receiver's follow-up work could still be pending when the caller
		// asserts.
		Host.settle();
	}

	private void push() {
		deliver("com.google.android.c2dm.intent.RECEIVE", "alert", "Bob told a story", "badge", "1", "sound", "noticeh.mp3",
				"gid", String.valueOf(gameID));
	}

	@Test
	public void aRegistrationIdReachesTheServer() {
		deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-ann-1");
		// The id reaches the server asynchronously, so the test polls instead of asserting once.
		Wait.until(() -> "reg-ann-1".equals(server.c2dmRegId(ANN)));
	}

	@Test
	public void aPushShowsANotificationThatOpensTheGameListAtThatGame() {
		push();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(1);
		assertEquals("iSay", shadowOf(shown).getContentTitle());
		assertEquals("Bob told a story", shadowOf(shown).getContentText());
		// The sound extra "noticeh.mp3" must become the raw resource "noticeh", with the file
		// extension dropped.
		assertEquals(Uri.parse("android.resource://com.dalbetra.isay/raw/noticeh"), shown.sound);

		// Firing the saved content intent stands for the user tapping the notification.
		Host.open(shadowOf(shown.contentIntent).getSavedIntent());
		Activity chat = Host.openNext();
		assertTrue(chat instanceof ChatActivity);
		assertEquals(gameID, chat.getIntent().getLongExtra("chatID", 0));

		context.getSharedPreferences(ApplicationData.userPrefFileName, Context.MODE_PRIVATE).edit()
				.putBoolean("GameNotifySound", false).commit();
		push();
		// A second push replaces notification 1 rather than adding another, and with
		// GameNotifySound off it carries no sound.
		assertEquals(1, shadowOf(manager).size());
		assertNull(shadowOf(manager).getNotification(1).sound);

		// A message without a sound shows too, with sound on.
		context.getSharedPreferences(ApplicationData.userPrefFileName, Context.MODE_PRIVATE).edit()
				.putBoolean("GameNotifySound", true).commit();
		// This push has no sound or badge extras, yet must still update notification 1.
		deliver("com.google.android.c2dm.intent.RECEIVE", "alert", "Cat played a card", "gid", String.valueOf(gameID));
		assertEquals("Cat played a card", shadowOf(shadowOf(manager).getNotification(1)).getContentText());
	}

	@Test
	public void aPushRefreshesTheOpenGameList() {
		// Cat's game is made after Ann's list is showing, so the list only shows it once a push
		// refreshes it.
		MobileGameTokenResponseXMLObject cat = StandIn.login(context, "tok-cat");
		XMLReqManager m = new XMLReqManager(context);
		m.CreateiSayGameWithFriends(cat.myGameUserID, cat.myGameToken, Arrays.asList(ANN, BOB));
		StandIn.send(m);
		// Each game row shows one "Chat" button, so counting "Chat" texts counts games.
		assertEquals(1, Collections.frequency(Host.texts(list), "Chat"));
		push();
		assertEquals(2, Collections.frequency(Host.texts(list), "Chat"));
	}
}

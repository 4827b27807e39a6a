package com.dalbetra.isay;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetra.isay.GameModels.CurrentGameState;
import com.dalbetra.isay.GameModels.UserProfile;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import pl.polidea.coverflow.CoverFlow;
import standin.GameServer;

/**
 * A game table for the round tests: the stand-in server, Bob and Cat moving through XMLReqManager
 * with their own tokens as their devices would, and Ann logging in on this device.
 */
final class Table {
	final Context context = RuntimeEnvironment.getApplication();
	final GameServer server;
	final MobileGameTokenResponseXMLObject bob, cat;

	Table() throws IOException {
		server = StandIn.start();
		bob = StandIn.login(context, "tok-bob");
		cat = StandIn.login(context, "tok-cat");
		UserProfile.myFBName = "Ann";	// sent with every move; Ann's login sets it again
		Host.allowMedia();
	}

	void close() {
		server.stop();
	}

	/** Ann opens the login screen and taps the Facebook button, as StartApp does; returns the game list. */
	Activity logIn() {
		Host.click(Host.open(new Intent(context, MainActivity.class)), R.id.authButton);
		return opened(GameListActivity.class);
	}

	/** The screen the app has started, which must be a screen of that class. */
	static Activity opened(Class<? extends Activity> screen) {
		Activity next = Host.openNext();
		assertTrue(next.getClass().getSimpleName(), screen.isInstance(next));
		return next;
	}

	long newGame(MobileGameTokenResponseXMLObject creator, Long... friends) {
		XMLReqManager m = new XMLReqManager(context);
		m.CreateiSayGameWithFriends(creator.myGameUserID, creator.myGameToken, Arrays.asList(friends));
		return (Long) StandIn.send(m).data;
	}

	void tell(MobileGameTokenResponseXMLObject who, long gameID, String story) {
		XMLReqManager m = new XMLReqManager(context);
		m.iSayGameStorySubmit(who.myGameUserID, who.myGameToken, gameID, 1, story);
		StandIn.send(m);
	}

	void play(MobileGameTokenResponseXMLObject who, long gameID) {
		XMLReqManager m = new XMLReqManager(context);
		m.iSayGameSelectSubmit(who.myGameUserID, who.myGameToken, gameID, 1, "");
		StandIn.send(m);
	}

	void vote(MobileGameTokenResponseXMLObject who, long gameID, int card) {
		XMLReqManager m = new XMLReqManager(context);
		m.iSayGameVoteSubmit(who.myGameUserID, who.myGameToken, gameID, card);
		StandIn.send(m);
	}

	CurrentGameState state(long userID, String token, long gameID) {
		XMLReqManager m = new XMLReqManager(context);
		m.iSayGameStateGet(userID, token, gameID);
		return (CurrentGameState) StandIn.send(m).data;
	}

	CurrentGameState state(MobileGameTokenResponseXMLObject who, long gameID) {
		return state(who.myGameUserID, who.myGameToken, gameID);
	}

	/** Ann's view of the game, with the token her login gave the app. */
	CurrentGameState annState(long gameID) {
		return state(UserProfile.myGameUserID, UserProfile.myGameToken, gameID);
	}

	/** Swipes the cover flow of a turn screen to a card. */
	static void choose(Activity screen, int position) {
		((CoverFlow) screen.findViewById(R.id.coverflowReflect)).setSelection(position);
		Host.settle();
	}

	/** Taps the first view with this id inside root (cells built in code share their ids). */
	static void tap(View root, int id) {
		root.findViewById(id).performClick();
		Host.settle();
	}

	/** Taps the button showing this text. */
	static void tap(Activity screen, String text) {
		View button = Host.withText(screen.getWindow().getDecorView(), text);
		assertTrue(text, button != null);
		button.performClick();
		Host.settle();
	}


	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts shown inside one view, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}

package com.dalbetra.isay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetra.isay.GameModels.InvolvedGameDetails;
import com.dalbetra.isay.Models.InvolvedGameDetailsData;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;
import com.dalbetra.isay.testing.Wait;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Steps the tests of the game list, create and settings screens share. */
final class GameListSteps {
	private GameListSteps() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static GameServer start() throws IOException {
		return StandIn.start();
	}

	/** Ann logs in, as StartApp does, and lands on the game list. */
	static GameListActivity logIn() {
		return (GameListActivity) Host.logIn();
	}

	/** The game list's intent that Ann's login starts. */
	static Intent logInToList() {
		Host.click(Host.open(new Intent(app(), MainActivity.class)), R.id.authButton);
		settle();
		return Host.nextStarted();
	}

	/** Host.settle, also waiting out the loading dialog shown while the server answers. */
	static void settle() {
		Host.settle();
		Wait.until(() -> !Host.latestDialogText().startsWith("Loading:"));
		Host.settle();
	}

	static void click(Activity screen, int viewID) {
		screen.findViewById(viewID).performClick();
		settle();
	}

	/** The player with this Facebook token makes a game with these friends on their device. */
	static long createGame(String token, Long... friends) {
		MobileGameTokenResponseXMLObject creator = StandIn.login(app(), token);
		XMLReqManager m = new XMLReqManager(app());
		m.CreateiSayGameWithFriends(creator.myGameUserID, creator.myGameToken, Arrays.asList(friends));
		return (Long) StandIn.send(m).data;
	}

	/** The game list the server gives the player with this Facebook token. */
	static List<InvolvedGameDetails> games(String token) {
		MobileGameTokenResponseXMLObject who = StandIn.login(app(), token);
		XMLReqManager m = new XMLReqManager(app());
		m.iSayGameListGetModelSetup(who.myGameUserID, who.myGameToken);
		InvolvedGameDetailsData data = (InvolvedGameDetailsData) StandIn.send(m).data;
		return data == null ? new ArrayList<InvolvedGameDetails>() : data.involvedGameDetails;
	}

	/** The shown view of this type with this text. */
	static <T extends TextView> T view(Activity screen, Class<T> type, String text) {
		for (T v : views(screen.getWindow().getDecorView(), type))
			if (v.getText().toString().equals(text))
				return v;
		throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\" in " + Host.texts(screen));
	}

	/** The shown views of this type under root. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && root.getVisibility() == View.VISIBLE)
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}
}

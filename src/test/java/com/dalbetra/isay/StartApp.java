package com.dalbetra.isay;

import static com.dalbetra.isay.testing.StandIn.ANN;
import static com.dalbetra.isay.testing.StandIn.CAT;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.VideoView;

import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.testing.Host;
import com.dalbetra.isay.testing.StandIn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/**
 * The start command (README): runs the app under Robolectric from its launcher activity against the
 * stand-in server, on which Bob has made a game with Ann and Cat, and walks Ann's first run
 * through the intro, the tutorial and the login to the game list, printing each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		GameServer server = StandIn.start();
		MobileGameTokenResponseXMLObject bob = StandIn.login(RuntimeEnvironment.getApplication(), "tok-bob");
		XMLReqManager create = new XMLReqManager(RuntimeEnvironment.getApplication());
		create.CreateiSayGameWithFriends(bob.myGameUserID, bob.myGameToken, Arrays.asList(ANN, CAT));
		StandIn.send(create);
		Host.allowMedia();

		Activity screen = show(Host.open(Host.launcherIntent()));
		// The host ends the intro video.
		shadowOf((VideoView) screen.findViewById(R.id.o7zVideo)).getOnCompletionListener().onCompletion(null);
		screen = show(Host.openNext());
		while (screen instanceof TutorialActivity && !screen.isFinishing()) {
			Host.click(screen, R.id.tutButton);
			if (!screen.isFinishing())
				show(screen);
		}
		screen = show(Host.openNext());
		// The user taps the Facebook login button.
		Host.click(screen, R.id.authButton);
		show(Host.openNext());
		server.stop();
	}

	private static Activity show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : Host.texts(screen))
			System.out.println("   " + text.replace('\n', ' '));
		String dialog = Host.latestDialogText();
		if (!dialog.isEmpty())
			System.out.println("   [dialog] " + dialog);
		return screen;
	}
}

package com.dalbetra.isay.testing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalbetra.isay.AppHelpers.ViewStackHelper;
import com.dalbetra.isay.Models.MobileGameTokenResponseXMLObject;
import com.dalbetra.isay.Models.XMLReqManager;
import com.dalbetra.isay.Models.XMLReqStatus;
import com.dalbetra.isay.Models.XMLResponseModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.GameServer;

/**
 * Starts the stand-in game server on loopback with four Facebook users, and points the app at it.
 * Ann (1001) is the user of this device; her friends are Bob, Cat and Dan.
 */
public final class StandIn {
	public static final long ANN = 1001, BOB = 1002, CAT = 1003, DAN = 1004;
	public static final String FACEBOOK_DATA = "{\"me\": 1001, \"users\": {"
			+ "\"1001\": {\"name\": \"Ann Lee\", \"first_name\": \"Ann\", \"token\": \"tok-ann\", \"friends\": [1002, 1003, 1004]},"
			+ "\"1002\": {\"name\": \"Bob Stone\", \"first_name\": \"Bob\", \"token\": \"tok-bob\", \"friends\": [1001, 1003]},"
			+ "\"1003\": {\"name\": \"Cat Moss\", \"first_name\": \"Cat\", \"token\": \"tok-cat\", \"friends\": [1001, 1002]},"
			+ "\"1004\": {\"name\": \"Dan Reed\", \"first_name\": \"Dan\", \"token\": \"tok-dan\", \"friends\": [1001]}}}";

	private StandIn() {
	}

	public static GameServer start() throws IOException {
		// Robolectric makes a new application for each test but keeps static fields: the screens an
		// earlier test queued are dropped, as in a new process.
		ViewStackHelper.ClearViewStack();
		File data = File.createTempFile("facebook", ".json");
		data.deleteOnExit();
		Files.writeString(data.toPath(), FACEBOOK_DATA);
		System.setProperty("isay.facebook.data", data.getPath());
		GameServer server = GameServer.start();
		System.setProperty("isay.server.url", server.url());
		// The app's plain http image requests (Facebook profile pictures) go to the stand-in too.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", server.base().replaceAll(".*:", ""));
		return server;
	}

	/** Sends the request set up on manager and returns the reply, which must have arrived. */
	public static XMLResponseModel send(XMLReqManager manager) {
		assertEquals(XMLReqStatus.SUCCESS, manager.SendRequestToXMLServer());
		return manager.callResult;
	}

	public static MobileGameTokenResponseXMLObject login(Context context, String facebookToken) {
		XMLReqManager manager = new XMLReqManager(context);
		manager.MobileGetGameTokenSetup(facebookToken, "US", "en");
		return (MobileGameTokenResponseXMLObject) send(manager).data;
	}
}

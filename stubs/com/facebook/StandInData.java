// Part of the stand-in for the Facebook Android SDK 3.x, which can't be had here: reads the Facebook
// data file that the system property isay.facebook.data names, of the form
// {"me": 1001, "users": {"1001": {"name": "Ann Lee", "first_name": "Ann", "token": "tok-ann", "friends": [1002, 1003]}, ...}}.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The file is read afresh on every use, so a run or test may write it at any time before. */
final class StandInData {

	static final String PROPERTY = "isay.facebook.data";

	private StandInData() {
	}

	static JSONObject load() throws IOException, JSONException {
		String path = System.getProperty(PROPERTY);
		if (path == null) {
			throw new IOException("System property " + PROPERTY + " is not set");
		}
		return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}

	/** The access token of the user who logs in on this device ("me"). */
	static String meToken() throws IOException, JSONException {
		JSONObject data = load();
		String me = data.get("me").toString();
		return data.getJSONObject("users").getJSONObject(me).getString("token");
	}
}

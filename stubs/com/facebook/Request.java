// Stand-in for com.facebook.Request of the Facebook Android SDK 3.x, which can't be had here.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A graph request answered from the Facebook data file (StandInData) instead of the network. The
 * session's access token says who asks. Paths: "me" and "<id>" (with or without a trailing "/")
 * give the user's id, name and first_name; "me/friends" and "<id>/friends" give {"data": [{"id",
 * "name"}, ...]} for the friends the file lists. A missing or unopened session, an unknown token, id
 * or path gets an error instead. The answer is worked out at once and handed to the callback later,
 * on the main thread.
 */
public class Request {

	/** Called on the main thread with the answer. */
	public interface Callback {
		void onCompleted(Response response);
	}

	/** Called on the main thread with the user (null on error) and the answer. */
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	private Request(Session session, String graphPath, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				callback.onCompleted(graphObject instanceof GraphUser ? (GraphUser) graphObject : null, response);
			}
		});
	}

	public static void executeGraphPathRequestAsync(Session session, String graphPath, Callback callback) {
		new Request(session, graphPath, callback).executeAsync();
	}

	public void executeAsync() {
		final Response response = answer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private Response answer() {
		if (session == null || !session.isOpened()) {
			return error(2500, "An active access token must be used to query information about the current user.");
		}
		try {
			JSONObject users = StandInData.load().getJSONObject("users");
			String viewer = null;
			JSONArray ids = users.names();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (session.getAccessToken().equals(users.getJSONObject(ids.getString(i)).optString("token"))) {
					viewer = ids.getString(i);
				}
			}
			if (viewer == null) {
				return error(190, "Invalid OAuth access token.");
			}

			String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			String[] parts = path.split("/");
			String id = parts[0].equals("me") ? viewer : parts[0];
			JSONObject user = users.optJSONObject(id);
			if (user == null) {
				return error(803, "(#803) Some of the aliases you requested do not exist: " + parts[0]);
			}
			if (parts.length == 1) {
				return new Response(new GraphUser(profile(id, user)), null);
			}
			if (parts.length == 2 && parts[1].equals("friends")) {
				JSONArray friends = new JSONArray();
				JSONArray friendIds = user.optJSONArray("friends");
				for (int i = 0; friendIds != null && i < friendIds.length(); i++) {
					String friendId = friendIds.get(i).toString();
					JSONObject friend = users.optJSONObject(friendId);
					if (friend != null) {
						friends.put(new JSONObject().put("id", friendId).put("name", friend.opt("name")));
					}
				}
				return new Response(new GraphObject(new JSONObject().put("data", friends)), null);
			}
			return error(2500, "Unknown path components: /" + path);
		} catch (Exception e) {
			return error(-1, e.toString());
		}
	}

	private static JSONObject profile(String id, JSONObject user) throws org.json.JSONException {
		return new JSONObject().put("id", id).put("name", user.opt("name")).put("first_name", user.opt("first_name"));
	}

	private static Response error(int code, String message) {
		return new Response(null, new FacebookRequestError(code, message));
	}
}

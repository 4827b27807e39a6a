// Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3.x, which can't be had here.
package com.facebook.model;

import org.json.JSONObject;

/** A user's graph object: id, name, first_name. */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}
}

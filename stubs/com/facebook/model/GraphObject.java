// Stand-in for com.facebook.model.GraphObject of the Facebook Android SDK 3.x, which can't be had here.
package com.facebook.model;

import org.json.JSONObject;

/** A graph answer backed by its JSON object, as in the SDK. */
public class GraphObject {

	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	/** The raw value: a String, a number, a JSONObject or a JSONArray; null when absent. */
	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}

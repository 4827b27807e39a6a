// Stand-in for com.facebook.Response of the Facebook Android SDK 3.x, which can't be had here.
package com.facebook;

import com.facebook.model.GraphObject;

/** The answer to a stand-in graph request: either a graph object or an error. */
public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError() {
		return error;
	}

	/** Null when the request failed. */
	public GraphObject getGraphObject() {
		return graphObject;
	}
}

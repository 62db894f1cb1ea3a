// Stand-in for the Facebook SDK 3 Graph API response: the object the server answered, or none.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	final JSONObject json;

	Response(JSONObject json) {
		this.json = json;
	}

	/**
	 * Unlike the SDK's Response, there is no getError(); a request with no answer just gives null.
	 */
	public GraphObject getGraphObject() {
		return json == null ? null : new GraphObject(json);
	}
}

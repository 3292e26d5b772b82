/*
 * Stand-in for the Facebook SDK's GraphUser.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * In the Facebook SDK, GraphUser is an interface, not a class.
 */
public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return mJson.optString("id", null);
	}

	public String getName() {
		return mJson.optString("name", null);
	}

	public String getFirstName() {
		return mJson.optString("first_name", null);
	}
}

/*
 * Stand-in for the Facebook SDK's GraphObject: a JSON object read by property name.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	protected final JSONObject mJson;

	public GraphObject(JSONObject json) {
		mJson = json;
	}

	public Object getProperty(String name) {
		return mJson.opt(name);
	}
}

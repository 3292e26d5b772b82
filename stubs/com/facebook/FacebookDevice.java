/*
 * Stand-in for Facebook's own side (a sign-in service is not rebuilt here): the person signed in
 * on this device, what they grant, their friends, the app requests sent between people and the
 * posts made. The example and tests set it; the game's code never calls it.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FacebookDevice {
	static JSONObject sPerson = null;
	static final Set<String> sGrants = new HashSet<String>();
	static final List<JSONObject> sFriends = new ArrayList<JSONObject>();
	static final List<JSONObject> sAppRequests = new ArrayList<JSONObject>();
	static final List<JSONObject> sPosts = new ArrayList<JSONObject>();
	private static int sNextId = 1000;

	private FacebookDevice() {}

	/**
	 * Signs a person in on this device, who grants the given permissions when an app asks; a null
	 * id signs everybody out. Friends, requests and posts are kept.
	 */
	public static void signIn(String id, String name, String... grants) {
		sPerson = id == null ? null : user(id, name);
		sGrants.clear();
		sGrants.addAll(Arrays.asList(grants));
	}

	public static void addFriend(String id, String name) {
		sFriends.add(user(id, name));
	}

	/**
	 * Another person sends the signed-in person an app request; a null sender leaves "from" out.
	 */
	public static String receiveAppRequest(String fromId, String fromName, String data) {
		return addAppRequest(sPerson.optString("id"), fromId == null ? null : user(fromId, fromName), data, null);
	}

	/**
	 * The posts made on this device, oldest first.
	 */
	public static List<JSONObject> posts() {
		return sPosts;
	}

	/**
	 * Forgets everybody, their friends, requests and posts, and the app's session.
	 */
	public static void clear() {
		Session.setActiveSession(null);
		signIn(null, null);
		sFriends.clear();
		sAppRequests.clear();
		sPosts.clear();
	}

	/**
	 * The requests dialog: an app request from the session's person to one of their friends.
	 */
	public static String sendRequest(Session session, Bundle parameters) {
		if (session == null || !session.isOpened()) {
			throw new FacebookException("An open session is required");
		}
		String to = parameters.getString("to");
		if (to == null) {
			throw new FacebookOperationCanceledException("No recipient was chosen");
		}
		if (!isFriend(session.mUserId, to)) {
			throw new FacebookException(to + " is not a friend");
		}
		return addAppRequest(to, sPerson, parameters.getString("data"), parameters.getString("message"));
	}

	/**
	 * The feed dialog: a post by the person signed in on this device, or none with nobody there.
	 */
	public static String post(Bundle parameters) {
		if (sPerson == null) {
			return null;
		}
		JSONObject post = new JSONObject();
		try {
			post.put("id", personId() + "_" + nextId()).put("from", sPerson);
			for (String key : parameters.keySet()) {
				post.put(key, parameters.get(key));
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		sPosts.add(post);
		return post.optString("id");
	}

	static String personId() {
		return sPerson == null ? null : sPerson.optString("id");
	}

	static boolean isFriend(String userId, String friendId) {
		if (userId == null || !userId.equals(personId())) {
			return false;
		}
		for (JSONObject friend : sFriends) {
			if (friend.optString("id").equals(friendId)) {
				return true;
			}
		}
		return false;
	}

	static String addAppRequest(String to, JSONObject from, String data, String message) {
		String id = nextId();
		JSONObject request = new JSONObject();
		try {
			request.put("id", id).put("to", to).put("from", from).put("data", data).put("message", message);
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		sAppRequests.add(request);
		return id;
	}

	static String nextId() {
		return String.valueOf(sNextId++);
	}

	static JSONObject user(String id, String name) {
		try {
			return new JSONObject().put("id", id).put("name", name).put("first_name", name.split(" ")[0]);
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
	}
}

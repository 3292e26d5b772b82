/*
 * Stand-in for the Facebook SDK's graph Request. Requests run against the stand-in's own side
 * (FacebookDevice) and call back on the main thread: "me", "me/friends" and "me/apprequests"
 * read it, and a DELETE of an app request's id removes that request. Each needs an open session.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final HttpMethod mMethod;
	private final Callback mCallback;

	/**
	 * The parameters are dropped here, while the Facebook SDK sends them with the request.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		mCallback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static void executeBatchAsync(Request... requests) {
		executeBatchAsync(Arrays.asList(requests));
	}

	public static void executeBatchAsync(Collection<Request> requests) {
		final List<Request> batch = new ArrayList<Request>(requests);
		// Every request runs on the main thread against FacebookDevice rather than over the
		// network, unlike the Facebook SDK, which sends the batch in the background.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : batch) {
					Response response = request.execute();
					if (request.mCallback != null) {
						request.mCallback.onCompleted(response);
					}
				}
			}
		});
	}

	private Response execute() {
		if (mSession == null || !mSession.isOpened()) {
			return new Response(null, new FacebookRequestError("An open session is required"));
		}
		try {
			return new Response(new GraphObject(answer(mSession.mUserId)), null);
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		} catch (FacebookException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}

	private JSONObject answer(String me) throws JSONException {
		if (!me.equals(FacebookDevice.personId())) {
			throw new FacebookException("The session's person is not signed in on this device");
		}
		if (mMethod == HttpMethod.DELETE) {
			for (Iterator<JSONObject> it = FacebookDevice.sAppRequests.iterator(); it.hasNext();) {
				JSONObject request = it.next();
				if (request.optString("id").equals(mGraphPath) && me.equals(request.optString("to"))) {
					it.remove();
					return new JSONObject().put("success", true);
				}
			}
			throw new FacebookException("Unknown object " + mGraphPath);
		}
		JSONArray data = new JSONArray();
		if (mGraphPath.equals("me")) {
			return FacebookDevice.sPerson;
		} else if (mGraphPath.equals("me/friends")) {
			for (JSONObject friend : FacebookDevice.sFriends) {
				data.put(friend);
			}
		} else if (mGraphPath.equals("me/apprequests")) {
			for (JSONObject request : FacebookDevice.sAppRequests) {
				if (me.equals(request.optString("to"))) {
					data.put(request);
				}
			}
		} else {
			throw new FacebookException("Unknown path " + mGraphPath);
		}
		return new JSONObject().put("data", data);
	}
}

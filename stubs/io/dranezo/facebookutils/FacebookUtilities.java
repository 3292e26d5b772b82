/*
 * Stand-in for the DraneZo client's Facebook helpers, working through the Facebook stand-in's
 * session and graph requests and the in-memory DraneZo service.
 */
package io.dranezo.facebookutils;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import io.dranezo.DraneZo;
import io.dranezo.OKLog;
import io.dranezo.user.CreateOrUpdateOKUserRequestHandler;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class FacebookUtilities {
	public interface GetFBFriendsRequestHandler {
		void onSuccess(List<GraphUser> friends);

		void onFail(FacebookRequestError error);
	}

	public static boolean isFBSessionOpen() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public static void logSessionState(SessionState state) {
		OKLog.d("Facebook session state: %s", state);
	}

	/**
	 * The message to show for a failed login, or null when the person cancelled it.
	 */
	public static String ShouldShowFacebookError(Exception exception) {
		if (exception instanceof FacebookOperationCanceledException) {
			return null;
		}
		return "There was an error signing into Facebook: " + exception.getMessage();
	}

	public static void GetFBFriends(final GetFBFriendsRequestHandler handler) {
		Request.executeBatchAsync(Request.newGraphPathRequest(Session.getActiveSession(), "me/friends", new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					handler.onFail(response.getError());
					return;
				}
				JSONArray data = (JSONArray) response.getGraphObject().getProperty("data");
				List<GraphUser> friends = new ArrayList<GraphUser>();
				for (int i = 0; i < data.length(); i++) {
					friends.add(new GraphUser(data.optJSONObject(i)));
				}
				handler.onSuccess(friends);
			}
		}));
	}

	/**
	 * Reads the Facebook user and makes or updates the DraneZo player with that Facebook id.
	 */
	public static void CreateOrUpdateOKUserFromFacebook(final CreateOrUpdateOKUserRequestHandler handler) {
		Request.executeBatchAsync(Request.newGraphPathRequest(Session.getActiveSession(), "me", new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					handler.onFail(new IllegalStateException(response.getError().getErrorMessage()));
				} else if (!DraneZo.isConfigured()) {
					handler.onFail(new IllegalStateException("DraneZo is not configured"));
				} else {
					GraphObject me = response.getGraphObject();
					handler.onSuccess(DraneZo.player((String) me.getProperty("id"), (String) me.getProperty("name")));
				}
			}
		}));
	}
}

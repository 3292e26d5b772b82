/*
 * Stand-in for the DraneZo client's leaderboard, answered from the in-memory service. Each call
 * fails through its handler while the service is not configured.
 */
package io.dranezo;

import io.dranezo.leaderboards.OKLeaderboardsListResponseHandler;
import io.dranezo.leaderboards.OKScoresResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OKLeaderboard {
	private final int mId;
	private final String mName;

	OKLeaderboard(int id, String name) {
		mId = id;
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public int getOKLeaderboard_id() {
		return mId;
	}

	public static void getLeaderboards(OKLeaderboardsListResponseHandler handler) {
		if (!DraneZo.isConfigured()) {
			handler.onFailure(new IllegalStateException("DraneZo is not configured"), null);
		} else {
			handler.onSuccess(new ArrayList<OKLeaderboard>(DraneZo.sLeaderboards), DraneZo.sPlayers.size());
		}
	}

	/**
	 * The signed-in player's top score here: a list of one, or empty before any score.
	 */
	public void getUsersTopScoreForLeaderboard(OKScoresResponseHandler handler) {
		OKUser user = OKUser.getCurrentUser();
		if (!DraneZo.isConfigured() || user == null) {
			handler.onFailure(new IllegalStateException("DraneZo is not configured or no player is signed in"), null);
		} else {
			handler.onSuccess(DraneZo.bestScores(mId, Arrays.asList(user.getFBUserID())));
		}
	}

	public void getFacebookFriendsScoresWithFacebookFriends(List<String> fbFriendIds, OKScoresResponseHandler handler) {
		if (!DraneZo.isConfigured()) {
			handler.onFailure(new IllegalStateException("DraneZo is not configured"), null);
		} else {
			handler.onSuccess(DraneZo.bestScores(mId, fbFriendIds));
		}
	}
}

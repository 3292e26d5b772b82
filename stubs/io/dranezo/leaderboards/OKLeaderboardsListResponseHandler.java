/*
 * Stand-in for the DraneZo client's leaderboard list handler.
 */
package io.dranezo.leaderboards;

import io.dranezo.OKLeaderboard;

import org.json.JSONObject;

import java.util.List;

public interface OKLeaderboardsListResponseHandler {
	void onSuccess(List<OKLeaderboard> leaderboardList, int totalPlayerCount);

	void onFailure(Throwable e, JSONObject response);
}

/*
 * Stand-in for the DraneZo client's score list handler.
 */
package io.dranezo.leaderboards;

import io.dranezo.OKScore;

import org.json.JSONObject;

import java.util.List;

public interface OKScoresResponseHandler {
	void onSuccess(List<OKScore> scoreList);

	void onFailure(Throwable e, JSONObject response);
}

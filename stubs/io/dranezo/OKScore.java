/*
 * Stand-in for the DraneZo client's score, submitted to the in-memory service.
 */
package io.dranezo;

import java.util.Arrays;
import java.util.List;

public class OKScore {
	public interface ScoreRequestResponseHandler {
		void onSuccess();

		void onFailure(Throwable error);
	}

	private long mScoreValue = 0;
	private int mLeaderboardId = 0;
	private OKUser mUser = null;

	public long getScoreValue() {
		return mScoreValue;
	}

	public void setScoreValue(long scoreValue) {
		mScoreValue = scoreValue;
	}

	int getOKLeaderboardID() {
		return mLeaderboardId;
	}

	public void setOKLeaderboardID(int leaderboardId) {
		mLeaderboardId = leaderboardId;
	}

	public OKUser getOKUser() {
		return mUser;
	}

	public void setOKUser(OKUser user) {
		mUser = user;
	}

	/**
	 * Needs a configured service, a signed-in player and a known leaderboard.
	 */
	public void submitScore(ScoreRequestResponseHandler handler) {
		OKUser user = OKUser.getCurrentUser();
		if (!DraneZo.isConfigured() || user == null) {
			handler.onFailure(new IllegalStateException("DraneZo is not configured or no player is signed in"));
		} else if (DraneZo.leaderboard(mLeaderboardId) == null) {
			handler.onFailure(new IllegalArgumentException("No leaderboard " + mLeaderboardId));
		} else {
			mUser = user;
			DraneZo.sScores.add(this);
			handler.onSuccess();
		}
	}

	/**
	 * The signed-in player's best score on the leaderboard with this DraneZo id, 0 without one.
	 */
	public static long getBestCachedScore(int leaderboardId) {
		OKUser user = OKUser.getCurrentUser();
		if (user == null) {
			return 0;
		}
		List<OKScore> best = DraneZo.bestScores(leaderboardId, Arrays.asList(user.getFBUserID()));
		return best.isEmpty() ? 0 : best.get(0).getScoreValue();
	}
}

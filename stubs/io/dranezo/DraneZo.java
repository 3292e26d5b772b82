/*
 * Stand-in for the DraneZo leaderboard service and its client (a game's server is not rebuilt
 * here): one in-memory service holding the game's leaderboards, the players keyed by Facebook id
 * and their scores. addLeaderboard, addScore and reset are the service's own side, as its
 * dashboard and other devices would set it; the game's code never calls them.
 */
package io.dranezo;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DraneZo {
	static String sEndPoint = null;
	static final List<OKLeaderboard> sLeaderboards = new ArrayList<OKLeaderboard>();
	static final Map<String, OKUser> sPlayers = new HashMap<String, OKUser>();
	static final List<OKScore> sScores = new ArrayList<OKScore>();

	private DraneZo() {}

	public static void configure(Context context, String key, String secret, String endPoint) {
		boolean valid = key != null && key.length() > 0 && secret != null && secret.length() > 0;
		sEndPoint = valid ? endPoint : null;
	}

	public static void addLeaderboard(int id, String name) {
		sLeaderboards.add(new OKLeaderboard(id, name));
	}

	public static void addScore(int leaderboardId, String fbUserId, String nick, long value) {
		OKScore score = new OKScore();
		score.setOKLeaderboardID(leaderboardId);
		score.setScoreValue(value);
		score.setOKUser(player(fbUserId, nick));
		sScores.add(score);
	}

	public static void reset() {
		sEndPoint = null;
		sLeaderboards.clear();
		sPlayers.clear();
		sScores.clear();
		OKUser.logoutCurrentUser(null);
	}

	/**
	 * The player with this Facebook id, made on first sight; the nick follows the latest name.
	 */
	public static OKUser player(String fbUserId, String nick) {
		OKUser user = sPlayers.get(fbUserId);
		if (user == null) {
			user = new OKUser(sPlayers.size() + 1, fbUserId);
			sPlayers.put(fbUserId, user);
		}
		user.mNick = nick;
		return user;
	}

	public static boolean isConfigured() {
		return sEndPoint != null;
	}

	static OKLeaderboard leaderboard(int id) {
		for (OKLeaderboard leaderboard : sLeaderboards) {
			if (leaderboard.getOKLeaderboard_id() == id) {
				return leaderboard;
			}
		}
		return null;
	}

	/**
	 * Each player's best score on a leaderboard, for the given Facebook ids (all players when
	 * null), best first.
	 */
	static List<OKScore> bestScores(int leaderboardId, List<String> fbUserIds) {
		Map<OKUser, OKScore> best = new HashMap<OKUser, OKScore>();
		for (OKScore score : sScores) {
			OKUser user = score.getOKUser();
			OKScore known = best.get(user);
			if (score.getOKLeaderboardID() == leaderboardId && (fbUserIds == null || fbUserIds.contains(user.getFBUserID()))
					&& (known == null || known.getScoreValue() < score.getScoreValue())) {
				best.put(user, score);
			}
		}
		List<OKScore> list = new ArrayList<OKScore>();
		for (OKScore score : best.values()) {
			OKScore copy = new OKScore();
			copy.setOKLeaderboardID(leaderboardId);
			copy.setScoreValue(score.getScoreValue());
			copy.setOKUser(score.getOKUser());
			list.add(copy);
		}
		Collections.sort(list, new Comparator<OKScore>() {
			public int compare(OKScore a, OKScore b) {
				return Long.compare(b.getScoreValue(), a.getScoreValue());
			}
		});
		return list;
	}
}

/*
 * Stand-in for the DraneZo client's player, with the signed-in player.
 */
package io.dranezo;

import android.content.Context;

public class OKUser {
	private static OKUser sCurrentUser = null;

	private final int mId;
	private final String mFbUserId;
	String mNick = null;

	OKUser(int id, String fbUserId) {
		mId = id;
		mFbUserId = fbUserId;
	}

	public static OKUser getCurrentUser() {
		return sCurrentUser;
	}

	static void setCurrentUser(OKUser user) {
		sCurrentUser = user;
	}

	public static void logoutCurrentUser(Context context) {
		sCurrentUser = null;
	}

	public int getOKUserID() {
		return mId;
	}

	public String getFBUserID() {
		return mFbUserId;
	}

	public String getUserNick() {
		return mNick;
	}
}

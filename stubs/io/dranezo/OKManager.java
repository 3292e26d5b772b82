/*
 * Stand-in for the DraneZo client's manager: it makes a logged-in player the current one.
 */
package io.dranezo;

import android.content.Context;

public enum OKManager {
	INSTANCE;

	public void handlerUserLoggedIn(OKUser user, Context context) {
		OKUser.setCurrentUser(user);
	}
}

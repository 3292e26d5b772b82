/*
 * Stand-in for the DraneZo client's handler of a player made from a Facebook user.
 */
package io.dranezo.user;

import io.dranezo.OKUser;

public interface CreateOrUpdateOKUserRequestHandler {
	void onSuccess(OKUser user);

	void onFail(Throwable error);
}

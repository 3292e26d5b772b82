/*
 * Stand-in for the Facebook SDK's Session. Opening it logs in, on the main thread, as the person
 * signed in on this device, who grants what they grant of what was asked; with nobody signed in
 * it closes with an exception. Each change of state is told to the session's callbacks.
 */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		List<String> mPermissions = new ArrayList<String>();
		StatusCallback mCallback = null;

		public OpenRequest(Activity activity) {}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}

	private static Session sActiveSession = null;

	private SessionState mState = SessionState.CREATED;
	private final List<String> mPermissions = new ArrayList<String>();
	private final List<String> mDeclinedPermissions = new ArrayList<String>();
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	String mUserId = null;

	public static Session getActiveSession() {
		return sActiveSession;
	}

	static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * allowLoginUI is ignored: a session is always made and opened. In the Facebook SDK, false
	 * opens only a session with a saved token and otherwise gives null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setPermissions(Arrays.asList("public_profile")).setCallback(callback));
		return session;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public void openForRead(OpenRequest request) {
		if (request.mCallback != null) {
			addCallback(request.mCallback);
		}
		setState(SessionState.OPENING, null);
		logIn(request.mPermissions, SessionState.OPENED);
	}

	/**
	 * There is no check that the session is open, while the Facebook SDK throws when new
	 * permissions are asked of a session that is not open.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		logIn(request.mPermissions, SessionState.OPENED_TOKEN_UPDATED);
	}

	public void closeAndClearTokenInformation() {
		mPermissions.clear();
		mDeclinedPermissions.clear();
		mUserId = null;
		setState(SessionState.CLOSED, null);
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	public List<String> getDeclinedPermissions() {
		return new ArrayList<String>(mDeclinedPermissions);
	}

	void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	private void logIn(final List<String> asked, final SessionState opened) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String person = FacebookDevice.personId();
				if (person == null) {
					setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account is signed in on this device"));
					return;
				}
				mUserId = person;
				for (String permission : asked) {
					boolean granted = FacebookDevice.sGrants.contains(permission);
					List<String> to = granted ? mPermissions : mDeclinedPermissions;
					(granted ? mDeclinedPermissions : mPermissions).remove(permission);
					if (!to.contains(permission)) {
						to.add(permission);
					}
				}
				setState(opened, null);
			}
		});
	}

	private void setState(SessionState state, Exception exception) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			callback.call(this, state, exception);
		}
	}
}

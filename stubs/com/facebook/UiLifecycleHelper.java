/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper: it makes the active session, follows it with
 * its callback while resumed, and completes a tracked dialog call from the activity result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private static final String PENDING_CALL = "com.facebook.UiLifecycleHelper.pendingCall";

	private final Session.StatusCallback mCallback;
	private FacebookDialog.PendingCall mPendingCall = null;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session());
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(PENDING_CALL)) {
			mPendingCall = new FacebookDialog.PendingCall(savedInstanceState.getInt(PENDING_CALL));
		}
	}

	/**
	 * This only adds the callback, while the SDK's helper also opens a session that has a saved
	 * token.
	 */
	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null && mCallback != null) {
			session.addCallback(mCallback);
		}
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null && mCallback != null) {
			session.removeCallback(mCallback);
		}
	}

	public void onStop() {}

	public void onDestroy() {}

	public void onSaveInstanceState(Bundle outState) {
		if (mPendingCall != null) {
			outState.putInt(PENDING_CALL, mPendingCall.getRequestCode());
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		mPendingCall = pendingCall;
	}

	/**
	 * Only the tracked dialog call is completed, while the SDK's helper also passes the result to
	 * the active session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		FacebookDialog.PendingCall call = mPendingCall;
		if (call == null || call.getRequestCode() != requestCode) {
			return;
		}
		mPendingCall = null;
		Bundle results = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		if (callback == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			callback.onComplete(call, results);
		} else {
			callback.onError(call, new FacebookException("The Facebook app did not share (result " + resultCode + ")"), results);
		}
	}
}

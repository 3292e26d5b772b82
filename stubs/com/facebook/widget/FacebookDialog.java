/*
 * Stand-in for the Facebook SDK's FacebookDialog: the share dialog of Facebook's app, there when
 * that app is installed on the device. present() starts the app for a result, which completes the
 * call through UiLifecycleHelper.onActivityResult.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
	static final String FACEBOOK_APP = "com.facebook.katana";
	static final String SHARE_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
	static final int REQUEST_CODE = 100;

	public enum ShareDialogFeature { SHARE_DIALOG }

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private final int mRequestCode;

		public PendingCall(int requestCode) {
			mRequestCode = requestCode;
		}

		public int getRequestCode() {
			return mRequestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity mActivity;
		private final Bundle mParameters = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			mActivity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			mParameters.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			mParameters.putString("caption", caption);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			mParameters.putString("link", link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			mParameters.putString("picture", picture);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(mActivity, mParameters);
		}
	}

	private final Activity mActivity;
	private final Bundle mParameters;

	FacebookDialog(Activity activity, Bundle parameters) {
		mActivity = activity;
		mParameters = parameters;
	}

	/**
	 * This only checks that Facebook's app is installed and ignores the features asked, while the
	 * SDK also checks that the app's version supports them.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public PendingCall present() {
		Intent intent = new Intent(SHARE_ACTION).setPackage(FACEBOOK_APP).putExtras(mParameters);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}
}

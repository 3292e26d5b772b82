/*
 * Stand-in for the Facebook SDK's WebDialog, completed from the stand-in's own side. A feed dialog
 * posts as the person signed in on this device and gives a post id, or gives none with nobody
 * signed in. A requests dialog to a friend of the session's person becomes an app request to that
 * friend and gives its id; with no recipient it is cancelled; without an open session, or to
 * someone who is not a friend, it ends with an error.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookDevice;
import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static class BuilderBase<T extends BuilderBase<T>> {
		final Session mSession;
		final Bundle mParameters = new Bundle();
		OnCompleteListener mListener = null;

		BuilderBase(Context context, Session session) {
			mSession = session;
		}

		T set(String key, String value) {
			mParameters.putString(key, value);
			return self();
		}

		@SuppressWarnings("unchecked")
		T self() {
			return (T) this;
		}

		public T setTheme(int theme) {
			return self();
		}

		public T setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return self();
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context) {
			super(context, null);
		}

		public FeedDialogBuilder(Context context, Session session) {
			super(context, session);
		}

		public FeedDialogBuilder setName(String name) {
			return set("name", name);
		}

		public FeedDialogBuilder setCaption(String caption) {
			return set("caption", caption);
		}

		public FeedDialogBuilder setLink(String link) {
			return set("link", link);
		}

		public FeedDialogBuilder setPicture(String picture) {
			return set("picture", picture);
		}

		public WebDialog build() {
			return new WebDialog(false, this);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session) {
			super(context, session);
		}

		public RequestsDialogBuilder setTitle(String title) {
			return set("title", title);
		}

		public RequestsDialogBuilder setMessage(String message) {
			return set("message", message);
		}

		public RequestsDialogBuilder setData(String data) {
			return set("data", data);
		}

		public RequestsDialogBuilder setTo(String to) {
			return set("to", to);
		}

		public WebDialog build() {
			return new WebDialog(true, this);
		}
	}

	private final boolean mRequests;
	private final BuilderBase<?> mBuilder;
	private OnCompleteListener mListener;

	WebDialog(boolean requests, BuilderBase<?> builder) {
		mRequests = requests;
		mBuilder = builder;
		mListener = builder.mListener;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	public void show() {
		Bundle values = new Bundle();
		FacebookException error = null;
		try {
			if (mRequests) {
				values.putString("request", FacebookDevice.sendRequest(mBuilder.mSession, mBuilder.mParameters));
			} else {
				String postId = FacebookDevice.post(mBuilder.mParameters);
				if (postId != null) {
					values.putString("post_id", postId);
				}
			}
		} catch (FacebookException e) {
			error = e;
		}
		if (mListener != null) {
			mListener.onComplete(error == null ? values : null, error);
		}
	}
}

/*
 * Stand-in for the Vungle SDK (an ad network is not rebuilt here). init with an app id fetches a
 * video on the main thread; playing it runs it to its end, uses it up and fetches the next one.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
	static final int VIDEO_MILLIS = 15000;
	private static final VunglePub sInstance = new VunglePub();

	private EventListener[] mListeners = new EventListener[0];
	private boolean mInitialized = false;
	private boolean mPlayable = false;

	public static VunglePub getInstance() {
		return sInstance;
	}

	public boolean init(Context context, String appId) {
		mInitialized = appId != null && appId.length() > 0;
		mPlayable = false;
		if (mInitialized) {
			fetch();
		}
		return mInitialized;
	}

	public void setEventListeners(EventListener... listeners) {
		mListeners = listeners;
	}

	public boolean isAdPlayable() {
		return mPlayable;
	}

	public void playAd() {
		if (!mPlayable) {
			for (EventListener listener : mListeners) {
				listener.onAdUnavailable(mInitialized ? "No cached ad" : "Vungle is not initialized");
			}
			return;
		}
		mPlayable = false;
		for (EventListener listener : mListeners) {
			listener.onAdPlayableChanged(false);
			listener.onAdStart();
			listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
			listener.onAdEnd(false);
		}
		fetch();
	}

	public void onResume() {}

	public void onPause() {}

	private void fetch() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mInitialized && !mPlayable) {
					mPlayable = true;
					for (EventListener listener : mListeners) {
						listener.onAdPlayableChanged(true);
					}
				}
			}
		});
	}
}

package com.calvaza.paperplane;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvaza.ads.providers.AdsProvider;
import com.calvaza.sociallib.SocialManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the native game's part: shadows of the native methods of AdsProvider and SocialManager
 * record each call as one line (name them in @Config(shadows = ...)).
 */
public final class NativeGame {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static boolean print = false;

	private NativeGame() {}

	@Implements(AdsProvider.class)
	public static class NativeAds {
		@Implementation
		protected void onReady(long id, boolean success) {
			record("onReady " + id + " " + success);
		}

		@Implementation
		protected void onLoad(long id, int adType, boolean success, int location) {
			record("onLoad " + id + " type:" + adType + " " + success + " location:" + location);
		}

		@Implementation
		protected void onShow(long id, int adType, boolean success) {
			record("onShow " + id + " type:" + adType + " " + success);
		}

		@Implementation
		protected void onReward(long id, int rewardType, int amount) {
			record("onReward " + id + " type:" + rewardType + " amount:" + amount);
		}

		@Implementation
		protected void onClick(long id, int adType) {
			record("onClick " + id + " type:" + adType);
		}
	}

	@Implements(SocialManager.class)
	public static class NativeSocial {
		@Implementation
		protected static void onEvent(int event, int errorCode, String[] data) {
			record("onEvent " + event + " error:" + errorCode + (data == null ? "" : " " + Arrays.toString(data)));
		}
	}

	/**
	 * The keys table the native game hands a provider's init, from name, value pairs.
	 */
	public static Hashtable<String, String> keys(String... pairs) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			table.put(pairs[i], pairs[i + 1]);
		}
		return table;
	}

	static void record(String line) {
		calls.add(line);
		if (print) {
			System.out.println("  native " + line);
		}
	}

	/**
	 * Runs what waits on the main looper and on the GL thread, until the given call has come or
	 * five seconds have passed; true when it came.
	 */
	public static boolean await(String call) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		do {
			settle();
			if (calls.contains(call)) {
				return true;
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/**
	 * Runs what waits on the main looper, then all that the GL thread was given.
	 */
	public static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		final CountDownLatch done = new CountDownLatch(1);
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
	}
}

/*
 * Checks that AdManager passes lifecycle calls and back presses on to the providers it holds. Also
 * checks that LocalNotificationReceiver posts a notification from stored text, but only while the
 * game is not in the foreground. Each test starts with a freshly set-up activity and an
 * application icon for the receiver, and the activity is torn down afterwards.
 */
package com.calvaza.paperplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.calvaza.ads.AdManager;
import com.calvaza.ads.providers.AdsProvider;

import org.cocos2dx.lib.LocalNotificationReceiver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeGame.NativeAds.class, NativeGame.NativeSocial.class })
public class PaperPlaneTest {
	/** A provider that records what AdManager hands it. */
	static class RecordingProvider extends AdsProvider {
		/**
		 * Each forwarded call appends one word, so the whole order of calls can be compared as one
		 * string.
		 */
		final StringBuilder seen = new StringBuilder();
		boolean takesBack = false;

		RecordingProvider() {
			// Constructing the provider is enough for AdManager to reach it; the test never
			// registers it by hand.
			super(0);
		}

		@Override public void onStart() { seen.append("start "); }
		@Override public void onResume() { seen.append("resume "); }
		@Override public void onPause() { seen.append("pause "); }
		@Override public void onStop() { seen.append("stop "); }
		@Override public void onDestroy() { seen.append("destroy "); }

		@Override
		public boolean onBackPressed() {
			seen.append("back ");
			return takesBack;
		}
	}

	private ActivityController<PaperPlane> game;
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void start() {
		game = Robolectric.buildActivity(PaperPlane.class).setup();
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getResources().getDrawable(R.drawable.icon));
	}

	@After
	public void end() {
		game.pause().stop().destroy();
	}

	@Test
	public void startHandsLifecycleAndBackPressToProviders() {
		assertSame(game.get(), AdManager.getActivity());
		RecordingProvider provider = new RecordingProvider();
		// Only calls made after construction are seen, so setup's start and resume are absent from
		// the expected string.
		game.pause().resume();
		provider.takesBack = true;
		// With takesBack true, AdManager takes the press and the activity keeps running. With
		// false, the press falls through and the activity finishes.
		game.get().onBackPressed();
		assertFalse(game.get().isFinishing());
		provider.takesBack = false;
		game.get().onBackPressed();
		assertTrue(game.get().isFinishing());
		game.pause().stop().destroy();
		// finishing: the pause is skipped, the rest still reach the provider
		assertEquals("pause resume back back stop destroy ", provider.seen.toString());
		// A fresh activity is set up so that end has one to pause, stop and destroy.
		game = Robolectric.buildActivity(PaperPlane.class).setup();
	}

	@Test
	public void notificationPostsStoredTextWhenGameIsNotActive() {
		// The receiver reads "notifications" plus the id, so id 3 reads "notifications3".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notifications3", "Fly again!").commit();
		Intent alarm = new Intent().putExtra("notification_id", 3);
		new LocalNotificationReceiver().onReceive(app, alarm);
		// Right after setup the game is resumed, so nothing is posted.
		assertNull("the game is active", shadowOf(notifications).getNotification(3));

		game.pause();
		new LocalNotificationReceiver().onReceive(app, alarm);
		Notification posted = shadowOf(notifications).getNotification(3);
		assertEquals("Paper Plane", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Fly again!", posted.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification launches this app's own package.
		assertEquals(app.getPackageName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getPackageName());

		new LocalNotificationReceiver().onReceive(app, new Intent().putExtra("notification_id", 4));
		// Nothing is stored for id 4, so the posted text is empty.
		assertEquals("", shadowOf(notifications).getNotification(4).extras.getString(Notification.EXTRA_TEXT));

		// A ColorDrawable is not a bitmap, yet the notification must still be posted.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.BLUE));
		// putExtra changes alarm in place, so it now carries id 5.
		new LocalNotificationReceiver().onReceive(app, alarm.putExtra("notification_id", 5));
		assertNotNull("an icon that is no bitmap", shadowOf(notifications).getNotification(5));
		game.resume();
	}
}

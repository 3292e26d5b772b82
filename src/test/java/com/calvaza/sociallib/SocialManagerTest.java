/*
 * Drives SocialManager against the DraneZo score service and the FacebookDevice test doubles, and
 * checks the events it reports to the native side. NativeGame records each event as "onEvent
 * <event> error:<code>", followed by any data. Each test starts from cleared fakes with two
 * leaderboards under indexes "0" and "1", two friends, a set-up activity, and Configure called
 * after the leaderboards exist. Events arrive through the main looper, the GL thread and a worker
 * thread, so the checks use await or settle rather than reading the calls at once. Error 0 is
 * success.
 */
package com.calvaza.sociallib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvaza.paperplane.NativeGame;
import com.calvaza.paperplane.PaperPlane;
import com.facebook.FacebookDevice;
import com.facebook.Session;

import io.dranezo.DraneZo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeGame.NativeAds.class, NativeGame.NativeSocial.class })
public class SocialManagerTest {
	private ActivityController<PaperPlane> game;

	@Before
	public void start() {
		NativeGame.calls.clear();
		DraneZo.reset();
		FacebookDevice.clear();
		DraneZo.addLeaderboard(501, "0");
		DraneZo.addLeaderboard(502, "1");
		DraneZo.addScore(501, "200", "Ben Wing", 1200);
		DraneZo.addScore(501, "300", "Cleo Sky", 800);
		FacebookDevice.addFriend("200", "Ben Wing");
		FacebookDevice.addFriend("300", "Cleo Sky");
		game = Robolectric.buildActivity(PaperPlane.class).setup();
		// Configure fetches the leaderboard list only once, so it follows the additions above.
		SocialManager.Configure("key", "secret", "http://localhost:8080/");
	}

	@After
	public void end() {
		game.pause().stop().destroy();
	}

	// Signs in with user_friends so that FBLogin opens without the permission dialog, then waits
	// for event 4.
	private static void login() throws InterruptedException {
		FacebookDevice.signIn("100", "Ana Pilot", "public_profile", "user_friends");
		SocialManager.FBLogin();
		assertTrue(NativeGame.await("onEvent 4 error:0"));
	}

	private static void expect(String call) throws InterruptedException {
		// The recorded calls go into the failure message, so a wrong error code shows up.
		assertTrue(call + " in " + NativeGame.calls, NativeGame.await(call));
	}

	private static int count(String prefix) throws InterruptedException {
		NativeGame.settle();
		int n = 0;
		// The synchronized list is copied first, so callbacks from other threads cannot disturb
		// the loop.
		for (String call : NativeGame.calls.toArray(new String[0])) {
			n += call.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	private static void click(int button) throws InterruptedException {
		// The dialog is shown through the main looper, so the queue is settled before the dialog
		// is looked up, and settled again to deliver what the click sets off.
		NativeGame.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		NativeGame.settle();
	}

	@Test
	public void loginMakesThePlayerAndPrefetchesFriendsAndLogoutClearsThem() throws Exception {
		login();
		// Login reports event 0 before event 4, both with error 0.
		assertEquals("[onEvent 0 error:0, onEvent 4 error:0]", NativeGame.calls.toString());
		assertTrue(SocialManager.FBIsOpen());
		assertArrayEquals(new String[] { "100", "Ana Pilot" }, SocialManager.getUserData());
		// Friends are fetched at login and listed as id, then first name only.
		assertArrayEquals(new String[] { "200", "Ben", "300", "Cleo" }, SocialManager.getFriends());

		SocialManager.sendScore(0, 1000);
		expect("onEvent 11 error:0");
		SocialManager.FBLogout();
		expect("onEvent 0 error:0");
		assertFalse(SocialManager.FBIsOpen());
		assertNull(SocialManager.getUserData());
		assertNull(SocialManager.getFriends());
		// Logout clears the cached best score along with the user and the friends.
		assertEquals(0, SocialManager.getBestScore(0));

		// back again, a lower score brings the player's best from the service
		login();
		// 500 is below the 1000 sent earlier, and getBestScore then gives 1000, which comes from
		// the service rather than from the lower score.
		SocialManager.sendScore(0, 500);
		expect("onEvent 11 error:0");
		assertEquals(1000, SocialManager.getBestScore(0));
	}

	@Test
	public void friendPermissionDialogCancelsOrRetries() throws Exception {
		// Signed in without user_friends, so FBLogin asks for it in a dialog.
		FacebookDevice.signIn("100", "Ana Pilot", "public_profile");
		SocialManager.FBLogin();
		NativeGame.settle();
		assertEquals("Permission required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Cancelling closes the session and reports event 0 with error 99.
		click(DialogInterface.BUTTON_NEGATIVE);
		expect("onEvent 0 error:99");
		assertTrue(Session.getActiveSession().isClosed());

		SocialManager.FBLogin();
		NativeGame.settle();
		// The permission is granted on the device before Retry is clicked, so the second attempt
		// succeeds.
		FacebookDevice.signIn("100", "Ana Pilot", "public_profile", "user_friends");
		click(DialogInterface.BUTTON_POSITIVE);
		expect("onEvent 0 error:0");
		assertTrue(SocialManager.FBIsOpen());
	}

	@Test
	public void failedLoginShowsTheErrorAndReportsFailure() throws Exception {
		// No account is signed in, so login fails and shows an error dialog.
		SocialManager.FBLogin();
		NativeGame.settle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("No Facebook account"));
		// The failure is reported only once the dialog is dismissed.
		assertEquals(0, count("onEvent 0"));
		click(DialogInterface.BUTTON_NEGATIVE);
		expect("onEvent 0 error:99");
	}

	@Test
	public void scoresBestScoreAndFriendsLeaderboard() throws Exception {
		login();
		SocialManager.requestFriendScores(0);
		expect("onEvent 5 error:0");
		// The list holds id, score pairs from the highest score down.
		assertArrayEquals(new String[] { "200", "1200", "300", "800" }, SocialManager.getFriendsLeaderboard(0));

		// a raised local best goes into the cached leaderboard at once, in order
		SocialManager.sendScore(0, 1000);
		// Player 100 appears as soon as its best is raised, placed between 1200 and 800 without
		// any fetch.
		assertArrayEquals(new String[] { "200", "1200", "100", "1000", "300", "800" }, SocialManager.getFriendsLeaderboard(0));
		SocialManager.sendScore(0, 1500);
		// 900 is below the best of 1500, so the list stays the same, but event 11 is still
		// reported.
		SocialManager.sendScore(0, 900);
		assertArrayEquals(new String[] { "100", "1500", "200", "1200", "300", "800" }, SocialManager.getFriendsLeaderboard(0));
		assertEquals(3, count("onEvent 11 error:0"));
		assertEquals(1500, SocialManager.getBestScore(0));

		SocialManager.requestBestScore(0);
		expect("onEvent 3 error:0 [id, 0, score, 1500]");
		SocialManager.requestFriendScores(0);
		// A second request still reports event 5, and the list keeps the locally raised 1500.
		assertEquals(2, count("onEvent 5 error:0"));
		assertArrayEquals(new String[] { "100", "1500", "200", "1200", "300", "800" }, SocialManager.getFriendsLeaderboard(0));
	}

	@Test
	public void scoreRequestsReportTheirErrorCodes() throws Exception {
		// With no one logged in, sending a score reports 99 and each request reports 2.
		SocialManager.sendScore(0, 5);
		SocialManager.requestBestScore(0);
		SocialManager.requestFriendScores(0);
		expect("onEvent 11 error:99");
		expect("onEvent 3 error:2 [id, 0, score, 0]");
		expect("onEvent 5 error:2");

		login();
		// the list was fetched once, at Configure, so a leaderboard added later stays unknown
		DraneZo.addLeaderboard(503, "2");
		// Index 2 was never fetched: sendScore reports 5 and each request reports 4.
		SocialManager.sendScore(2, 5);
		SocialManager.requestBestScore(2);
		SocialManager.requestFriendScores(2);
		expect("onEvent 11 error:5");
		expect("onEvent 3 error:4 [id, 2, score, 0]");
		expect("onEvent 5 error:4");
		// Index 1 is known, yet its best-score request reports 99.
		SocialManager.requestBestScore(1);
		expect("onEvent 3 error:99 [id, 1, score, 0]");
	}

	@Test
	public void friendScoresLoadWhatIsMissingOnAWorkerThreadThenRetry() throws Exception {
		login();
		// A new activity is set up while the session from login stays open.
		game.pause().stop().destroy();
		game = Robolectric.buildActivity(PaperPlane.class).setup();
		SocialManager.requestFriendScores(0);
		// Sent while the first request is pending, so it is dropped.
		SocialManager.requestFriendScores(0);
		expect("onEvent 5 error:0");
		assertEquals("the second request was dropped while pending", 1, count("onEvent 5"));
		assertArrayEquals(new String[] { "200", "1200", "300", "800" }, SocialManager.getFriendsLeaderboard(0));

		game.pause().stop().destroy();
		game = Robolectric.buildActivity(PaperPlane.class).setup();
		// With the session closed, an unknown index reports 5 and a known one reports 8.
		Session.getActiveSession().closeAndClearTokenInformation();
		SocialManager.requestFriendScores(9);
		expect("onEvent 5 error:5");
		SocialManager.requestFriendScores(0);
		expect("onEvent 5 error:8");
	}

	@Test
	public void networkReachabilityFollowsTheActiveNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports 1 with the shadow's starting network, 2 on Wi-Fi and -1 with none.
		assertEquals(1, SocialManager.getNetworkReachabilityStatus());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, SocialManager.getNetworkReachabilityStatus());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(-1, SocialManager.getNetworkReachabilityStatus());
	}

	@Test
	public void shareUsesFacebooksAppOnlyWithoutAnOpenSession() throws Exception {
		// With neither Facebook's app nor a session there is no share service, and share reports
		// 99.
		assertFalse(SocialManager.hasShareService());
		SocialManager.share("I flew 1000 m!", null, null);
		expect("onEvent 12 error:99");

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(game.get().getPackageManager()).installPackage(facebookApp);
		assertTrue(SocialManager.hasShareService());
		SocialManager.share("I flew 1000 m!", "http://paperplane.example/", null);
		Intent toFacebook = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		// The share intent is aimed at Facebook's app package.
		assertEquals("com.facebook.katana", toFacebook.getPackage());
		// A cancelled result reports 99; the OK result below reports 0.
		shadowOf(game.get()).receiveResult(toFacebook, Activity.RESULT_CANCELED, null);
		expect("onEvent 12 error:99");
		SocialManager.share("I flew 1000 m!", "http://paperplane.example/", null);
		toFacebook = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		shadowOf(game.get()).receiveResult(toFacebook, Activity.RESULT_OK, new Intent());
		assertEquals(1, count("onEvent 12 error:0"));

		login();
		// With a session open, share posts directly and starts no activity, and the message
		// becomes the post's caption.
		SocialManager.share("I flew 2000 m!", null, null);
		assertEquals(2, count("onEvent 12 error:0"));
		assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
		assertEquals("I flew 2000 m!", FacebookDevice.posts().get(0).optString("caption"));
	}

	@Test
	public void sendMessageReportsSentCancelledOrError() throws Exception {
		login();
		SocialManager.sendMessage("200", "Race me", "Beat my 1000 m", "1", 42);
		expect("onEvent 13 error:0 [itemId, 42, itemType, 1, messageTo, 200]");
		SocialManager.sendMessage(null, "Race me", "Beat my 1000 m", null, 0);
		// A null recipient gives error 3, and with a null item type and item id 0 the data is
		// empty.
		expect("onEvent 13 error:3 []");
		SocialManager.sendMessage("999", "Race me", "Beat my 1000 m", null, 0);
		// An unknown recipient gives 99, and only messageTo is echoed.
		expect("onEvent 13 error:99 [messageTo, 999]");
	}

	@Test
	public void socialItemsAreDeletedAndOnlyWholeOnesFromASenderReported() throws Exception {
		login();
		FacebookDevice.receiveAppRequest("300", "Cleo Sky", "2");
		FacebookDevice.receiveAppRequest("200", "Ben Wing", "gift");
		// Ben's request has the non-numeric type "gift" and this one has no sender, so only Cleo's
		// is reported.
		FacebookDevice.receiveAppRequest(null, null, "3");
		SocialManager.requestSocialItems();
		// Made while the first batch is in flight, so it is dropped.
		SocialManager.requestSocialItems();
		expect("onEvent 8 error:0 [itemFrom, 300, itemType, 2]");
		assertEquals("the second request was dropped while the batch was in flight", 1, count("onEvent 8"));

		SocialManager.requestSocialItems();
		// All three requests were deleted after the first batch, so a new request reports nothing.
		assertEquals("all were deleted", 1, count("onEvent 8"));
		FacebookDevice.receiveAppRequest("200", "Ben Wing", "4");
		SocialManager.requestSocialItems();
		expect("onEvent 8 error:0 [itemFrom, 200, itemType, 4]");
	}
}

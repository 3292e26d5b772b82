/*
 * Runs the game under Robolectric as one scripted session, printing each step with say and,
 * because NativeGame.print is on, each native callback as it is recorded. It covers launch, a
 * local notification while the game is paused, the four ad providers, and the social flow against
 * the DraneZo and Facebook test doubles, in that order. Later steps depend on earlier ones: the
 * activity from setup is the one the managers use, the Facebook sign-in comes before FBLogin, and
 * Configure comes after the leaderboards are added. Nothing is asserted; settle and await only
 * pace the script.
 */
package com.calvaza.paperplane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.aarki.Aarki;
import com.calvaza.ads.AdManager;
import com.calvaza.ads.AdsConstants.AdLocation;
import com.calvaza.ads.AdsConstants.AdType;
import com.calvaza.ads.providers.AdsAarki;
import com.calvaza.ads.providers.AdsAdcolony;
import com.calvaza.ads.providers.AdsChartboost;
import com.calvaza.ads.providers.AdsVungle;
import com.calvaza.sociallib.SocialManager;
import com.facebook.FacebookDevice;
import com.jirbo.adcolony.AdColony;

import io.dranezo.DraneZo;

import org.cocos2dx.lib.LocalNotificationReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The program's start: builds the game's activity as Android would and plays the native game
 * against it, printing each call that reaches a native method.
 * Run alone: mvn test -Dtest=PaperPlaneExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeGame.NativeAds.class, NativeGame.NativeSocial.class })
public class PaperPlaneExample {

	@Test
	public void play() throws Exception {
		// Printing is turned on before anything reaches a native method, so the log is complete.
		NativeGame.print = true;
		say("== Start: Android launches the game");
		ActivityController<PaperPlane> game = Robolectric.buildActivity(PaperPlane.class).setup();
		PaperPlane activity = game.get();
		// Prints true when AdManager.init in onCreate kept this activity.
		say("AdManager holds the game's activity: " + (AdManager.getActivity() == activity));

		say("== Local notification while the game is in the background");
		Application app = RuntimeEnvironment.getApplication();
		// The receiver needs an application icon. The text comes from the preference named
		// "notifications" plus the id, so id 7 reads "notifications7".
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getResources().getDrawable(R.drawable.icon));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notifications7", "Your plane is refuelled!").commit();
		// The receiver posts nothing while the game is active, so the game is paused first.
		game.pause();
		new LocalNotificationReceiver().onReceive(app, new Intent().putExtra("notification_id", 7));
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		say("posted: title \"" + posted.extras.getString(Notification.EXTRA_TITLE) + "\", text \"" + posted.extras.getString(Notification.EXTRA_TEXT) + "\"");
		game.resume();

		say("== Ads: Chartboost interstitial at Level Complete, then more games");
		Object chartboost = AdsChartboost.init(1, NativeGame.keys("app_id", "cb-app", "signature", "cb-sig"));
		// Lets onReady reach the native side before the load is asked for.
		NativeGame.settle();
		((AdsChartboost) chartboost).load(AdType.INTERSTITIAL, AdLocation.LEVEL_COMPLETE);
		((AdsChartboost) chartboost).show(AdType.INTERSTITIAL, AdLocation.LEVEL_COMPLETE);
		say("the player presses back");
		// Closes the interstitial. The second press below closes the more-games screen, so neither
		// press finishes the activity.
		activity.onBackPressed();
		((AdsChartboost) chartboost).load(AdType.MORE_GAMES, AdLocation.HOME);
		((AdsChartboost) chartboost).show(AdType.MORE_GAMES, AdLocation.HOME);
		activity.onBackPressed();
		NativeGame.settle();

		say("== Ads: Vungle video");
		AdsVungle vungle = (AdsVungle) AdsVungle.init(2, NativeGame.keys("app_id", "vg-app"));
		NativeGame.settle();
		// Prints true once the settle above has run the load that init started.
		say("isLoaded: " + vungle.isLoaded(AdType.VIDEO, AdLocation.DEFAULT));
		vungle.show(AdType.VIDEO, AdLocation.DEFAULT);
		// Prints false right after show, before the reload callback has run.
		say("isLoaded after the play: " + vungle.isLoaded(AdType.VIDEO, AdLocation.DEFAULT));
		NativeGame.settle();

		say("== Ads: AdColony rewarded video (the zone pays 25)");
		// Set before init, so the zone's 25 is what onReward reports.
		AdColony.setV4VCReward(25);
		AdsAdcolony adcolony = (AdsAdcolony) AdsAdcolony.init(3, NativeGame.keys("app_id", "ac-app", "zone_id", "vz-zone"));
		NativeGame.settle();
		adcolony.show(AdType.VIDEO, AdLocation.DEFAULT);
		NativeGame.settle();

		say("== Ads: Aarki interstitial and offer wall (an offer pays 50)");
		Aarki.setOfferReward(50);
		AdsAarki aarki = (AdsAarki) AdsAarki.init(4, NativeGame.keys("app_id", "ak-app", "offwerwall_id", "ak-wall", "interstitial_id", "ak-inter"));
		aarki.load(AdType.INTERSTITIAL, AdLocation.GAME_OVER);
		aarki.show(AdType.INTERSTITIAL, AdLocation.GAME_OVER);
		aarki.load(AdType.OFFERWALL, AdLocation.HOME);
		aarki.show(AdType.OFFERWALL, AdLocation.HOME);
		NativeGame.settle();
		// Prints null, because init gives null when app_id is missing.
		say("Vungle with no app_id gives: " + AdsVungle.init(5, NativeGame.keys()));

		say("== Social: the game's leaderboards, people and scores");
		// Leaderboard ids 501 and 502 are registered under "0" and "1", the indexes that
		// sendScore(0, ...) and the other score calls below take.
		DraneZo.addLeaderboard(501, "0");
		DraneZo.addLeaderboard(502, "1");
		DraneZo.addScore(501, "200", "Ben Wing", 1200);
		DraneZo.addScore(501, "300", "Cleo Sky", 800);
		// Signs Ana in with user_friends. Without it, FBLogin would show a permission dialog
		// instead.
		FacebookDevice.signIn("100", "Ana Pilot", "public_profile", "user_friends");
		FacebookDevice.addFriend("200", "Ben Wing");
		FacebookDevice.addFriend("300", "Cleo Sky");
		// Configure reads the leaderboard list once, so it goes after the additions above. The
		// dranezo.endpoint system property can override the endpoint.
		SocialManager.Configure("paperplane-key", "paperplane-secret", System.getProperty("dranezo.endpoint", "http://localhost:8080/"));

		say("-- share with Facebook's app and no session open");
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		// An installed package named com.facebook.katana is what makes hasShareService true.
		shadowOf(app.getPackageManager()).installPackage(facebookApp);
		say("hasShareService: " + SocialManager.hasShareService());
		// With no session open, share starts Facebook's app for a result. Feeding RESULT_OK back
		// through the activity produces event 12 with error 0.
		SocialManager.share("I flew 1000 m!", "http://paperplane.example/", null);
		Intent toFacebook = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(toFacebook, Activity.RESULT_OK, new Intent());
		// await gives up after five seconds and its result is ignored here, so a missing event
		// shows only as a gap in the printed log.
		NativeGame.await("onEvent 12 error:0");

		say("-- login");
		SocialManager.FBLogin();
		NativeGame.await("onEvent 4 error:0");
		say("FBIsOpen: " + SocialManager.FBIsOpen() + ", getUserData: " + Arrays.toString(SocialManager.getUserData()));
		say("getFriends: " + Arrays.toString(SocialManager.getFriends()));

		say("-- scores");
		// The best score and the friends' leaderboard are read only after their events have
		// arrived.
		SocialManager.sendScore(0, 1000);
		NativeGame.await("onEvent 11 error:0");
		say("getBestScore(0): " + SocialManager.getBestScore(0));
		SocialManager.requestBestScore(0);
		NativeGame.await("onEvent 3 error:0 [id, 0, score, 1000]");
		SocialManager.requestFriendScores(0);
		NativeGame.await("onEvent 5 error:0");
		say("getFriendsLeaderboard(0): " + Arrays.toString(SocialManager.getFriendsLeaderboard(0)));
		say("a score for leaderboard 9, which does not exist");
		// Index 9 matches no registered leaderboard, so event 11 comes back with error 5.
		SocialManager.sendScore(9, 10);
		NativeGame.await("onEvent 11 error:5");

		say("-- share without Facebook's app, with the session open; a message to Ben, one with no recipient");
		// With the app removed and a session open, share posts through the session instead, and
		// the post lands in FacebookDevice.posts.
		shadowOf(app.getPackageManager()).removePackage("com.facebook.katana");
		say("hasShareService: " + SocialManager.hasShareService());
		SocialManager.share("I flew 1000 m!", "http://paperplane.example/", null);
		NativeGame.await("onEvent 12 error:0");
		say("Ana's post: " + FacebookDevice.posts().get(0));
		// Sending to "200" echoes the item id, type and recipient. With a null recipient the error
		// is 3 and messageTo is left out.
		SocialManager.sendMessage("200", "Race me", "Beat my 1000 m", "1", 42);
		NativeGame.await("onEvent 13 error:0 [itemId, 42, itemType, 1, messageTo, 200]");
		SocialManager.sendMessage(null, "Race me", "Beat my 1000 m", "1", 42);
		NativeGame.await("onEvent 13 error:3 [itemId, 42, itemType, 1]");

		say("-- social items: Cleo sent Ana item 2");
		// Cleo's request carries item type "2", and requestSocialItems reports its sender and
		// type.
		FacebookDevice.receiveAppRequest("300", "Cleo Sky", "2");
		SocialManager.requestSocialItems();
		NativeGame.await("onEvent 8 error:0 [itemFrom, 300, itemType, 2]");

		say("-- logout");
		SocialManager.FBLogout();
		NativeGame.await("onEvent 0 error:0");
		// After logout FBIsOpen is false and getBestScore(0) prints 0, because the cached best is
		// cleared.
		say("FBIsOpen: " + SocialManager.FBIsOpen() + ", getBestScore(0): " + SocialManager.getBestScore(0)
				+ ", network reachability: " + SocialManager.getNetworkReachabilityStatus());
		// Torn down in lifecycle order, so both managers get their pause, stop and destroy.
		game.pause().stop().destroy();
	}

	private static void say(String line) {
		System.out.println(line);
	}
}

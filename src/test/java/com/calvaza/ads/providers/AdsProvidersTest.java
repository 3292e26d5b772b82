/*
 * Checks the ad provider wrappers by driving their init, load and show and comparing the native
 * callbacks that NativeGame records, line by line. Callbacks arrive on the main looper or the GL
 * thread, so expect settles both before it compares. It then clears the record, so each check sees
 * only new calls. The id passed to init comes back as the first number of each recorded line.
 */
package com.calvaza.ads.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.aarki.Aarki;
import com.calvaza.ads.AdManager;
import com.calvaza.ads.AdsConstants.AdLocation;
import com.calvaza.ads.AdsConstants.AdType;
import com.calvaza.paperplane.NativeGame;
import com.calvaza.paperplane.PaperPlane;
import com.jirbo.adcolony.AdColony;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeGame.NativeAds.class, NativeGame.NativeSocial.class })
public class AdsProvidersTest {
	private ActivityController<PaperPlane> game;

	@Before
	public void start() {
		NativeGame.calls.clear();
		// setup runs create, start and resume, so AdManager.init has run before any provider is
		// built.
		game = Robolectric.buildActivity(PaperPlane.class).setup();
	}

	@After
	public void end() {
		game.pause().stop().destroy();
	}

	// The recorded list must match exactly, in count and in order.
	private static void expect(String... calls) throws InterruptedException {
		NativeGame.settle();
		assertEquals(Arrays.asList(calls), NativeGame.calls);
		NativeGame.calls.clear();
	}

	@Test
	public void chartboostShowsUntilBackPressWhichStopsAdManagerLoop() throws Exception {
		AdsChartboost chartboost = (AdsChartboost) AdsChartboost.init(1, NativeGame.keys("app_id", "a", "signature", "s"));
		final boolean[] laterAsked = { false };
		// This provider is never stored. laterAsked turning true further down shows that AdManager
		// reaches it through its own registry, after Chartboost.
		new AdsProvider(9) {
			@Override
			public boolean onBackPressed() {
				laterAsked[0] = true;
				return false;
			}
		};
		chartboost.load(AdType.INTERSTITIAL, AdLocation.GAME_OVER);
		chartboost.show(AdType.INTERSTITIAL, AdLocation.GAME_OVER);
		expect("onReady 1 true", "onLoad 1 type:2 true location:3", "onShow 1 type:2 true");
		// While the interstitial is up, back closes it. The only new call is the end of the show,
		// the later provider is not asked, and the activity keeps running.
		game.get().onBackPressed();
		expect("onShow 1 type:2 false");
		assertFalse(laterAsked[0]);
		assertFalse(game.get().isFinishing());

		// Showing again after the close is expected to report a failed load rather than a show.
		chartboost.show(AdType.INTERSTITIAL, AdLocation.GAME_OVER);
		chartboost.load(AdType.MORE_GAMES, AdLocation.HOME);
		chartboost.show(AdType.MORE_GAMES, AdLocation.HOME);
		expect("onLoad 1 type:2 false location:3", "onLoad 1 type:4 true location:0", "onShow 1 type:4 true");
		// The first press is taken by the open more-games screen. The second finds no ad up and
		// reaches the later provider, whose false becomes AdManager's answer.
		assertTrue(AdManager.onBackPressed());
		assertFalse(AdManager.onBackPressed());
		assertTrue(laterAsked[0]);
	}

	@Test
	public void chartboostLocationNamesMapBothWays() {
		AdsChartboost chartboost = new AdsChartboost(1);
		// Every location from STARTUP up to COUNT must survive the round trip to a Chartboost name
		// and back.
		for (int location = AdLocation.STARTUP; location < AdLocation.COUNT; location++) {
			assertEquals(location, chartboost.getAdLocation(chartboost.getChartboostLocation(location)));
		}
		assertEquals("Default", chartboost.getChartboostLocation(AdLocation.COUNT));
		assertEquals(AdLocation.GAME_OVER, chartboost.getAdLocation("game over"));
		// An unrecognised name yields STARTUP.
		assertEquals(AdLocation.STARTUP, chartboost.getAdLocation("Somewhere"));
	}

	@Test
	public void missingKeysGiveNull() {
		assertNull(AdsChartboost.init(1, NativeGame.keys("app_id", "a")));
		assertNull(AdsVungle.init(2, NativeGame.keys("signature", "s")));
		assertNull(AdsAdcolony.init(3, NativeGame.keys("app_id", "a")));
		// Aarki is refused with only app_id and interstitial_id. The tests below succeed once
		// offwerwall_id is given, even without interstitial_id.
		assertNull(AdsAarki.init(4, NativeGame.keys("app_id", "a", "interstitial_id", "i")));
	}

	@Test
	public void vungleRewardsACompletedViewAndUsesTheVideoUp() throws Exception {
		AdsVungle vungle = (AdsVungle) AdsVungle.init(2, NativeGame.keys("app_id", "v"));
		// Vungle starts loading at init, but nothing counts as loaded until expect has settled the
		// queued callbacks.
		assertFalse(vungle.isLoaded(AdType.VIDEO, 0));
		expect("onReady 2 true", "onLoad 2 type:0 true location:0");
		assertTrue(vungle.isLoaded(AdType.VIDEO, 0));
		vungle.show(AdType.VIDEO, 0);
		// show uses the video up at once, before any callback has run.
		assertFalse(vungle.isLoaded(AdType.VIDEO, 0));
		// A completed view pays 1. The provider then reloads, so the video is available again at
		// the end.
		expect("onLoad 2 type:0 false location:0", "onShow 2 type:0 true", "onReward 2 type:0 amount:1",
				"onShow 2 type:0 false", "onLoad 2 type:0 true location:0");
		assertTrue(vungle.isLoaded(AdType.VIDEO, 0));
	}

	@Test
	public void adcolonyPaysTheZonesV4VCReward() throws Exception {
		// Set before init, so 25 is the amount that onReward reports.
		AdColony.setV4VCReward(25);
		AdsAdcolony adcolony = (AdsAdcolony) AdsAdcolony.init(3, NativeGame.keys("app_id", "a", "zone_id", "z"));
		expect("onReady 3 true", "onLoad 3 type:0 true location:0");
		adcolony.show(AdType.VIDEO, 0);
		// The second show, made with the video already used, adds one more failed show and no
		// second reward.
		adcolony.show(AdType.VIDEO, 0);
		expect("onLoad 3 type:0 false location:0", "onShow 3 type:0 true", "onReward 3 type:0 amount:25",
				"onShow 3 type:0 false", "onShow 3 type:0 false", "onLoad 3 type:0 true location:0");
	}

	@Test
	public void aarkiInterstitialAndOfferWall() throws Exception {
		Aarki.setOfferReward(50);
		AdsAarki aarki = (AdsAarki) AdsAarki.init(4, NativeGame.keys("app_id", "a", "offwerwall_id", "w", "interstitial_id", "i"));
		aarki.load(AdType.INTERSTITIAL, AdLocation.HOME);
		aarki.show(AdType.INTERSTITIAL, AdLocation.HOME);
		aarki.show(AdType.INTERSTITIAL, AdLocation.HOME);
		aarki.load(AdType.OFFERWALL, AdLocation.HOME);
		aarki.show(AdType.OFFERWALL, AdLocation.HOME);
		// The interstitial's second show fails, and the offer wall's reward of 50 is reported
		// before its show succeeds.
		expect("onReady 4 true", "onLoad 4 type:2 true location:1", "onShow 4 type:2 true", "onShow 4 type:2 false",
				"onLoad 4 type:1 true location:1", "onReward 4 type:1 amount:50", "onShow 4 type:1 true");
	}

	@Test
	public void aarkiWithoutInterstitialIdStillLoadsTheOfferWall() throws Exception {
		AdsAarki aarki = (AdsAarki) AdsAarki.init(4, NativeGame.keys("app_id", "a", "offwerwall_id", "w"));
		aarki.load(AdType.INTERSTITIAL, AdLocation.HOME);
		aarki.load(AdType.OFFERWALL, AdLocation.HOME);
		// Without interstitial_id, init still succeeds and only the interstitial load fails.
		expect("onReady 4 true", "onLoad 4 type:2 false location:1", "onLoad 4 type:1 true location:1");
	}

	@Test
	public void aarkiReportsARefusedRegistration() throws Exception {
		// An empty app_id passes the key check, but the registration is refused and reported as
		// onReady false.
		AdsAarki.init(4, NativeGame.keys("app_id", "", "offwerwall_id", "w"));
		expect("onReady 4 false");
	}

	@Test
	public void internetIsAvailableOnlyWithAConnectedNetwork() {
		// The shadow starts with an active network; clearing it makes this false.
		assertTrue(AdManager.isInternetAvailable());
		shadowOf((ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(AdManager.isInternetAvailable());
	}
}

/*
 * Stand-in for the Chartboost SDK (an ad network is not rebuilt here). A session starts only with
 * an app id and a signature; an interstitial or more-apps page is there once cached, showing it
 * uses it up, and a shown ad stays up until a back press closes it.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	private static final String MORE_APPS = "more-apps:";

	private static boolean sStarted = false;
	private static ChartboostDelegate sDelegate = new ChartboostDelegate() {};
	private static final Set<String> sCached = new HashSet<String>();
	private static String sShown = null;

	private Chartboost() {}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		sStarted = appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0;
		sCached.clear();
		sShown = null;
	}

	/**
	 * Does nothing in this stub, while in the Chartboost SDK it sets how much the SDK logs.
	 */
	public static void setLoggingLevel(CBLogging.Level level) {}

	public static void setDelegate(ChartboostDelegate delegate) {
		sDelegate = delegate;
	}

	public static void onStart(Activity activity) {}

	public static void onResume(Activity activity) {}

	public static void onStop(Activity activity) {}

	public static void onDestroy(Activity activity) {
		sShown = null;
	}

	public static void cacheInterstitial(String location) {
		if (!sStarted) {
			sDelegate.didFailToLoadInterstitial(location, CBImpressionError.SESSION_NOT_STARTED);
		} else if (sDelegate.shouldRequestInterstitial(location)) {
			sCached.add(location);
			sDelegate.didCacheInterstitial(location);
		}
	}

	public static void showInterstitial(String location) {
		if (!sStarted) {
			sDelegate.didFailToLoadInterstitial(location, CBImpressionError.SESSION_NOT_STARTED);
		} else if (sShown != null) {
			sDelegate.didFailToLoadInterstitial(location, CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
		} else if (!sCached.contains(location)) {
			sDelegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
		} else if (sDelegate.shouldDisplayInterstitial(location)) {
			sCached.remove(location);
			sShown = location;
			sDelegate.didDisplayInterstitial(location);
		}
	}

	public static void cacheMoreApps(String location) {
		if (!sStarted) {
			sDelegate.didFailToLoadMoreApps(location, CBImpressionError.SESSION_NOT_STARTED);
		} else if (sDelegate.shouldRequestMoreApps(location)) {
			sCached.add(MORE_APPS + location);
			sDelegate.didCacheMoreApps(location);
		}
	}

	public static void showMoreApps(String location) {
		if (!sStarted) {
			sDelegate.didFailToLoadMoreApps(location, CBImpressionError.SESSION_NOT_STARTED);
		} else if (sShown != null) {
			sDelegate.didFailToLoadMoreApps(location, CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
		} else if (!sCached.contains(MORE_APPS + location)) {
			sDelegate.didFailToLoadMoreApps(location, CBImpressionError.NO_AD_FOUND);
		} else if (sDelegate.shouldDisplayMoreApps(location)) {
			sCached.remove(MORE_APPS + location);
			sShown = MORE_APPS + location;
			sDelegate.didDisplayMoreApps(location);
		}
	}

	/**
	 * Closes the ad that is up, if any, and tells whether the press was taken.
	 */
	public static boolean onBackPressed() {
		if (sShown == null) {
			return false;
		}
		String shown = sShown;
		sShown = null;
		if (shown.startsWith(MORE_APPS)) {
			String location = shown.substring(MORE_APPS.length());
			sDelegate.didDismissMoreApps(location);
			sDelegate.didCloseMoreApps(location);
		} else {
			sDelegate.didDismissInterstitial(shown);
			sDelegate.didCloseInterstitial(shown);
		}
		return true;
	}
}

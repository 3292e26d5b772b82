/*
 * Stand-in for the AdColony SDK (an ad network is not rebuilt here). configure with an app id and
 * zones fetches one video per zone on the main thread; a shown video uses it up, pays the zone's
 * V4VC reward and fetches the next one.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdColony {
	private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();
	private static final Set<String> sZones = new HashSet<String>();
	private static final Set<String> sAvailable = new HashSet<String>();
	private static int sRewardAmount = 0;

	private AdColony() {}

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		sZones.clear();
		sAvailable.clear();
		sAvailabilityListeners.clear();
		sV4VCListeners.clear();
		if (appId != null && appId.length() > 0) {
			for (String zoneId : zoneIds) {
				sZones.add(zoneId);
				fetch(zoneId);
			}
		}
	}

	/**
	 * The zones' V4VC reward as set on the network's dashboard; the game's code never calls this.
	 */
	public static void setV4VCReward(int amount) {
		sRewardAmount = amount;
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		sAvailabilityListeners.add(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		sV4VCListeners.add(listener);
	}

	static void play(AdColonyAd ad) {
		if (sAvailable.remove(ad.mZoneId)) {
			notifyAvailability(false, ad.mZoneId);
			if (ad.mListener != null) {
				ad.mListener.onAdColonyAdStarted(ad);
			}
			if (ad instanceof AdColonyV4VCAd) {
				AdColonyV4VCReward reward = new AdColonyV4VCReward(sRewardAmount > 0, sRewardAmount);
				for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(sV4VCListeners)) {
					listener.onAdColonyV4VCReward(reward);
				}
			}
			fetch(ad.mZoneId);
		}
		if (ad.mListener != null) {
			ad.mListener.onAdColonyAdAttemptFinished(ad);
		}
	}

	private static void fetch(final String zoneId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sZones.contains(zoneId) && sAvailable.add(zoneId)) {
					notifyAvailability(true, zoneId);
				}
			}
		});
	}

	private static void notifyAvailability(boolean available, String zoneId) {
		for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(sAvailabilityListeners)) {
			listener.onAdColonyAdAvailabilityChange(available, zoneId);
		}
	}
}

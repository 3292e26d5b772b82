/*
 * Stand-in for the Aarki SDK (an ad network is not rebuilt here). An app registers with its id;
 * an interstitial is there once fetched and showing it uses it up; the offer wall shows to a
 * registered app, and a completed offer pays the offer wall's reward through the reward listener.
 */
package com.aarki;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public final class Aarki {
	public enum Status { OK, NotRegistered, NotAvailable }

	public interface AarkiListener {
		void onFinished(Status status);
	}

	public interface EventCallbackListener {
		void onFinished(Status event);
	}

	public interface RewardListener {
		void onFinished(String placementId, int reward);
	}

	private static boolean sRegistered = false;
	private static RewardListener sRewardListener = null;
	private static EventCallbackListener sEventCallback = null;
	private static final Set<String> sFetched = new HashSet<String>();
	private static int sOfferReward = 0;

	private Aarki() {}

	public static void registerApp(Activity activity, String appId, String userId, AarkiListener listener) {
		sRegistered = appId != null && appId.length() > 0;
		sFetched.clear();
		listener.onFinished(sRegistered ? Status.OK : Status.NotRegistered);
	}

	/**
	 * What an offer completed on the offer wall pays, as set on the network's dashboard; the game's
	 * code never calls this.
	 */
	public static void setOfferReward(int amount) {
		sOfferReward = amount;
	}

	public static void setRewardListener(RewardListener listener) {
		sRewardListener = listener;
	}

	public static void setEventCallback(EventCallbackListener listener) {
		sEventCallback = listener;
	}

	public static void fetchInterstitialAd(String placementId, AarkiListener listener) {
		if (sRegistered) {
			sFetched.add(placementId);
		}
		listener.onFinished(sRegistered ? Status.OK : Status.NotRegistered);
	}

	public static void showInterstitialAd(Activity activity, String placementId, AarkiListener listener) {
		if (!sRegistered) {
			listener.onFinished(Status.NotRegistered);
		} else if (!sFetched.remove(placementId)) {
			listener.onFinished(Status.NotAvailable);
		} else {
			shown();
			listener.onFinished(Status.OK);
		}
	}

	public static void showAds(Activity activity, String placementId, AarkiListener listener) {
		if (!sRegistered) {
			listener.onFinished(Status.NotRegistered);
			return;
		}
		shown();
		if (sOfferReward > 0 && sRewardListener != null) {
			sRewardListener.onFinished(placementId, sOfferReward);
		}
		listener.onFinished(Status.OK);
	}

	private static void shown() {
		if (sEventCallback != null) {
			sEventCallback.onFinished(Status.OK);
		}
	}
}

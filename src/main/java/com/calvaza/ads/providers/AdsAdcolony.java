/*
 * Wraps the AdColony SDK as a rewarded-video provider. Configuration runs on the UI thread with
 * the app id and zone id, and this object registers itself as the availability and reward
 * listener. There is no load override, so load state arrives only through availability changes.
 * Each ad start and finish becomes an onShow report, and each successful reward becomes a VIDEO
 * reward.
 */
package com.calvaza.ads.providers;

import static com.calvaza.ads.AdsUtil.e;

import com.calvaza.ads.AdManager;
import com.calvaza.ads.AdsConstants.AdLocation;
import com.calvaza.ads.AdsConstants.AdType;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.Hashtable;

public class AdsAdcolony extends AdsProvider implements AdColonyAdListener, 
AdColonyAdAvailabilityListener, AdColonyV4VCListener{
	
	final static String ZONE_ID = "zone_id";
	final static String APP_ID = "app_id";
	
	String mZoneId = null;
	
	public static Object init(long id, Hashtable<String, String> table) {
		AdsAdcolony provider = new AdsAdcolony(id);
		if (!provider.init(table)) {
			provider = null;
		}
		return provider;
	}
	
	protected AdsAdcolony(long id) {
		super(id);
	}
	
	private boolean init(Hashtable<String, String> table) {
		final String appId = table.get(APP_ID);
		mZoneId = table.get(ZONE_ID);
		
		boolean ret = false;
		// Both the app id and the zone id are required; without them, null is returned from the
		// static init.
		if (appId != null && mZoneId != null) {
			ret = true;
			AdManager.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdColony.configure(AdManager.getActivity(), "version:1.0,store:google", appId, mZoneId);
					AdColony.addAdAvailabilityListener(AdsAdcolony.this);
					AdColony.addV4VCListener(AdsAdcolony.this);
					// Readiness is reported as soon as configure returns, with no result checked.
					onReady(true);
				}
			});
		}
		else {
			e("Adcolony - invalid keys");
		}
		return ret;
	}
	
	public void show(int adtype, int location) {
		if (adtype == AdType.VIDEO) {
			AdManager.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shows a rewarded video in the configured zone, with this object receiving
					// its events. Ad types other than VIDEO are ignored.
					AdColonyV4VCAd ad = new AdColonyV4VCAd(mZoneId).withListener(AdsAdcolony.this);
					ad.show();
				}
			});
		}
	}
	
	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
		// The zone id is ignored and the location is always STARTUP, so each availability change
		// is reported as a VIDEO load result.
		onLoad(AdType.VIDEO, available, AdLocation.STARTUP);
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		// Together with onAdColonyAdStarted, a played ad sends true and then false. So false marks
		// the end of a show, not only a failure.
		onShow(AdType.VIDEO, false);
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		onShow(AdType.VIDEO, true);
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		// Only successful rewards are forwarded, with the SDK's amount.
		if (reward.success()) {
			onReward(AdType.VIDEO, reward.amount());
		}
	}
	
}

/*
 * Wraps the Vungle SDK as a video provider. The constructor takes the SDK singleton, and init
 * starts it on the UI thread and installs an event listener. The listener turns playability
 * changes into load reports, ad start and end into show reports, and completed views into rewards.
 * isLoaded asks the SDK directly, and the activity's pause and resume are passed to the SDK.
 */
package com.calvaza.ads.providers;

import static com.calvaza.ads.AdsUtil.d;
import static com.calvaza.ads.AdsUtil.e;
import static com.calvaza.ads.AdsUtil.w;

import com.calvaza.ads.AdManager;
import com.calvaza.ads.AdsConstants.AdLocation;
import com.calvaza.ads.AdsConstants.AdType;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Hashtable;

public class AdsVungle extends AdsProvider {
	
	final static String APP_ID 			= "app_id";
	
	private VunglePub mVunglePub = null;
	
	public static Object init(long id, Hashtable<String, String> table) {
		AdsVungle provider = new AdsVungle(id);
		if (!provider.init(table)) {
			provider = null;
		}
		return provider;
	}
	
	protected AdsVungle(long id) {
		super(id);
		// The singleton is taken before any keys are checked, so it is fetched even when init
		// later fails.
		mVunglePub = VunglePub.getInstance();
	}
	
	private boolean init(Hashtable<String, String> table) {
		final String appId = table.get(APP_ID);
		
		boolean ret = false;
		// Only app_id is required.
		if (appId == null) {
			e("Vungle - invalid keys");
		}
		else {
			ret = true;
			AdManager.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mVunglePub.init(AdManager.getActivity(), appId);
					// set ad reward listener
					mVunglePub.setEventListeners(listener);
					// Readiness is reported right after the SDK init call returns, with no result
					// checked.
					onReady(true);
				}
			});
		}
		return ret;
	}
	
	@Override
	public boolean isLoaded(int adtype, int location) {
		// mVunglePub is set in the constructor, so the base fallback, which returns false, is
		// reached only if getInstance returned null. The answer ignores adtype and location.
		if (mVunglePub != null) {
			w("vg - cache " + mVunglePub.isAdPlayable());
			return mVunglePub.isAdPlayable();
		}
		return super.isLoaded(adtype, location);
	}
	/**
	 * Does nothing, since load results come from onAdPlayableChanged.
	 */
	public void load(int adtype, int location)	{
	}
	
	public void show(final int adtype, final int location) {
		AdManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				d("vg show " + adtype + " " + location);
				 // Ad types other than VIDEO are ignored, and no onShow report is sent for them.
				 if (adtype == AdType.VIDEO) {
					 mVunglePub.playAd();
				 }
			}
        });
	}

	public void hide(int adtype) {
	}

	@Override
	public void onResume() {
		d("vg onResume");
		super.onResume();
		if (mVunglePub != null) {
			mVunglePub.onResume();
		} 
	}
	
	@Override
	public void onPause() {
		d("vg onPause");
		super.onPause();
		if (mVunglePub != null) {
			mVunglePub.onPause();
		}
	}

	
	/**
	 * The field initializer runs before the constructor body, so the listener exists by the time
	 * init installs it.
	 */
	private final EventListener listener = new EventListener(){

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis,	int videoDurationMillis) {
		    // A completed view always gives a VIDEO reward of 1; watch time and duration are not
		    // used.
		    if(isCompletedView){
		    	onReward(AdType.VIDEO, 1);
		    }
		}

		@Override
		public void onAdStart() {
			d("vg onAdStart");
			onShow(AdType.VIDEO, true);
		}

		@Override
		public void onAdEnd(boolean wasCallToActionClicked) {
			d("vg onAdEnd");
			// A played ad reports show true at start and false at end.
			onShow(AdType.VIDEO, false);
		}

		// Load reports from this listener always use location AdLocation.STARTUP.
		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
	    	d("vg onCachedAdAvailable");
			onLoad(AdType.VIDEO, isAdPlayable, AdLocation.STARTUP);
		}

		@Override
		public void onAdUnavailable(String message) {
			d("vg onAdUnavailable " + message);
			// An unavailable ad is reported both as a failed load and as a show that ended with
			// false.
			onLoad(AdType.VIDEO, false, AdLocation.STARTUP);
			onShow(AdType.VIDEO, false);
		}
	};
}

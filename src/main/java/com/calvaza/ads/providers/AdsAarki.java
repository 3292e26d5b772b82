/*
 * Wraps the Aarki SDK as an ad provider for interstitials and an offer wall. The static init
 * builds the provider from a key table, and registration then runs asynchronously on the UI
 * thread. Its result reaches the native side through onReady. load and show turn SDK completion
 * statuses into onLoad and onShow reports. The SDK reward callback is forwarded as an offer-wall
 * reward.
 */
package com.calvaza.ads.providers;

import static com.calvaza.ads.AdsUtil.d;
import static com.calvaza.ads.AdsUtil.e;
import static com.calvaza.ads.AdsUtil.w;

import com.aarki.Aarki;
import com.aarki.Aarki.AarkiListener;
import com.aarki.Aarki.EventCallbackListener;
import com.aarki.Aarki.RewardListener;
import com.aarki.Aarki.Status;
import com.calvaza.ads.AdManager;
import com.calvaza.ads.AdsConstants.AdType;

import java.util.Hashtable;

public class AdsAarki extends AdsProvider implements RewardListener {
	
	final static String APP_ID 			= "app_id";
	final static String OFFERWALL_ID 	= "offwerwall_id";
	final static String INTERSTITIAL_ID	= "interstitial_id";
	
	String mInterstitialId = null;
	String mOfferWallId = null;

	boolean mIsEnable = false;
	
	/**
	 * Returns null when the required keys are missing. The constructor has already called
	 * AdManager.addProvider, so that provider stays in the list and still receives lifecycle
	 * calls.
	 */
	public static Object init(long id, Hashtable<String, String> table) {
		AdsAarki provider = new AdsAarki(id);
		if (!provider.init(table)) {
			provider = null;
		}
		return provider;
	}
	
	protected AdsAarki(long id) {
		super(id);
	}
	
	private boolean init(Hashtable<String, String> table) {
		final String appId = table.get(APP_ID);
		mOfferWallId = table.get(OFFERWALL_ID);
		mInterstitialId = table.get(INTERSTITIAL_ID);
		
		boolean ret = false;
		// The app id and offer-wall id are required, but the interstitial id may be absent. A true
		// result only means registration was scheduled; the outcome comes later through onReady.
		if (appId != null && mOfferWallId != null) {
			ret = true;
			// AdManager.getActivity must be non-null here, so AdManager.init has to come first.
			AdManager.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Aarki.registerApp(AdManager.getActivity(), appId,
							null, 
							new AarkiListener() {
								@Override
								public void onFinished(Status status) {
			                         if (status == Status.OK) {
			                             AdsAarki.this.mIsEnable = true;
			                             // The reward listener and event callback are installed
			                             // only after registration reports OK.
			                             Aarki.setRewardListener(AdsAarki.this);
			                             
			                             Aarki.setEventCallback(new EventCallbackListener() {

			    							@Override
			    							public void onFinished(Status event) {
			    								w("Aarky event " + event);
			    							}
			    						});
			                         }
			                         else {
			                        	 e("Aarki error registering app "+status);
			                         }
			                         // Called for both outcomes, with whether registration succeeded.
			                         onReady(status == Status.OK);
								}
							});
				}
			});
		}
		else {
			e("Aarky - invalid keys");
		}
		return ret;
	}
	
	public void load(final int adtype, final int location) 
	{
		d("Aarki load " + adtype + " " + location);
		if (adtype == AdType.INTERSTITIAL) {
			if (mInterstitialId != null) {
				// Completes asynchronously, and the fetch result is reported with the location
				// that was requested.
				Aarki.fetchInterstitialAd(mInterstitialId, new AarkiListener() {
					@Override public void onFinished(Status status) {
						d("Aarki load onFinished " + adtype + " " + status);
						onLoad(adtype, status == Status.OK, location);
					}
				});
			}
			else {
				e("Aarki interstitial id is null");
				onLoad(adtype, false, location);
			}
		}
		else if (adtype == AdType.OFFERWALL) {
			// The offer wall needs no fetch, so its load succeeds at once exactly when an
			// offer-wall id was configured. Types other than INTERSTITIAL and OFFERWALL get no
			// onLoad report.
			onLoad(adtype, mOfferWallId != null, location);
		}
	}
	
	public void show(final int adtype, final int location) {
		AdManager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				d("Aarki show " + adtype + " " + location);
				// Ad types other than INTERSTITIAL and OFFERWALL are ignored, and no onShow report
				// is sent for them.
				if (adtype == AdType.INTERSTITIAL) {
					Aarki.showInterstitialAd(AdManager.getActivity(), mInterstitialId, new AarkiListener() {
						@Override public void onFinished(Status status) {
							d("Aarki show onFinished " + adtype + " " + status);
							onShow(adtype, status == Status.OK);
						}
					});
				}
				else if (adtype == AdType.OFFERWALL) {
					Aarki.showAds(AdManager.getActivity(), mOfferWallId, new AarkiListener() {
						@Override public void onFinished(Status status) {
							d("Aarki onFinished " + adtype + " " + status);
							onShow(adtype, status == Status.OK);
						}
					});
				}
			}
		});
	}

	public void hide(int adtype) {
	}
	
	@Override
	public void onFinished(String id, int reward) {
		d("Aarki onReward " + id + " " + reward);
		onReward(AdType.OFFERWALL, reward);
	}
	
}

/*
 * Wraps the Chartboost SDK as a provider for interstitials and a more-apps page. Startup runs on
 * the UI thread and installs a delegate that turns SDK cache, display and close callbacks into
 * onLoad and onShow reports. Integer locations become Chartboost location names in
 * getChartboostLocation and are mapped back in getAdLocation, so the two must stay in step. Back
 * presses and the resume, stop and destroy events are passed on to the SDK.
 */
package com.calvaza.ads.providers;

import static com.calvaza.ads.AdsUtil.d;
import static com.calvaza.ads.AdsUtil.e;
import static com.calvaza.ads.AdsUtil.w;

import android.util.Log;
import android.widget.Toast;

import com.calvaza.ads.AdManager;
import com.calvaza.ads.AdsConstants.AdLocation;
import com.calvaza.ads.AdsConstants.AdType;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.Hashtable;

public class AdsChartboost extends AdsProvider {
	final static String APP_ID 		= "app_id";
	final static String SIGNATURE	= "signature";
	
	final static String TAG = "AdsChartboost";
	
	/**
	 * Every should* method returns true, so the SDK may request and display any interstitial,
	 * more-apps page or rewarded video. The rewarded-video callbacks only log (and show a toast on
	 * a failed load), and none of them calls onLoad, onShow or onReward.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {
	    @Override
	    public boolean shouldRequestInterstitial(String location) {
	        return true;
	    }

	    @Override
	    public boolean shouldDisplayInterstitial(String location) {
	        return true;
	    }

	    @Override
	    public void didCacheInterstitial(String location) {
	    	d("Loaded interstitial " + location);
	    	// The location name is mapped back: for example, "Level Complete" gives
	    	// AdLocation.LEVEL_COMPLETE, and "Default" gives STARTUP.
	    	onLoad(AdType.INTERSTITIAL, true, getAdLocation(location));
	    }

	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	        w("Error loading interstitial " + location + " error: " + error.toString());
	        // getAdLocation calls equalsIgnoreCase on location, so a null location here would
	        // throw.
	        onLoad(AdType.INTERSTITIAL, false, getAdLocation(location));
	    }

	    @Override
	    public void didDismissInterstitial(String location) {
	    }

	    @Override
	    public void didCloseInterstitial(String location) {
	    	// A displayed interstitial reports true, and closing it reports false; dismiss and
	    	// click report nothing.
	    	onShow(AdType.INTERSTITIAL, false);
	    }

	    @Override
	    public void didClickInterstitial(String location) {
	    }

	    @Override
	    public void didDisplayInterstitial(String location) {
	    	onShow(AdType.INTERSTITIAL, true);
	    }

	    @Override
	    public boolean shouldRequestMoreApps(String location) {
	        return true;
	    };

	    @Override
	    public boolean shouldDisplayMoreApps(String location) {
	        return true;
	    }

	    @Override
	    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
	    	// A failed more-apps load always reports STARTUP without mapping the location, while a
	    	// successful cache maps it.
	    	onLoad(AdType.MORE_GAMES, false, AdLocation.STARTUP);
	    }

	    @Override
	    public void didCacheMoreApps(String location) {
	    	// load always caches more apps under "Default", which maps to STARTUP.
	    	onLoad(AdType.MORE_GAMES, true, getAdLocation(location));
	    };

	    @Override
	    public void didDismissMoreApps(String location) {

	    }

	    @Override
	    public void didCloseMoreApps(String location) {
	    	onShow(AdType.MORE_GAMES, false);
	    };

	    @Override
	    public void didClickMoreApps(String location) {
	    }

	    @Override
	    public void didDisplayMoreApps(String location) {
	    	onShow(AdType.MORE_GAMES, true);
	    }

	    @Override
	    public void didFailToRecordClick(String uri, CBError.CBClickError error) {
	    }


		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
			return true;
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
		}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location != null ? location : "null"), error.name()));
	        // Also shows a short toast on the host activity naming the location and the error.
	        Toast.makeText(AdManager.getActivity(), String.format("DID FAIL TO LOAD REWARDED VIDEO '%s' because %s", location, error.name()), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		}

		@Override
		public void didClickRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", (location == null ? "null" : location)));
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location == null ? "null" : location), reward));
		}

	    @Override
	    public void didDisplayRewardedVideo(String location) 
	    {
	    	Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
	    }
	    

		@Override
		public void willDisplayVideo(String location) {
			Log.i(TAG, String.format("WILL DISPLAY VIDEO '%s", location));
		}
	};
	
	public static Object init(long id, Hashtable<String, String> table) {
		AdsChartboost provider = new AdsChartboost(id);
		if (!provider.init(table)) {
			provider = null;
		}
		return provider;
	}
	
	protected AdsChartboost(long id) {
		super(id);
	}
	
	/**
	 * Requires both the app id and the signature. The SDK is started, set to log everything, given
	 * the delegate and started with the activity, in that order. onReady(true) is then reported
	 * without waiting for any SDK confirmation.
	 */
	protected boolean init(Hashtable<String, String> table) {
		final String appid = table.get(APP_ID);
		final String signature = table.get(SIGNATURE);
		
		boolean ret = false;
		if (appid != null && signature != null) {
			ret = true;
			AdManager.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Chartboost.startWithAppId(AdManager.getActivity(), appid, signature);
					Chartboost.setLoggingLevel(CBLogging.Level.ALL);
					Chartboost.setDelegate(delegate);
					Chartboost.onStart(AdManager.getActivity());
					onReady(true);
				}
			});
		}
		else {
			e("Chartboost - invalid keys");
		}
		return ret;
	}
	
	/**
	 * The work runs on the UI thread. Interstitials are cached under the Chartboost name for the
	 * location, while more apps always uses "Default". Other types do nothing and send no report.
	 */
	public void load(final int adtype, final int location) 
	{
        AdManager.getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			d("cb load " + adtype + " " + location);
    			if (adtype == AdType.INTERSTITIAL) {
    				d("Inter " + getChartboostLocation(location));
    				Chartboost.cacheInterstitial(getChartboostLocation(location));
    			}
    			else if (adtype == AdType.MORE_GAMES) {
    				Chartboost.cacheMoreApps("Default");
    			}
    		}
        });
	}

	/**
	 * Uses the same location names as load, so a location that was never cached is shown under a
	 * name that was never cached.
	 */
	public void show(final int adtype, final int location) {
        AdManager.getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			d("cb show " + adtype + " " + location + " : "  + getChartboostLocation(location));
    			if (adtype == AdType.INTERSTITIAL) {
    				Chartboost.showInterstitial(getChartboostLocation(location));
    			}
    			else if (adtype == AdType.MORE_GAMES) {
    				Chartboost.showMoreApps("Default");
    			}
    		}
        });
	}

	public void hide(int adtype) {
	}
	
	/**
	 * Chartboost gets the back press first; when it does not consume it, the base class returns
	 * false.
	 */
	@Override
	public boolean onBackPressed() {
	    // Let Chartboost handle the back press first
		if(Chartboost.onBackPressed())
            return true;
        else
           return super.onBackPressed();
	}

	@Override
	public void onResume() {
		d("cb onResume");
		super.onResume();
		// Chartboost receives the activity on resume and stop after the base no-op handlers run.
		Chartboost.onResume(AdManager.getActivity());
	}

	@Override
	public void onStop() {
		d("cb onStop");
		super.onStop();
		Chartboost.onStop(AdManager.getActivity());
	}

	@Override
	public void onDestroy() {
		// Calls super.onStop, which is a no-op in AdsProvider, and then passes destruction to
		// Chartboost.
		super.onStop();
		Chartboost.onDestroy(AdManager.getActivity());
	}
	
	/**
	 * HOME, LEVEL_COMPLETE and GAME_OVER map to their own names; STARTUP and any unknown code give
	 * "Default".
	 */
	String getChartboostLocation(int location) {
		String loc = "Default";
		if (location == AdLocation.HOME) 
			loc = "Home Screen";
		else if (location == AdLocation.LEVEL_COMPLETE) 
			loc = "Level Complete";
		else if (location == AdLocation.GAME_OVER) 
			loc = "Game Over";
			
		return loc;
	}
	
	/**
	 * Inverse of getChartboostLocation, ignoring case. Unknown names, including "Default", give
	 * STARTUP. location must not be null, since equalsIgnoreCase is called on it.
	 */
	int getAdLocation(String location) {
		int loc = AdLocation.STARTUP;
		if (location.equalsIgnoreCase("Home Screen")) 
			loc = AdLocation.HOME;
		else if (location.equalsIgnoreCase("Level Complete"))
			loc = AdLocation.LEVEL_COMPLETE;
		else if (location.equalsIgnoreCase("Game Over"))
			loc = AdLocation.GAME_OVER;
		return loc;
	}
}

/*
 * Keeps a weak reference to the host activity and a static list of ad providers, and passes
 * activity lifecycle events and back presses on to every registered provider. init must run before
 * any provider is built, because the AdsProvider constructor calls addProvider, which uses the
 * list that init creates. Lifecycle calls are skipped once the activity has been collected, and
 * onPause is also skipped while the activity is finishing. isInternetAvailable asks the system
 * connectivity service through the same activity.
 */
package com.calvaza.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvaza.ads.providers.AdsProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AdManager {
	/**
	 * Because the reference is weak, getActivity returns null once the activity has been
	 * collected.
	 */
	static private WeakReference<Activity> sActivity = null;
	static private ArrayList<AdsProvider> sProviders = null;
	
	static public Activity getActivity() {
		return sActivity != null ? sActivity.get() : null;
	}
	
	static public void init(Activity activity) {
		sActivity = new WeakReference<Activity>(activity);
		// Calling init again replaces the list, so providers registered earlier stop receiving
		// events.
		sProviders = new ArrayList<AdsProvider>();
	}
	
	static public void addProvider(AdsProvider provider) {
		// Throws NullPointerException if init has not run yet.
		sProviders.add(provider);
	}
	
	static public void onPause() {
		if (sProviders != null && getActivity() != null && !getActivity().isFinishing()) {
			for(AdsProvider provider : sProviders) {
				provider.onPause();
			}
		}
	}
	
	static public void onResume() {
		if (sProviders != null && getActivity() != null) {
			for(AdsProvider provider : sProviders) {
				provider.onResume();
			}
		}
	}
	static public void onStart() {
		if (sProviders != null && getActivity() != null) {
			for(AdsProvider provider : sProviders) {
				provider.onStart();
			}
		}
	}

	static public void onStop() {
		if (sProviders != null && getActivity() != null) {
			for(AdsProvider provider : sProviders) {
				provider.onStop();
			}
		}
	}
	
	static public void onDestroy() {
		if (sProviders != null && getActivity() != null) {
			for(AdsProvider provider : sProviders) {
				provider.onDestroy();
			}
		}
	}
	
	static public boolean onBackPressed() {
		boolean ret = false;
		if (sProviders != null) {
			// Providers are asked in registration order, and the first one that consumes the press
			// ends the loop, so later providers are not asked.
			for(AdsProvider provider : sProviders) {
				if (provider.onBackPressed()) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	static public boolean isInternetAvailable() {
		boolean ret = false; 
		// Returns false when the activity is gone, as well as when no active network is connected.
		if (getActivity() != null) {
			ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnected()) {
	        	ret = true;
	        }
		}
        return ret; 
	}
}

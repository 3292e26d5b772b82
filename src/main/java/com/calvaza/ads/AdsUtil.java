/*
 * Provides log helpers that write only when DEBUG is true, and integer parsing that falls back to
 * a default value.
 */
package com.calvaza.ads;

import android.util.Log;

import java.util.Hashtable;

final public class AdsUtil {
	final static String TAG = "Ads";
	
	/**
	 * With DEBUG false, the three log helpers write nothing.
	 */
	final static boolean DEBUG = false;
	
	static public void d(String msg) {
		if (DEBUG) Log.d(TAG, msg);
	}
	
	static public void w(String msg) {
		if (DEBUG) Log.w(TAG, msg);
	}

	static public void e(String msg) {
		if (DEBUG) Log.e(TAG, msg);
	}
	
	static public int getInt(String value, int defaultv) {
		int ret = defaultv;
		try {
			// Any parse failure returns the default: "12" gives 12, while null, "abc" or a number
			// beyond int range gives defaultv.
			ret = Integer.parseInt(value);
		}
		catch(Exception ex) {
		}
		return ret;
	}
	
	static public int getInt(Hashtable<String, String> hashtable, String name, int defaultv) {
		int ret = defaultv;
		// A missing key gives the default without any attempt to parse.
		if (hashtable.containsKey(name)) {
			try {
				ret = Integer.parseInt(hashtable.get(name));
			}
			catch(Exception ex) {
			}
		}
		return ret;
	}
}

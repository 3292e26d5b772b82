/*
 * Base class for the ad providers. It links each Java provider to a native object through an
 * opaque id, and registers the provider with AdManager as it is built. Its lifecycle and ad
 * methods do nothing by default, so subclasses override only what they support. The protected on*
 * methods pass SDK outcomes to the native callbacks, tagged with the stored id.
 */
package com.calvaza.ads.providers;

import static com.calvaza.ads.AdsUtil.d;

import com.calvaza.ads.AdManager;

public class AdsProvider {
	
	/**
	 * The id is stored unchanged and passed as the first argument of every native callback.
	 */
	private long mPointer = 0;
	
	protected AdsProvider(long pointer) {
		mPointer = pointer;
		// Registration happens before the subclass constructor body runs, and AdManager.init must
		// already have been called.
		AdManager.addProvider(this);
	}
	
	public void onPause() 	{}
	
	public void onResume() {}

	public void onStart() {}

	public void onStop() {}
	
	public void onDestroy() {}
	
	public boolean onBackPressed() {return false;}
	
	public void load(int adtype, int location) {}

	public void show(int adtype, int location) {}
	
	public void hide(int adtype) {}
	
	/**
	 * The default is false; only AdsVungle overrides this.
	 */
	public boolean isLoaded(int adtype, int location) {return false;}

	protected void onReady(boolean success) {
		onReady(mPointer, success);
	}

	protected void onLoad(int adtype, boolean success, int location) {
		d( "onLoad " + adtype + " " + location + " res:" + success);
		onLoad(mPointer, adtype, success, location);
	}
	
	protected void onShow(int adtype, boolean success) {
		d( "onShow "  + adtype +  " res:" + success);
		onShow(mPointer, adtype, success);
	}
	
	protected void onReward(int rewardType, int amount) {
		onReward(mPointer, rewardType, amount);
	}
	
	protected void onClick(int adType) {
		onClick(mPointer, adType);
	}
	
	private native void onReady(long id, boolean success);
	private native void onLoad(long id, int adType, boolean success, int location);
	private native void onShow(long id, int adType, boolean success);	
	private native void onReward(long id, int rewardType, int amount);	
	private native void onClick(long id, int adType);	
}

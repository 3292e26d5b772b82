/*
 * Stand-in for the AdColony SDK's ad: one attempt to show a zone's video.
 */
package com.jirbo.adcolony;

public class AdColonyAd {
	final String mZoneId;
	AdColonyAdListener mListener = null;

	AdColonyAd(String zoneId) {
		mZoneId = zoneId;
	}

	public void show() {
		AdColony.play(this);
	}
}

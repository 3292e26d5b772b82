/*
 * Passes the activity's lifecycle callbacks, activity results and saved state to AdManager and
 * SocialManager, and lets AdManager take the back press before the activity does. Not every
 * callback goes to both managers: onStart reaches only AdManager, while results and saved state
 * reach only SocialManager.
 */
package com.calvaza.paperplane;

import android.content.Intent;
import android.os.Bundle;

import com.calvaza.ads.AdManager;
import com.calvaza.sociallib.SocialManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands its lifecycle, back press, results and saved state to the ad
 * registry and the social manager.
 */
public class PaperPlane extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The managers get the activity only after super.onCreate has set it up.
		AdManager.init(this);
		SocialManager.onCreateView(savedInstanceState, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.onResume();
		SocialManager.onResume();
	}

	@Override
	protected void onPause() {
		// On the way down the managers are told before super, the reverse of the order on the way
		// up.
		AdManager.onPause();
		SocialManager.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		AdManager.onStop();
		SocialManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy();
		SocialManager.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on without checking requestCode.
		SocialManager.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SocialManager.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// A true from AdManager means an ad took the press, so the activity stays open. A false
		// falls through to the default, which finishes the activity.
		if (!AdManager.onBackPressed()) {
			super.onBackPressed();
		}
	}
}

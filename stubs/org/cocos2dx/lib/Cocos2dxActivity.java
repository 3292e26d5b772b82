/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not rebuilt here): it keeps
 * the game activity as the context, whether it is active, and shows a Cocos2dxGLSurfaceView.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	private boolean mActive = false;

	public static Context getContext() {
		return sContext;
	}

	public boolean isActive() {
		return mActive;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActive = true;
	}

	@Override
	protected void onPause() {
		mActive = false;
		super.onPause();
	}
}

/*
 * Groups the integer codes shared with the providers for ad types, reward types and screen
 * locations.
 */
package com.calvaza.ads;

public interface AdsConstants {
	
	static interface AdType {
		static int VIDEO		= 0;
		static int OFFERWALL 	= 1;
		static int INTERSTITIAL	= 2;
		static int BANNER		= 3;
		static int MORE_GAMES	= 4;
		static int DIRECT_DEAL	= 5;
		/**
		 * COUNT is one past the last type code, so valid codes run from 0 to 5.
		 */
		static int COUNT		= 6;
	}
	
	static interface AdRewardType {
		static int VIDEO = 0;
		static int OFFERWALL = 1;
		/**
		 * TOTAL and COUNT are both 2.
		 */
		static int TOTAL = OFFERWALL+1;
		static int COUNT = OFFERWALL+1;
	}
	
	static interface AdLocation {
		static int STARTUP = 0;
		/**
		 * DEFAULT is the same code as STARTUP, so the two cannot be told apart.
		 */
		static int DEFAULT = STARTUP;
		
		static int HOME = 1;
		
		static int LEVEL_COMPLETE = 2;
		
		static int GAME_OVER = 3;
		
		static int COUNT = 4;
	}

}

/*
 * Groups int and String constants in nested interfaces, so classes that implement or name them
 * share one set of error, event and network codes plus string keys. Errors and Events both start
 * at 0, so a value's meaning depends on which group it is read against.
 */
package com.calvaza.sociallib;

public interface Constants {

	public interface Errors{

		int NO_ERROR = 0, 
			INVALID_RESPONSE = 1,
			USER_NOT_LOGGED = 2, 
			USER_CANCEL = 3,
			LEADERBOARD_NOT_FOUND = 4,
			LEADERBOARD_NOT_READY = 5,
			NOT_CONNECTION = 6,
			PENDING_REQUEST = 7,
			FRIENDS_NOT_FOUND = 8,
			UNKNOW_ERROR = 99;
		
	}
	
	public interface Events {
		int SESSION_CHANGED = 0, 
			CONNECTION_CHANGED = 1,
			USER_DATA = 2,
			USER_SCORE = 3,
			FRIEND_LIST = 4,
			FRIEND_SCORES = 5,
			GAMECENTER_SCORES = 6,
			LEADERBOARD = 7,
			SOCIAL_ITEM = 8,
			USER_PHOTO = 9,
			USER_COVER = 10,
			POST_SCORE = 11,
			SHARE = 12,
			SEND_MESSAGE = 13;
	}
	
	/**
	 * UNKOWN is -1, below the 0 to 2 range of the known states.
	 */
	public interface NetworkStatus{
		int NOT_REACHABLE = 0, 
			MOBILE = 1,
			WIFI = 2,
			UNKOWN = -1;
	}
	
	public interface Keys{
		String SCORE = "score",
			RANK = "rank",
			USER = "user",
			ID = "id", 
			MESSAGE_TO = "messageTo", 
			ITEM_ID = "itemId", 
			ITEM_TYPE = "itemType", 
			ITEM_FROM = "itemFrom";
	}

}

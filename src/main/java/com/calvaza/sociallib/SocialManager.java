/*
 * Bridges a Cocos2d-x game's native code to Facebook login, share and request dialogs and to the
 * DraneZo leaderboard and user service. Native code calls the public static methods, and each
 * asynchronous result comes back through sendEvent, which queues onEvent on the GL thread with an
 * event id, an error code and optional key/value strings. Leaderboards, best scores, friends and
 * friend scores are cached in static fields that several requests read and fill. Configure must
 * run first, since it creates the lifecycle helper and the friend-score map and starts the
 * leaderboard fetch. Duplicate requests are blocked by a semaphore tryAcquire and, for some, a
 * pending flag, both cleared in every callback.
 */
package com.calvaza.sociallib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.calvaza.paperplane.R;
import com.calvaza.sociallib.Constants.Errors;
import com.calvaza.sociallib.Constants.Keys;
import com.calvaza.sociallib.Constants.NetworkStatus;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import io.dranezo.OKLeaderboard;
import io.dranezo.OKLog;
import io.dranezo.OKManager;
import io.dranezo.OKScore;
import io.dranezo.OKUser;
import io.dranezo.DraneZo;
import io.dranezo.facebookutils.FacebookUtilities;
import io.dranezo.leaderboards.OKLeaderboardsListResponseHandler;
import io.dranezo.leaderboards.OKScoresResponseHandler;
import io.dranezo.user.CreateOrUpdateOKUserRequestHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint hint for sFriendScores, which is a HashMap keyed by Integer leaderboard ids.
 */
@SuppressLint("UseSparseArrays")
public class SocialManager {
	static final boolean ENABLE_IMMERSIVE_STICKY = false;
    
	private static final String TAG = SocialManager.class.getName();
			
	/**
	 * Stays null until the first successful fetch and is only fetched again after onDestroy resets
	 * it; an empty list still counts as fetched.
	 */
	private static List<OKLeaderboard> sLeaderboardInfo = null;
	/**
	 * Holds one slot per leaderboard, indexed by the numeric leaderboard id parsed from the
	 * leaderboard name, so ids are expected to run from 0 to count minus 1. It stays null when the
	 * fetched list is empty. FBLogout zeroes it instead of dropping it.
	 */
	private static long[] sLeaderboardBestScores = null;
	private static List<GraphUser> sFriendList = null;
	/**
	 * Friend Facebook ids with the player's own Facebook id appended; it is set and cleared
	 * together with sFriendList.
	 */
	private static ArrayList<String> sFriendIdsList = null;
	/**
	 * Friend scores per leaderboard id, sorted by score from highest to lowest; it is created in
	 * Configure.
	 */
	private static Map<Integer, List<OKScore>> sFriendScores = null;
		
	/**
	 * Created by Configure; every lifecycle forwarder below does nothing while this is null.
	 */
	private static UiLifecycleHelper sUiHelper = null;
	
	// OK action lock
	static boolean sLeaderboardInfoRequestPending = false;
	/**
	 * Paired with sLeaderboardInfoRequestPending, which the wait loop in requestFriendScores polls
	 * to see when the fetch has ended.
	 */
	private static Semaphore sLeaderboardInfoLock = new Semaphore(1);
	private static Semaphore sRequestBestScoreLock = new Semaphore(1);
	static boolean sRequestFriendScorePending = false;
	private static Semaphore sRequestFriendScoreLock = new Semaphore(1);
	/**
	 * Set on the calling thread before the request is posted to the UI thread, so a poller that
	 * calls requestFriends sees it at once.
	 */
	private static Boolean sFriendsRequestPending = false;
	private static Semaphore sFriendRequestLock = new Semaphore(1);
	private static Semaphore sSocialItemsRequestLock = new Semaphore(1);
	/**
	 * Counts the delete requests of the current requestSocialItems batch that are still
	 * unanswered; sSocialItemsRequestLock is held until it falls to zero.
	 */
	private static Integer sPendingDeleteRequests = 0;
	
	// event ids reported to the native side
    private static final int SOCIALEVENT_SIGNIN = 0;
    /**
     * These numbers go unchanged to onEvent, so changing one changes what the native side
     * receives.
     */
    private static final int SOCIALEVENT_SENDSCORE = 11;
    private static final int SOCIALEVENT_REQUESTBESTSCORE = 3;
    private static final int SOCIALEVENT_REQUESTFRIENDSCORES = 5;
    private static final int SOCIALEVENT_REQUESTFRIENDS = 4;
    private static final int SOCIALEVENT_REQUESTSOCIALITEMS = 8;
    private static final int SOCIALEVENT_SHAREEVENT = 12;
    private static final int SOCIALEVENT_SENDMESSAGEEVENT = 13;
		
    /**
     * Receives every result; sendEvent only calls it on the GL thread.
     */
    private native static void onEvent(int eventName, int errorCode, String[] data);

	/**
	 * Gets the outcome of the native share dialog, which reaches it through onActivityResult; it
	 * maps success to NO_ERROR and errors to UNKNOW_ERROR for the share event.
	 */
	private static FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            OKLog.d(String.format("FacebookDialog Error: %s", error.toString()));
            SocialManager.sendEvent(SOCIALEVENT_SHAREEVENT, Errors.UNKNOW_ERROR);
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            OKLog.d("FacebookDialog Success!");
            SocialManager.sendEvent(SOCIALEVENT_SHAREEVENT, Errors.NO_ERROR);
        }
    };
    
	/**
	 * Registered by FBLogin on each session it opens, so session state changes after login,
	 * permission requests included, come through here.
	 */
	private static Session.StatusCallback sessionStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState status, Exception exception) {
			OKLog.v("StatusCallback");
			if (exception != null) {
				OKLog.v("SessionState changed exception: " + exception + " hash code: " + exception.hashCode());
			}
			FacebookUtilities.logSessionState(status);
			
			// On an opened session, the DraneZo user is created only once user_friends is granted;
			// otherwise the user is asked again. A session that closes without an exception
			// reports nothing.
			if (status.isOpened()) {
				// Facebook user is logged in
				OKLog.d("onFBLoginSucceeded");
				if (isFriendListAvailable()) {
					authorizeFBUserWithDraneZo();
				}
				else {
					askFriendListPermission();
				}
			}
			else {
				// Facebook user is logged out
				if (status.isClosed()) {
					OKLog.v("FB Session is Closed");
					// A failed login either shows the SDK's error text, whose OK button then
					// reports the failure, or reports it directly; both paths end in
					// onLogin(false).
					if (exception != null) {
						String toastMessage = FacebookUtilities.ShouldShowFacebookError(exception);
						OKLog.v("Fb login failed in the callback");
						if (toastMessage != null) {
							SocialManager.showErrorMessage(toastMessage);
						} else {
							SocialManager.onLogin(false);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Does nothing without an activity. An open session that lacks user_friends is closed and its
	 * token cleared, so the next FBLogin asks for both permissions again. Calling this again
	 * replaces sFriendScores and drops every cached friend score.
	 */
	public static void Configure(String key, String secret, final String endPoint) {
		OKLog.d("Configure: " + endPoint);
		final Activity activity = getActivity();
		if ( activity != null) {
			if (FacebookUtilities.isFBSessionOpen()) {
				
				if (!isFriendListAvailable()) {
					Session session = Session.getActiveSession();
					
					if (session != null) {
						session.closeAndClearTokenInformation();
					}
				}
			}

			// The helper gets no status callback of its own; login state arrives only through
			// sessionStatusCallback.
			sUiHelper = new UiLifecycleHelper(activity, null);
			sUiHelper.onCreate(null);
			DraneZo.configure(activity, key, secret, endPoint);
			sUiHelper.onResume();

			// Must exist before a friend-score request succeeds, because that callback puts into
			// it without a null check.
			sFriendScores = new HashMap<Integer, List<OKScore>>();			
			requestLeaderboardInfo();
		}
	}
		
	public static boolean FBIsOpen() {
		
	    // Counts as signed in only when the Facebook session is open, a DraneZo user exists and
	    // user_friends is granted.
	    return FacebookUtilities.isFBSessionOpen() && OKUser.getCurrentUser() != null && isFriendListAvailable();
	}

	/**
	 * Posts to the UI thread and branches on the active session: a session neither opened nor
	 * closed is opened for read with both permissions, an open session goes straight to the
	 * permission check, and a closed one is replaced.
	 */
	public static void FBLogin() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OKLog.d("FBLogin");
					Session session = Session.getActiveSession();
					if (!session.isOpened() && !session.isClosed()) {
					
						List<String> permissions = Arrays.asList("user_friends", "public_profile");
						// For Requesting a new session.
						Session.OpenRequest openRequest = new Session.OpenRequest(getActivity());
						openRequest.setPermissions(permissions);
						openRequest.setCallback(sessionStatusCallback);
						// The rest of the login continues in sessionStatusCallback once the user
						// answers the Facebook login.
						session.openForRead(openRequest);
						
					} else if (session.isOpened()) {
						//check if we have permission
						if (isFriendListAvailable()) {
							authorizeFBUserWithDraneZo();
						} else {
							askFriendListPermission();
						}
					} else {
						// A closed session cannot be reopened, so this builds and opens a new
						// active session with the login UI allowed.
						Session.openActiveSession(getActivity(), true, sessionStatusCallback);
					}
				}
			});
		}
	}
	
	/**
	 * Returns true only when the active session's granted permissions contain user_friends; a null
	 * session or null permission list gives false. The two loops only log and do not affect the
	 * result.
	 */
	private static boolean isFriendListAvailable() {
		Session session = Session.getActiveSession();
		
		if (session != null) {
		
			OKLog.d("isFriendListAvailable");
			
			for (String perm : session.getPermissions()) {
				OKLog.d("permision " + perm);
			}
			
			for (String perm : session.getDeclinedPermissions()) {
				OKLog.d("declined " + perm);
			}
		
			List<String> permissions = session.getPermissions();
			if (permissions != null) {
				return permissions.contains("user_friends");
			}
		}
		
		return false;
	}

	/**
	 * Asks on the UI thread whether to request user_friends again. Retry sends a new
	 * read-permission request, whose outcome comes back through the session's status callback and
	 * runs the check again. Cancel, or dismissing the dialog, closes the session, clears its token
	 * and reports a failed sign-in.
	 */
	private static void askFriendListPermission() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	if (which == DialogInterface.BUTTON_POSITIVE) {
				    		Session session = Session.getActiveSession();
				    		
				    		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, Arrays.asList("user_friends"));
				    		session.requestNewReadPermissions(newPermissionsRequest);
				    	} else {
				    		Session session = Session.getActiveSession();
				    		
				    		if (session != null) {
				    			session.closeAndClearTokenInformation();
				    		}
				    		
				    		SocialManager.onLogin(false);
				    	}
				    }
				};
				
				 DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			            @Override
			            public void onCancel(DialogInterface dialog) {
			            	// Dismissing the dialog, for example with the back key, follows the
			            	// same path as the Cancel button.
			            	listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			            }
			        };
			        
				@Override
				public void run() {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					    .setTitle(activity.getString(R.string.fb_permission_requiered))
    					.setMessage(activity.getString(R.string.fb_friend_permission_msg))
    					.setPositiveButton(activity.getString(R.string.retry), listener)
    					.setNegativeButton(activity.getString(R.string.cancel), listener)
    					.setOnCancelListener(cancelListener);
		         
					builder.create().show();
				}
			});
		}

	}

	/**
	 * Zeroes the best scores but keeps the array so its indexes stay valid for sendScore, and
	 * drops the friend data so requestFriends fetches it again. The native side gets the same
	 * sign-in event code with NO_ERROR that a successful login sends.
	 */
	public static void FBLogout() {
		if (null != sLeaderboardBestScores) {
			for ( int i = 0; i < sLeaderboardBestScores.length; ++i ) {
				sLeaderboardBestScores[i] = 0;
			}
		}
		
		if (sFriendScores != null) {
		    sFriendScores.clear();
		}
		
		sFriendList = null;
		sFriendIdsList = null;
		
		OKUser.logoutCurrentUser(getActivity());
		
		sendEvent(SOCIALEVENT_SIGNIN, Errors.NO_ERROR);
	}
		
	/**
	 * Fetches only while no list is cached, no fetch is pending and the lock is free; calls made
	 * in the meantime are dropped without an event. On success the best-score array is allocated
	 * to the list size, so 3 leaderboards give slots 0 to 2, all zero.
	 */
	public static void requestLeaderboardInfo() {
		if (sLeaderboardInfo == null && !sLeaderboardInfoRequestPending && sLeaderboardInfoLock.tryAcquire() ) {
		
			sLeaderboardInfoRequestPending = true;
			
			OKLeaderboard.getLeaderboards(new OKLeaderboardsListResponseHandler() {
				@Override
				public void onSuccess(List<OKLeaderboard> leaderboardList, int totalPlayerCount) {
					OKLog.d("requestLeaderboardInfo success callback " + leaderboardList.size());
					sLeaderboardInfo = leaderboardList;
					
					if (sLeaderboardInfo != null && sLeaderboardInfo.size() > 0) {
						sLeaderboardBestScores = new long[sLeaderboardInfo.size()];
					}
					
					// The flag is cleared before the lock is released, so the poller in
					// requestFriendScores sees the fetch as done as soon as it has ended.
					sLeaderboardInfoRequestPending = false;
					
					sLeaderboardInfoLock.release();
				}
				@Override
				public void onFailure(Throwable e, JSONObject response) {
					OKLog.d("requestLeaderboardInfo onFailure callback");
					sLeaderboardInfoRequestPending = false;
					sLeaderboardInfoLock.release();
				}
			});
		}
	}
	
	/**
	 * returns the OKLeaderboard whose name is the given leaderboard id.
	 * @param leaderboardId the numeric id stored in the leaderboard name
	 * @return the matching leaderboard, or null if none is known
	 */
	private static OKLeaderboard getLeaderboardInfo(int leaderboardId) {
		// Scans the cached list and parses each leaderboard name as an integer, so a leaderboard
		// named "2" answers id 2; with no cached list the result is null.
		if (sLeaderboardInfo != null) {
			Iterator<OKLeaderboard> iter = sLeaderboardInfo.iterator();

			while (iter.hasNext()) {
				OKLeaderboard info = iter.next();
				int lId = -1;
				
				try {
					lId = Integer.parseInt(info.getName());
				} catch (Exception e) {
					// non-numeric names never match
				}

				if (lId == leaderboardId) {
					return info;
				}
			}
		}
		
		return null;
	}

	/**
	 * For a known leaderboard, the local best is raised before submission and merged into the
	 * cached friend scores; the score is then submitted even when it is not a new best. For
	 * example, with a local best of 120, sending 150 sets slot 150, updates and re-sorts the
	 * player's friend entry, and submits; if DraneZo's cached best is then 200, the slot becomes
	 * 200.
	 */
	public static void sendScore(final int leaderboardId, final long score) {
		
		OKLeaderboard leaderboard = getLeaderboardInfo(leaderboardId);
		
		
		if (leaderboard != null) {
			OKLog.d("Score to send " + score + " lid "+leaderboardId);
			// leaderboardId doubles as the array index, matching how getLeaderboardInfo parsed it
			// from the name.
			long lScore = sLeaderboardBestScores[leaderboardId];
			if (score > lScore) {
				sLeaderboardBestScores[leaderboardId] = score;
			
				// Merging needs a signed-in DraneZo user, because insertBestUserScore reads the
				// current user's id.
				insertBestUserScore(leaderboardId);
			}

			OKScore okScore = new OKScore();
			okScore.setScoreValue(score);
			okScore.setOKLeaderboardID(leaderboard.getOKLeaderboard_id());
			
			okScore.submitScore(new OKScore.ScoreRequestResponseHandler() {
				@Override
				public void onFailure(Throwable error) {
					OKLog.d("Failed sending score " + score + " lid "+leaderboardId+ " " + error.getMessage());
					SocialManager.sendEvent(SOCIALEVENT_SENDSCORE, Errors.UNKNOW_ERROR);
				}
				
				@Override
				public void onSuccess() {
					OKLog.d("Sent score " + score + " lid "+leaderboardId);
					// on success we check for a improvement of the local best score.
					long cachedBestScore = OKScore.getBestCachedScore(leaderboard.getOKLeaderboard_id());
					
					if (cachedBestScore > sLeaderboardBestScores[leaderboardId]) {
						sLeaderboardBestScores[leaderboardId] = cachedBestScore;
					}
					
					SocialManager.sendEvent(SOCIALEVENT_SENDSCORE, Errors.NO_ERROR);
				}
			});
			
		} else {
			// An unknown leaderboard starts a fetch of the list so a later call can find it, and
			// reports LEADERBOARD_NOT_READY for this score.
			requestLeaderboardInfo();
			sendEvent(SOCIALEVENT_SENDSCORE, Errors.LEADERBOARD_NOT_READY);
		}
	}

	/**
	 * Runs one request at a time; a call made while the lock is held is dropped without any event.
	 * Each branch releases the lock before sending its event. The values reach native code as
	 * key/value pairs, for example {ID, "2", SCORE, "340"} when leaderboard 2 has a top score of
	 * 340, and the score stays "0" on every error.
	 */
	public static void requestBestScore(final int leaderboardId) {
		if (sRequestBestScoreLock.tryAcquire()) {
			// The callback fills slot 3 of this array, so it is built once here and shared with
			// it.
			final String[] values = { Keys.ID, Integer.toString(leaderboardId), Keys.SCORE, "0" };
			OKLog.d("requestBestScore " + leaderboardId);
			
			if (OKUser.getCurrentUser() != null) {
				OKLeaderboard leaderboard = getLeaderboardInfo(leaderboardId);
				
				if (leaderboard != null) {
					leaderboard.getUsersTopScoreForLeaderboard(new OKScoresResponseHandler() {
						
						@Override
						public void onSuccess(List<OKScore> score_list) {
							if (score_list != null && !score_list.isEmpty()) {
								OKScore okScore = score_list.get(0);
								// The server's top score only raises the local best; a lower
								// server score leaves the local slot unchanged.
								if (okScore.getScoreValue() > sLeaderboardBestScores[leaderboardId]) {
									sLeaderboardBestScores[leaderboardId] = okScore.getScoreValue();
								}
								values[3] = Long.toString(okScore.getScoreValue());
								sRequestBestScoreLock.release();
								SocialManager.sendEvent(SOCIALEVENT_REQUESTBESTSCORE, Errors.NO_ERROR, values);
							} else {
								sRequestBestScoreLock.release();
								SocialManager.sendEvent(SOCIALEVENT_REQUESTBESTSCORE, Errors.UNKNOW_ERROR, values);
							}
						}
						
						@Override
						public void onFailure(Throwable e, JSONObject response) {
							sRequestBestScoreLock.release();
							SocialManager.sendEvent(SOCIALEVENT_REQUESTBESTSCORE, Errors.UNKNOW_ERROR, values);
						}
					});
				} else {
					sRequestBestScoreLock.release();
					sendEvent(SOCIALEVENT_REQUESTBESTSCORE, Errors.LEADERBOARD_NOT_FOUND, values);
				}
			} else {
				sRequestBestScoreLock.release();
				sendEvent(SOCIALEVENT_REQUESTBESTSCORE, Errors.USER_NOT_LOGGED, values);
			}
		}
	}

	/**
	 * Writes the current user's local best into the cached friend scores of one leaderboard,
	 * updating the user's entry or adding one, then re-sorts. It does nothing when there is no
	 * positive best or no cached list. It expects a DraneZo user to be signed in.
	 */
	private static void insertBestUserScore(int leaderboardId) {
		if (sLeaderboardBestScores != null && sLeaderboardBestScores[leaderboardId] > 0) {
			if (sFriendScores != null && sFriendScores.get(leaderboardId) != null) {
				
				// The entry is matched by DraneZo user id and not by Facebook id.
				int userid = OKUser.getCurrentUser().getOKUserID();
				List<OKScore> scoreList = sFriendScores.get(leaderboardId);
				boolean scoreFound = false;
				
				for (OKScore okscore : scoreList) {
					if (okscore.getOKUser().getOKUserID() == userid) {
						
						// The entry is raised only when it is lower, and the list is re-sorted
						// only when it changes. For example, a best of 500 with entries [700 A,
						// 300 player] gives [700 A, 500 player].
						if (okscore.getScoreValue() < sLeaderboardBestScores[leaderboardId]) {
							okscore.setScoreValue(sLeaderboardBestScores[leaderboardId]);
							sortLeaderboard(leaderboardId);
						}
			
						scoreFound = true;
						break;
					}
				}
				
				if (!scoreFound) {
					// The added entry carries only the score and the current user;
					// getFriendsLeaderboard reads the Facebook id from that user.
					OKScore okscore = new OKScore();
					
					okscore.setScoreValue(sLeaderboardBestScores[leaderboardId]);
					okscore.setOKUser(OKUser.getCurrentUser());
					
					scoreList.add(okscore);
					
					sortLeaderboard(leaderboardId);
				}
			}
		}
	}
	
	/**
	 * Sorts in place from highest to lowest by comparing the second score with the first;
	 * Collections.sort is stable, so equal scores keep their order. For example, [100, 300, 200]
	 * becomes [300, 200, 100].
	 */
	private static void sortLeaderboard(int leaderboardId) {
		if (sFriendScores != null && sFriendScores.get(leaderboardId) != null) {
			List<OKScore> scoreList = sFriendScores.get(leaderboardId);
			
			Collections.sort(scoreList, new Comparator<OKScore>() {
			     public int compare(OKScore o1, OKScore o2) {
			         return Long.valueOf(o2.getScoreValue()).compareTo(o1.getScoreValue());
			     }
			});
		}
	}

	/**
	 * With the leaderboard and friend ids known it queries the friend scores directly. When the
	 * leaderboard list or the friend list is missing, a background thread fetches both, waits,
	 * then retries once or reports an error. A call made while a request is pending or the lock is
	 * held is dropped without an event.
	 */
	public static void requestFriendScores(final int leaderboardId) {
		if (!sRequestFriendScorePending && sRequestFriendScoreLock.tryAcquire()) {
			if (OKUser.getCurrentUser() != null) {
				final OKLeaderboard leaderboard = getLeaderboardInfo(leaderboardId);
				
				if (leaderboard != null && sFriendIdsList != null) {
					
					sRequestFriendScorePending = true;
					
					leaderboard.getFacebookFriendsScoresWithFacebookFriends(sFriendIdsList, new OKScoresResponseHandler() {
						@Override
						public void onSuccess(List<OKScore> friend_scores) {
							sRequestFriendScorePending = false;
							if (friend_scores != null) {
								OKLog.d("received friend scores "+friend_scores.size() + " lid "+leaderboardId);
							
								// Replaces any cached list for this leaderboard; sFriendScores
								// must already exist from Configure.
								sFriendScores.put(leaderboardId, friend_scores);
								
								insertBestUserScore(leaderboardId);
								// insertBestUserScore sorts only when it changes something, so
								// this sort orders the fresh server list in every case.
								sortLeaderboard(leaderboardId);
							}
							
							sRequestFriendScoreLock.release();
							
							// A null score list still reports NO_ERROR and leaves the cache as it
							// was.
							SocialManager.sendEvent(SOCIALEVENT_REQUESTFRIENDSCORES, Errors.NO_ERROR);
						}
						
						@Override
						public void onFailure(Throwable e, JSONObject response) {
							sRequestFriendScorePending = false;
							OKLog.d("failed getting friend scores lid "+leaderboardId);
							sRequestFriendScoreLock.release();
							SocialManager.sendEvent(SOCIALEVENT_REQUESTFRIENDSCORES, Errors.UNKNOW_ERROR);
						}
					});
				} else if (sLeaderboardInfo == null || sFriendList == null) {
					
					// Set before the thread starts, so calls made during the wait are dropped; the
					// lock stays held by this request until the thread ends.
					sRequestFriendScorePending = true;
					Thread t = new Thread() {
						public void run() {
							boolean retry = false;
							
							// We need friends and leaderboard data at this point
							SocialManager.requestLeaderboardInfo();
							SocialManager.requestFriends();
							
							// Polls every 50 ms until both pending flags are clear or 10000 ms
							// pass; a fetch that was skipped, because its data was cached or no
							// session was open, never sets its flag and does not extend the wait.
							long start = System.currentTimeMillis();
							
							// Wait at most 10sec for answers
							while ((System.currentTimeMillis() - start) < 10000 &&
									(sLeaderboardInfoRequestPending || sFriendsRequestPending)) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
							}
							
							// Check if we got all the info
							OKLeaderboard leaderboard = getLeaderboardInfo(leaderboardId);

							// Error codes for this event: LEADERBOARD_NOT_READY means the
							// leaderboard is unknown, FRIENDS_NOT_FOUND means there are no friend
							// ids, LEADERBOARD_NOT_FOUND means the data was loaded but this
							// leaderboard id or the friend ids are still missing, and
							// USER_NOT_LOGGED means no DraneZo user is signed in.
							if (leaderboard == null) {
								SocialManager.sendEvent(SOCIALEVENT_REQUESTFRIENDSCORES, Errors.LEADERBOARD_NOT_READY);
							} else {
								if (sFriendIdsList == null) {
									SocialManager.sendEvent(SOCIALEVENT_REQUESTFRIENDSCORES, Errors.FRIENDS_NOT_FOUND);
								} else {
									// The data is now present, so the direct query path is tried
									// by calling this method again.
									retry = true;
								}
							}						
							
							sRequestFriendScorePending = false;
							
							// The flag and lock are cleared before the retry, otherwise the
							// recursive call would fail its tryAcquire and do nothing.
							sRequestFriendScoreLock.release();
							
							if (retry) {
								requestFriendScores(leaderboardId);
							}

						}
					};
					
					t.start(); // blocking function, spawn a thread
					
				} else {
					// With both lists cached, reaching here means the leaderboard id matched
					// nothing or the friend ids are missing.
					sRequestFriendScoreLock.release();
					sendEvent(SOCIALEVENT_REQUESTFRIENDSCORES, Errors.LEADERBOARD_NOT_FOUND);
				}
			} else {
				sRequestFriendScoreLock.release();
				sendEvent(SOCIALEVENT_REQUESTFRIENDSCORES, Errors.USER_NOT_LOGGED);
			}
			
		}
	}
	
	/**
	 * Flattens the cached list into pairs in sorted order, for example ["fb1", "700", "fb2",
	 * "500"] for two entries; it returns null when nothing is cached for the id.
	 */
	public static String[] getFriendsLeaderboard(int leaderboardId) {
		if (sFriendScores != null) {
			List<OKScore> scoreList = sFriendScores.get(leaderboardId);
		
			if (scoreList != null && scoreList.size() > 0) {
				OKLog.d("getFriendsLeaderboard  "+scoreList.size() + " lid: "+leaderboardId);
				String[] scores = new String[scoreList.size() * 2];
		
				for (int i = 0; i < scoreList.size(); i++) {
					OKScore okScore = scoreList.get(i);
			
					scores[i * 2] = okScore.getOKUser().getFBUserID();
					scores[i * 2 + 1] = String.valueOf(okScore.getScoreValue());
				}
		
				return scores;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when no array exists yet or the id is past its end, and also after logout has
	 * zeroed the slots.
	 */
	public static long getBestScore(int leaderboardId) {
		OKLog.d("leaderboardId %d", leaderboardId);
		
		return sLeaderboardBestScores != null && sLeaderboardBestScores.length > leaderboardId ? sLeaderboardBestScores[leaderboardId] : 0;
	}

	/**
	 * Fetches only with an open session, no cached list, no fetch pending, an activity and a free
	 * lock; other calls are dropped without an event. The Facebook request itself is started on
	 * the UI thread.
	 */
	public static void requestFriends() {
		
		if (FacebookUtilities.isFBSessionOpen() && sFriendList == null && !sFriendsRequestPending) {
			if (getActivity() != null && sFriendRequestLock.tryAcquire()) {
				sFriendsRequestPending = true;
				OKLog.v("requestFriends enter");
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FacebookUtilities.GetFBFriends(new FacebookUtilities.GetFBFriendsRequestHandler() {
				    		
							@Override
							public void onSuccess(List<GraphUser> response) {
								sFriendList = response;
					
								// Get Friend Ids.
								if (sFriendList != null) {
									// Friends with a null entry or a null id are skipped, so the
									// id list can be shorter than the friend list.
									sFriendIdsList = new ArrayList<String>();
						
									for (int x = 0; x < sFriendList.size(); x++) {
										GraphUser friend = sFriendList.get(x);
										if (friend != null) {
											String friendFbID = friend.getId();
								
											if (friendFbID != null) {
									             sFriendIdsList.add(friendFbID);
									        }
										}
									}
						
									// The player's own Facebook id is appended, so the
									// friend-score query also returns the player's score. With no
									// signed-in DraneZo user, both lists are dropped so a later
									// requestFriends fetches again.
									if (OKUser.getCurrentUser() != null &&
										OKUser.getCurrentUser().getFBUserID()!= null && 
										FacebookUtilities.isFBSessionOpen()) {
										sFriendIdsList.add(OKUser.getCurrentUser().getFBUserID());
									} else {
										sFriendList = null;
										sFriendIdsList = null;
									}
								}

								sFriendsRequestPending = false;
								sFriendRequestLock.release();
								
								// NO_ERROR is sent even when the lists were dropped for lack of a
								// signed-in user.
								SocialManager.sendEvent(SOCIALEVENT_REQUESTFRIENDS, Errors.NO_ERROR);
							}

							@Override
							public void onFail(FacebookRequestError error) {
								sFriendsRequestPending = false;
								sFriendRequestLock.release();
								SocialManager.sendEvent(SOCIALEVENT_REQUESTFRIENDS, Errors.UNKNOW_ERROR);
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Returns {Facebook id, nickname} of the DraneZo user, or null when no one is signed in.
	 */
	public static String[] getUserData() {
		return (OKUser.getCurrentUser() != null) ? new String[] { OKUser.getCurrentUser().getFBUserID(), OKUser.getCurrentUser().getUserNick() } : null;
	}

	/**
	 * Returns pairs {Facebook id, first name} in friend-list order, or null when the list is
	 * missing or empty.
	 */
	public static String[] getFriends() {
		if (sFriendList != null && sFriendList.size() > 0) {
			String[] friends = new String[sFriendList.size() * 2];

			for (int i = 0; i < sFriendList.size(); ++i) {
				friends[i * 2] = sFriendList.get(i).getId();
				friends[i * 2 + 1] = sFriendList.get(i).getFirstName();
			}
			return friends;
		}
		return null;
	}

	/**
	 * Creates or updates the DraneZo user from the open Facebook session. On success the user is
	 * handed to OKManager and onLogin(true) reports the sign-in and prefetches friends; any
	 * failure reports a failed sign-in.
	 */
	private static void authorizeFBUserWithDraneZo() {


		FacebookUtilities.CreateOrUpdateOKUserFromFacebook(new CreateOrUpdateOKUserRequestHandler() {

			// Success
			@Override
			public void onSuccess(OKUser user) {
				OKLog.v("Got OKUser successfully!");

				if (getActivity() != null) {
					// Lifecycle Management
					OKManager.INSTANCE.handlerUserLoggedIn(user, getActivity());
					
					SocialManager.onLogin(true);
				} else {
					// Shouldn't happen, but just in case
					SocialManager.onLogin(false);
				}
			}
			
			@Override
			public void onFail(Throwable error) {
				OKLog.v("Failed to create OKUSER: " + error);
				SocialManager.onLogin(false);
			}
		});
	}
	
	/**
	 * A successful login prefetches the friend list. The sign-in event reports NO_ERROR on success
	 * and UNKNOW_ERROR on failure.
	 */
	private static void onLogin(boolean result) {
		if (result) {
			// When we login with success we start to pre-fetch the friends list
			SocialManager.requestFriends();
		}

		SocialManager.sendEvent(SOCIALEVENT_SIGNIN, result ? Errors.NO_ERROR : Errors.UNKNOW_ERROR);
	}
	
	/**
	 * Returns false without an activity; otherwise reports whether the SDK can present its native
	 * share dialog.
	 */
	public static boolean hasShareService() {
		if (getActivity() != null) {
			return FacebookDialog.canPresentShareDialog(getActivity(),
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
		} else {
			return false;
		}
	}

	/**
	 * Does nothing, and sends no event, when msg is null. The native share dialog is used only
	 * when it is available and no session is open; otherwise a web feed dialog is shown, tied to
	 * the session when one is open. The app label becomes the post name.
	 */
	public static void share(final String msg, final String url, final String imgPath) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					OKLog.d("Share " + msg + " url: " + url);
					if (msg != null) {
						final int labelRes = getActivity()
								.getApplicationInfo().labelRes;
						final String name = getActivity().getString(labelRes);
						OKLog.d("Name " + name);
						final Session session = Session.getActiveSession();

						if (hasShareService() && (session == null || !session.isOpened())) {

							final FacebookDialog.ShareDialogBuilder shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(getActivity());
							shareDialogBuilder.setName(name);
							shareDialogBuilder.setCaption(msg);
							if (url != null) {
								shareDialogBuilder.setLink(url);
							}
							if (imgPath != null) {
								shareDialogBuilder.setPicture(imgPath);
							}

							FacebookDialog shareDialog = shareDialogBuilder.build();
							// Tracking the pending call lets onActivityResult route the result to
							// dialogCallback; this needs sUiHelper from Configure.
							sUiHelper.trackPendingDialogCall(shareDialog.present());

						} else {
							final WebDialog.FeedDialogBuilder feedDialogBuilder;

							if (session != null && session.isOpened()) {
								feedDialogBuilder = new WebDialog.FeedDialogBuilder(
										getActivity(), session);
							} else {
								feedDialogBuilder = new WebDialog.FeedDialogBuilder(
										getActivity());
							}
							
							feedDialogBuilder.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							
							feedDialogBuilder.setName(name);
							feedDialogBuilder.setCaption(msg);
							if (url != null) {
								feedDialogBuilder.setLink(url);
							}
							if (imgPath != null) {
								feedDialogBuilder.setPicture(imgPath);
							}

							WebDialog feedDialog = feedDialogBuilder.build();

							// The feed dialog reports here directly instead of through
							// onActivityResult.
							feedDialog
									.setOnCompleteListener(new WebDialog.OnCompleteListener() {

										@Override
										public void onComplete(Bundle values,
												FacebookException error) {
											if (error == null) {
												// A post ID means the story
												// was posted.
												String postId = values.getString("post_id");
												// A result without post_id counts as not posted and
												// is reported as UNKNOW_ERROR.
												if (postId != null) {
													SocialManager.sendEvent(SOCIALEVENT_SHAREEVENT, Errors.NO_ERROR);
												} else {
													SocialManager.sendEvent(SOCIALEVENT_SHAREEVENT, Errors.UNKNOW_ERROR);
												}
											} else {
												SocialManager.sendEvent(SOCIALEVENT_SHAREEVENT, Errors.UNKNOW_ERROR);
											}
										}
									});
							feedDialog.show();
						}
					}
				}
			});
		}
	}

	/**
	 * Builds key/value pairs that are echoed back with the result event so the native side can
	 * tell which message it concerns. For example, itemId 7, data "3" and friend "123" give
	 * [ITEM_ID, "7", ITEM_TYPE, "3", MESSAGE_TO, "123"]; itemId 0 and null arguments are left out.
	 */
	public static void sendMessage(final String friendId, final String title, final String msg, final String data, final long itemId) {
		ArrayList<String> params = new ArrayList<String>();

		if (itemId != 0) {
			params.add(Keys.ITEM_ID);
			params.add(String.valueOf(itemId));
		}

		if (data != null) {
			params.add(Keys.ITEM_TYPE);
			params.add(data);
		}

		if (friendId != null) {
			params.add(Keys.MESSAGE_TO);
			params.add(friendId);
		}

		final String[] toArray = params.toArray(new String[0]);

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(
							getActivity(), Session.getActiveSession());
					builder.setTitle(title);
					builder.setMessage(msg);
					builder.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							// NO_ERROR means a request id came back, USER_CANCEL means the dialog
							// was cancelled or no id came back, and UNKNOW_ERROR means any other
							// error.
							int errorCode = Errors.UNKNOW_ERROR;

							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									errorCode = Errors.USER_CANCEL;
								}

								OKLog.d("Web dialog encountered an error.", error);
							} else {
								String requestId = values.getString("request");
								if (requestId != null) {
									errorCode = Errors.NO_ERROR;
								} else {
									errorCode = Errors.USER_CANCEL;
								}
								OKLog.d("Web dialog complete: " + values);
							}

							SocialManager.sendEvent(SOCIALEVENT_SENDMESSAGEEVENT, errorCode, toArray);
						}
					});

					if (data != null) {
						// The request's data field is what requestSocialItems later reads back and
						// parses as the item type.
						builder.setData(data);
					}

					if (friendId != null) {
						builder.setTo(friendId);
					}

					builder.build().show();
				}
			});

		} else {
			// Without an activity no dialog can open, so failure is reported at once with the same
			// echoed pairs.
			sendEvent(SOCIALEVENT_SENDMESSAGEEVENT, Errors.UNKNOW_ERROR, toArray);
		}
	}
	
	/**
	 * Fetches the player's pending app requests and deletes each one that has an id. An item is
	 * reported only after its request was deleted and only when its data parses as an integer and
	 * a sender id exists. The lock is held until every delete has answered, or released at once
	 * when there is nothing to delete.
	 */
	public static void requestSocialItems() {
		if (FacebookUtilities.isFBSessionOpen() && getActivity() != null && sSocialItemsRequestLock.tryAcquire()) {
			OKLog.d("requestSocialItems");
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Request request =
							Request.newGraphPathRequest(Session.getActiveSession(), "me/apprequests", new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (response != null && response.getError() == null) {
								
								final JSONArray array = (JSONArray)response.getGraphObject().getProperty("data");
						
								if (array != null && array.length() > 0) {
									OKLog.d("requests "+array.length());
									
									ArrayList<Request> deleteRequests = new ArrayList<Request>();									
									
									for (int i = 0; i < array.length(); i++) {
										
										JSONObject oneValue = array.optJSONObject(i);
										
										final String id  = oneValue.optString("id");
										
										final String type = oneValue.optString("data");
										// The sender's id is null when the request has no from
										// object.
										final String from = oneValue.optJSONObject("from") != null ? oneValue.optJSONObject("from").optString("id") : null;
										
										if (id != null && id.length() > 0) {
											OKLog.d("id "+id);
											Request delete = new Request(Session.getActiveSession(), id, null, HttpMethod.DELETE, new Request.Callback() {
												public void onCompleted(Response response) {
													if (response == null) {
														OKLog.v("Error deleting app request");
													} else if (response.getError() != null) {
														OKLog.v("Error deleting app request " + response.getError().getErrorMessage());
													} else {
														Integer loc_item = null;

														try {
															// A non-integer data value leaves loc_item null, so
															// the item is logged and not reported.
															loc_item = Integer.parseInt(type);
														} catch (NumberFormatException e) {
														}
														
														if (loc_item != null && (from != null && from.length() > 0)) {
															String[] values = { Keys.ITEM_FROM, from, Keys.ITEM_TYPE, type };												

															SocialManager.sendEvent(SOCIALEVENT_REQUESTSOCIALITEMS, Errors.NO_ERROR, values);
														} else {
															OKLog.d("error wrong type or from " + type + " from "+from);
														}
													}

													OKLog.d("sPendingDeleteRequests " + sPendingDeleteRequests);
													// Each delete callback counts down, whether or not
													// the delete succeeded, and the last one releases
													// the lock.
													sPendingDeleteRequests -= 1;
													
													if (sPendingDeleteRequests <= 0) {
														OKLog.d("release lock");
														sSocialItemsRequestLock.release();
													}
												}
											});
											
											deleteRequests.add(delete);
											// Every delete is counted here before the batch runs
											// at the end of the loop, so no callback can see a
											// partial count.
											sPendingDeleteRequests++;
										}
									}
	
									if (deleteRequests.size() > 0) {
										Request.executeBatchAsync(deleteRequests);
									} else {
										sSocialItemsRequestLock.release();
									}
								} else {
									sSocialItemsRequestLock.release();
								}
							} else {
								// A failed fetch releases the lock and reports UNKNOW_ERROR; a
								// successful fetch reports nothing for the list itself.
								FacebookRequestError error = response.getError();
								OKLog.d("Error getting social items " + error.toString());
								sSocialItemsRequestLock.release();
								SocialManager.sendEvent(SOCIALEVENT_REQUESTSOCIALITEMS, Errors.UNKNOW_ERROR);
							}
						}
					});
					
					Request.executeBatchAsync(request);
				}
			});
		}
	}
	
	/**
	 * The alert cannot be cancelled, so its OK button is the only way out, and it reports a failed
	 * sign-in.
	 */
	private static void showErrorMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
		
        builder.setTitle("Error");
        builder.setMessage(msg);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SocialManager.onLogin(false);
            }
        });
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}

	public static void onCreateView(Bundle savedInstanceState, Activity activity) {
	  // Configure already called onCreate with no saved state, so this only passes a saved state
	  // on to the helper.
	  if (sUiHelper != null && savedInstanceState != null) {
	    sUiHelper.onCreate(savedInstanceState);
	  }
	}
	
	public static void onResume() {
		if (sUiHelper != null) {
			sUiHelper.onResume();
		}
	}
	
	public static void onPause() {
		if (sUiHelper != null) {
			sUiHelper.onPause();
		}
	}
	
	public static void onStop() {
		if (sUiHelper != null) {
			sUiHelper.onStop();
		}
	}
	
	/**
	 * Drops the helper and every cache, so Configure has to run again before further use; locks
	 * and pending flags are left unchanged.
	 */
	public static void onDestroy() {
		if (sUiHelper != null) {
			sUiHelper.onDestroy();
		}
		
		if (sFriendScores != null) {
			sFriendScores.clear();
		}
		
		sLeaderboardInfo = null;
		sLeaderboardBestScores = null;
		sFriendList = null;
		sFriendIdsList = null;
		sUiHelper = null;
	}
	
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (sUiHelper != null) {
		    // Routes native share dialog results to dialogCallback.
		    sUiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
		}
	}
	
	public static void onSaveInstanceState(Bundle savedState) {
	    if (sUiHelper != null) {
	    	sUiHelper.onSaveInstanceState(savedState);
	    }
	}
	
	private static void sendEvent(final int event, final int errorCode) {
		SocialManager.sendEvent(event, errorCode, null);
	}

	/**
	 * Events are run on the GL thread through queueEvent; with no GL view the event is dropped.
	 */
	private static void sendEvent(final int event, final int errorCode, final String[] values) {
		if (Cocos2dxGLSurfaceView.getInstance() != null) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
                    onEvent(event, errorCode, values);
				}
			});
		}
	}
	
	private static Activity getActivity() {
	    return (Activity)Cocos2dxActivity.getContext();
	}
	
    /**
     * @return UNKOWN: unknown or no connection, MOBILE: mobile/ wimax, WIFI: other networks
     */
    public static int getNetworkReachabilityStatus() {
        // Any available network other than mobile or WiMAX, such as Ethernet, counts as WIFI; an
        // exception is printed and the result stays UNKOWN.
        int status = NetworkStatus.UNKOWN;
        
        if (getActivity() != null) {
        	try {
        		ConnectivityManager conn = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        		NetworkInfo info = conn.getActiveNetworkInfo();
        		if (info != null && info.isAvailable()) {
        			if (info.getType() != ConnectivityManager.TYPE_MOBILE &&
        					info.getType() != ConnectivityManager.TYPE_WIMAX) {
        				status = NetworkStatus.WIFI;
        			} else {
        				status = NetworkStatus.MOBILE;
        			}
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        OKLog.v("status " + status);
        return status;
    }
    
}

/*
 * Connects a Unity game to the Facebook Android SDK: static methods called from Unity open,
 * restore or close the shared active Session, run FQL and Graph path requests, and show request
 * and feed web dialogs, each reporting back through UnitySendMessage to the "FaceBookManager"
 * object. InitFB must run first; it reads the Bundle that MainActivity stored in onCreate to
 * restore a saved session. Login then opens that session for publishing. A successful login caches
 * the user in the static UserID, UserName and IsLogin fields, which LogOut clears and the getters
 * return. Every method except InitFB and the getters posts its work to the UI thread, so the call
 * returns before its callback message arrives.
 */
package com.dalriro.findingwind;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

public class FaceBookService {
	
	/**
	 * Filled by the me-request after a successful InitFB or Login, and reset to null by LogOut.
	 */
	public static String UserID;
	public static String UserName;
	/**
	 * Copied from the session in InitFB when a cached token is found, and on every Login status
	 * change, so it can hold a token before the user request has finished.
	 */
	public static String AccessToken;
	public static String TargetID;
	public static String Message;
	public static String RequestID;
	public static String fqlQuery;
	public static int RequestType;
	
	
	/**
	 * Becomes true only after the me-request returns a user.
	 */
	public static boolean IsLogin = false;

	// 로그인 시 요청하는 권한들
	static List<String> PermissionList = Arrays.asList("publish_actions", "user_friends");
	
	// 초기화 부분	
	public static void InitFB()
	{
		// Android's saved state from MainActivity.onCreate; it is null on a fresh launch, so no
		// restore is tried.
		final Bundle savedInstanceState = MainActivity.InstanceState;

		Session session = Session.getActiveSession();
		// Nothing happens when a session is already active, and in that case Unity gets no
		// CallBackLogin message at all.
		if (session == null) {
			if (savedInstanceState != null) {
				// Rebuilds the session that MainActivity.onSaveInstanceState saved; this callback
				// reports only failures.
				session = Session.restoreSession(UnityPlayer.currentActivity, null, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (exception != null)
							UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackLogin", "false");
					}
				}, savedInstanceState);
			}
			// Used when nothing was saved or the restore returned null.
			if (session == null) {
				session = new Session(UnityPlayer.currentActivity);	// 현재 main activity
			}
			Session.setActiveSession(session);
			// Only a session that already holds a token is opened here, for a silent login;
			// otherwise Unity gets "false" and must call Login.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				AccessToken = session.getAccessToken();
				session.openForRead(new Session.OpenRequest(UnityPlayer.currentActivity).setCallback(new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// Intermediate states are ignored here without a message, unlike Login,
						// which reports a failure that carries an exception.
						if (!session.isOpened())
							return;
						// Fetches the user's id and name asynchronously; the static fields are set
						// and "true" is sent only when a user comes back.
						Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								if (user != null) {
									Log.d("==FaceBookLogin==", user.getName());									
									 
									UserID = user.getId();
									UserName = user.getName();
									IsLogin = true;
									
									UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackLogin", "true");
								} else {
									UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackLogin", "false");
								}
							}
						});
					}
				}));
			} else {
				UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackLogin", "false");
			}
		}
	}

	/**
	 * Runs on the UI thread and calls methods on the active session directly, so InitFB must have
	 * set one first; a closed one (logged out, or a failed login) is replaced by a new session.
	 * SUPPRESS_SSO keeps login in the web dialog.
	 */
	public static void Login() 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Session session = Session.getActiveSession();
				// A Session cannot be reopened once closed, so openForPublish must run on the
				// replacement.
				if (session.isClosed()) {
					session = new Session(UnityPlayer.currentActivity);
					Session.setActiveSession(session);
				}

				session.openForPublish(new Session.OpenRequest(UnityPlayer.currentActivity)
						.setPermissions(PermissionList)
						.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO)
						.setCallback(new Session.StatusCallback() {
							@Override
							public void call(Session session, SessionState state, Exception exception) {
								// Copied on every state change, so the value may be null or stale
								// while the login is still in progress.
								AccessToken = session.getAccessToken();

								// The status callback fires on every state change: only an opened
								// session asks for the user, and only a failed login says "false".
								if (!session.isOpened()) {
									if (exception != null)
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackLogin", "false");
									return;
								}
								// This is the same me-request as in InitFB; "true" is sent only
								// after UserID and UserName are stored.
								Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
									@Override
									public void onCompleted(GraphUser user, Response response) {
										if (user != null) {
											Log.d("==FaceBookLogin==", user.getName());																					
											
											UserID = user.getId();
											UserName = user.getName();
											IsLogin = true;
											
											UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackLogin", "true");
										} else {
											UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackLogin", "false");
										}
									}
								});
							}
						}));
			}
		});
	}

	/**
	 * Returns true at once, before the close has run on the UI thread, so the getters may still
	 * return the old values right after the call.
	 */
	public static boolean LogOut() 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null) {
					// An already closed session leaves the cached fields untouched.
					if (!session.isClosed()) {
						// Also clears the stored token, so the next InitFB will not find
						// CREATED_TOKEN_LOADED and will not log in silently.
						session.closeAndClearTokenInformation();
						IsLogin = false;
						UserID = null;
						UserName = null;
						AccessToken = null;
						Log.d("Unity::onLogout()", "session.closeAndClearTokenInformation()");
					}
				}
			}

		});					   
		
		return true;
	}

	/**
	 * Returns the cached value with no network call; it is null until a login completes and again
	 * after LogOut.
	 */
	public static String GetUserID()
	{
		return UserID;
	}
	
	public static String GetUserName() 
	{
		return UserName;
	}

	public static String GetAccessToken()
	{
		return AccessToken;		
	}
	
	/**
	 * Sends strQuery as the q parameter of a GET to /fql and forwards the response's data array to
	 * CallBackfqlQuery as JSON text; for example, {"data":[{"uid":1}]} arrives as [{"uid":1}].
	 */
	public static void CallFqlQuery(final String strQuery)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("q", strQuery);
				params.putString("format", "json");

				Session session = Session.getActiveSession();
				Request request = new Request(session,
							"/fql",
							params, 
							HttpMethod.GET,
							new Request.Callback() {
								public void onCompleted(Response response) {
									try {
										GraphObject go = response.getGraphObject();
										// An error response has no graph object or data array, so
										// the resulting exception lands in the catch, which turns
										// every failure into an empty string.
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackfqlQuery", go.getInnerJSONObject().getJSONArray("data").toString());
									} catch(Throwable t) {
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackfqlQuery", "");			
										t.printStackTrace();
									}
								}
							});
				Request.executeBatchAsync(request);				
			}
		});
	}

	// Graph API 경로 요청 결과의 data 배열을 JSON 으로 전달, 실패 시 빈 문자열
	public static void CallGraphAPI(final String strQuery) 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Session session = Session.getActiveSession();
				Request.executeGraphPathRequestAsync(session, strQuery,
						new Request.Callback() {
							public void onCompleted(Response response) {
								try {
									GraphObject go = response.getGraphObject();
									// Replies go to the same CallBackfqlQuery handler as
									// CallFqlQuery, so Unity cannot tell the two apart if both are
									// pending.
									UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackfqlQuery", go.getInnerJSONObject().getJSONArray("data").toString());
								} catch(Throwable t) {
									UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackfqlQuery", "");									
									t.printStackTrace();
								}
							}
						});
			}
		});
	}
	
	// RequestBox
	public static void CallRequest(final int type, final String target, final String msg) 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("message", msg);

				// Type 2 presets "to" with target, type 3 offers target as "suggestions", and type
				// 1 or any other value lets the user pick freely.
				switch (type) {
				case 1:
					break;
				case 2:
					params.putString("to", target);
					break;
				case 3:
					params.putString("suggestions", target);
					break;
				}

				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(UnityPlayer.currentActivity, Session.getActiveSession(), params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								// Cancel and every other error both send an empty string, so Unity
								// sees them alike.
								if (error != null) {
									if (error instanceof FacebookOperationCanceledException) {
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackRequest", "");
									} else {
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackRequest", "");
									}
								} else {
									// The "request" key is present only when requests were
									// actually sent; closing the dialog without sending gives the
									// empty reply below.
									final String requestId = values.getString("request");
									if (requestId != null) {
										Log.i(null, "requestID " + values.toString());
										// For type 2 the raw "to" value is passed on; other types
										// collect the indexed recipients into a JSON array.
										if(type == 2)
										{
											UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackRequest", values.getString("to"));
										}
										else
										{
											String strResult = "[";
											int i = 0;
											while(true)
											{
												// Reads to[0], to[1], and so on until the first
												// missing index; with to[0]=A and to[1]=B, the
												// result is ["A","B"], and with no recipients it is
												// [].
												String id = values.getString("to["+i+"]");
												if(id == null)
													break;
												
												if(i > 0)
													strResult += ",";
												strResult += "\"" + id + "\"";
												i++;
											}
											strResult += "]";
											UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackRequest", strResult);
										}
									} else {
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackRequest", "");
									}
								}
							}
						}).build();
				requestsDialog.show();
			}
		});
	}

	// Feed 다이얼로그
	public static void CallFeed(final String strName, final String strCaption, final String strDescription, final String strPicture, final String strLink) 
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("name", strName);
				params.putString("caption", strCaption);
				params.putString("description", strDescription);
				params.putString("picture", strPicture);
				// Link is added only when non-empty, while the other fields are always put; a null
				// strLink throws here.
				if(strLink.length() > 0)
					params.putString("link", strLink);

				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(UnityPlayer.currentActivity, Session.getActiveSession(), params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								if (error != null) {
									if (error instanceof FacebookOperationCanceledException) {
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackFeed", "");
									} else {
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackFeed", "");
									}
								} else {
									// A post_id appears only when the post was published, so
									// "true" means posted and an empty string covers cancel, error
									// or no post.
									final String postId = values.getString("post_id");
									if (postId != null) {
										Log.i(null, "post_ID " + values.toString());
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackFeed", "true");
									} else {
										UnityPlayer.UnitySendMessage("FaceBookManager", "CallBackFeed", "");
									}
								}
							}
						}).build();
				feedDialog.show();
			}
		});

	}	
}

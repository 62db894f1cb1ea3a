// Stand-in for the Facebook SDK 3 session, a plain stand-in of Facebook's sign-in service. The
// token is cached in SharedPreferences; a login is a screen started for result, answered through
// onActivityResult (RESULT_OK with an "access_token" extra opens the session, anything else fails).
// Each callback given stays registered and hears every state change; only a new session opens.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public static final int LOGIN_REQUEST_CODE = 64206;
	private static final String TOKEN = "access_token";
	private static Session activeSession;

	private final SharedPreferences cache;
	private String token;
	private SessionState state;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;
		List<String> permissions;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		/**
		 * The behaviour is ignored; the SDK's OpenRequest keeps it for the login.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public Session(Context context) {
		cache = context.getSharedPreferences("com.facebook.session", Context.MODE_PRIVATE);
		token = cache.getString(TOKEN, null);
		state = token == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		// Only the token goes into the bundle; the SDK saves the whole session.
		bundle.putString(TOKEN, session.token);
	}

	/**
	 * The caching strategy is ignored, where the SDK's restored session keeps its token through
	 * it.
	 */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		if (bundle.getString(TOKEN) == null)
			return null;
		Session session = new Session(context);
		session.token = bundle.getString(TOKEN);
		session.state = SessionState.CREATED_TOKEN_LOADED;
		if (callback != null)
			session.callbacks.add(callback);
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return token;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void openForRead(OpenRequest request) {
		open(request, state == SessionState.CREATED_TOKEN_LOADED);
	}

	public void openForPublish(OpenRequest request) {
		open(request, false);
	}

	private void open(OpenRequest request, boolean tokenIsEnough) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED)
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is not new");
		if (request.callback != null)
			callbacks.add(request.callback);
		if (tokenIsEnough) {
			change(SessionState.OPENED, null);
			return;
		}
		change(SessionState.OPENING, null);
		request.activity.startActivityForResult(new Intent("com.facebook.LOGIN")
				.putExtra("permissions", String.valueOf(request.permissions)), LOGIN_REQUEST_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING)
			return false;
		String newToken = data == null ? null : data.getStringExtra(TOKEN);
		if (resultCode == Activity.RESULT_OK && newToken != null) {
			token = newToken;
			cache.edit().putString(TOKEN, token).apply();
			change(SessionState.OPENED, null);
		} else {
			change(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Login cancelled"));
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		token = null;
		cache.edit().clear().apply();
		change(SessionState.CLOSED, null);
	}

	/**
	 * Callbacks run at once on the caller's thread; the SDK posts them to the session's handler.
	 */
	private void change(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, newState, exception);
	}
}

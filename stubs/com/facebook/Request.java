// Stand-in for the Facebook SDK 3 Graph API request. Facebook's server is not here: SERVER holds
// what the run puts in its place, keyed by "me", a graph path or an FQL query's text. Only an
// open session gets an answer; callbacks run later on the main thread, as after a network call.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Request {
	public static final Map<String, JSONObject> SERVER = new HashMap<String, JSONObject>();

	private final Session session;
	private final String key;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		// Only an FQL query's q is read. The other parameters and the HTTP method, which the SDK
		// sends, are ignored.
		this.key = "/fql".equals(graphPath) ? parameters.getString("q") : graphPath;
		this.callback = callback;
	}

	/**
	 * Returns nothing; the SDK's version returns a RequestAsyncTask.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests) {
			final JSONObject answer = request.session != null && request.session.isOpened() ? SERVER.get(request.key) : null;
			new Handler(Looper.getMainLooper()).post(() -> request.callback.onCompleted(new Response(answer)));
		}
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		executeBatchAsync(new Request(session, "me", null, HttpMethod.GET,
				response -> callback.onCompleted(response.json == null ? null : new GraphUser(response.json), response)));
	}

	public static void executeGraphPathRequestAsync(Session session, String graphPath, Callback callback) {
		executeBatchAsync(new Request(session, graphPath, null, HttpMethod.GET, callback));
	}
}

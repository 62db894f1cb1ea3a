// Stand-in for the Facebook SDK 3 web dialog. Facebook's pages are not here: it shows a plain
// dialog asking for its action, which the run completes with the values Facebook's page would
// return, or cancels.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	private final Bundle parameters;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, String action, Bundle parameters, final OnCompleteListener listener) {
		super(context);
		this.parameters = parameters;
		this.listener = listener;
		setTitle(action);
		setOnCancelListener(dialog -> listener.onComplete(null, new FacebookOperationCanceledException("Dialog cancelled")));
	}

	/** What the dialog was asked for, as Facebook's page would read it. */
	public Bundle getParameters() {
		return parameters;
	}

	/** The user finished Facebook's page, which answered these values. */
	public void complete(Bundle values) {
		// The SDK's WebDialog has no complete(); there, the dialog ends when Facebook's page
		// redirects.
		dismiss();
		listener.onComplete(values, null);
	}

	public static class BuilderBase {
		private final Context context;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		BuilderBase(Context context, String action, Bundle parameters) {
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public BuilderBase setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action, parameters, listener);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase {
		/**
		 * The session is ignored; the SDK's builder reads the app id and access token from it.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "apprequests", parameters);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, "feed", parameters);
		}
	}
}

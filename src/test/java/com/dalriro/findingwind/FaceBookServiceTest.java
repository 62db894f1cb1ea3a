/*
 * Exercises FaceBookService's static login, session, query and dialog calls with MainActivity
 * under Robolectric. Each test starts with no active session and a fresh InitFB, which sends one
 * CallBackLogin(false) before anything else. Later calls add their callbacks in order, and the
 * assertions compare that whole sequence from Host.sent. Request.SERVER holds the JSON each path
 * answers with, and the answer helper completes or cancels the WebDialog.
 */
package com.dalriro.findingwind;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FaceBookServiceTest {
	static final String FALSE = "FaceBookManager.CallBackLogin(false)", TRUE = "FaceBookManager.CallBackLogin(true)";
	ActivityController<MainActivity> controller;

	@Before
	public void start() throws Exception {
		Host.device();
		// The session and IsLogin are static, so both are reset before each test.
		Session.setActiveSession(null);
		FaceBookService.IsLogin = false;
		Request.SERVER.put("me", new JSONObject("{\"id\":\"1001\",\"name\":\"Dal Riro\"}"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		BillingActivity.Init("Shop", "OnBilling");
		FaceBookService.InitFB();
	}

	void login(int resultCode) {
		FaceBookService.Login();
		// Answers the login screen with the given code and an access token, through
		// MainActivity.onActivityResult.
		controller.get().onActivityResult(Session.LOGIN_REQUEST_CODE, resultCode,
				new Intent().putExtra("access_token", "token-1"));
	}

	/** Facebook's page in the latest dialog: checks what it was asked, then answers or cancels. */
	static void answer(String asked, String value, String... answer) {
		// With no pairs the dialog is cancelled; otherwise the pairs, such as
		// ("request","r1","to","7"), become the values it completes with.
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		// A null value requires that the dialog was not given that parameter.
		assertEquals(value, dialog.getParameters().getString(asked));
		Bundle values = new Bundle();
		for (int i = 0; i < answer.length; i += 2)
			values.putString(answer[i], answer[i + 1]);
		if (answer.length == 0) dialog.cancel();
		else dialog.complete(values);
	}

	@Test
	public void loginAnsweredOkGivesTheServersUserAndTheNewToken() throws Exception {
		login(Activity.RESULT_OK);
		// The false comes from InitFB before login, and the true from the accepted login.
		assertEquals(asList(FALSE, TRUE), Host.sent());
		assertEquals("1001", FaceBookService.GetUserID());
		assertEquals("Dal Riro", FaceBookService.GetUserName());
		assertEquals("token-1", FaceBookService.GetAccessToken());
		assertTrue(FaceBookService.IsLogin);
	}

	@Test
	public void cancelledLoginSendsFalse() throws Exception {
		login(Activity.RESULT_CANCELED);
		// A cancelled login sends a second false after the one from InitFB.
		assertEquals(asList(FALSE, FALSE), Host.sent());
	}

	@Test
	public void savedSessionIsRestoredAndACachedTokenReopensOnAFreshStart() throws Exception {
		login(Activity.RESULT_OK);
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		Session.setActiveSession(null);
		// A MainActivity restored from the saved state, and then one with neither saved state nor
		// an active session, each reopen the session and add a true after the login's.
		Robolectric.buildActivity(MainActivity.class).setup(saved);
		FaceBookService.InitFB();
		Session.setActiveSession(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		FaceBookService.InitFB();
		assertEquals(asList(FALSE, TRUE, TRUE, TRUE), Host.sent());
	}

	@Test
	public void logOutClosesTheSessionAndClearsTheTokenAndALaterLoginOpensANewOne() throws Exception {
		login(Activity.RESULT_OK);
		assertTrue(FaceBookService.LogOut());
		assertTrue(Session.getActiveSession().isClosed());
		assertNull(Session.getActiveSession().getAccessToken());
		// After logout, a newly built Session is only CREATED, not reopened from a cached token.
		assertEquals(SessionState.CREATED, new Session(controller.get()).getState());
		login(Activity.RESULT_OK);
		assertEquals(asList(FALSE, TRUE, TRUE), Host.sent());
		assertTrue(Session.getActiveSession().isOpened());
	}

	@Test
	public void queriesSendTheServersDataArrayOrNothing() throws Exception {
		Request.SERVER.put("SELECT uid FROM user", new JSONObject("{\"data\":[{\"uid\":1}]}"));
		Request.SERVER.put("me/friends", new JSONObject("{\"data\":[{\"id\":\"7\"}]}"));
		Request.SERVER.put("me/likes", new JSONObject("{}"));
		// Before login a query sends the empty callback instead of the server's data.
		FaceBookService.CallGraphAPI("me/friends");
		login(Activity.RESULT_OK);
		FaceBookService.CallFqlQuery("SELECT uid FROM user");
		FaceBookService.CallGraphAPI("me/friends");
		// me/likes answers without a data array, and the next FQL has no server entry, so both
		// send the empty callback.
		FaceBookService.CallGraphAPI("me/likes");
		FaceBookService.CallFqlQuery("SELECT name FROM page");
		assertEquals(asList(FALSE, "FaceBookManager.CallBackfqlQuery()", TRUE,
				"FaceBookManager.CallBackfqlQuery([{\"uid\":1}])", "FaceBookManager.CallBackfqlQuery([{\"id\":\"7\"}])",
				"FaceBookManager.CallBackfqlQuery()", "FaceBookManager.CallBackfqlQuery()"), Host.sent());
	}

	@Test
	public void requestDialogRepliesInTheFormatOfItsType() throws Exception {
		// Clearing the log drops the InitFB callback, so only the dialog replies are compared.
		ShadowLog.clear();
		FaceBookService.CallRequest(2, "7", "Play with me");
		// Type 2 replies with the plain id, and type 3 with a JSON array built from to[0] and
		// to[1]. Type 1 is given no to parameter, is cancelled and replies with nothing.
		answer("to", "7", "request", "r1", "to", "7");
		FaceBookService.CallRequest(3, "7,8", "Play with me");
		answer("suggestions", "7,8", "request", "r2", "to[0]", "7", "to[1]", "8");
		FaceBookService.CallRequest(1, "9", "Play with me");
		answer("to", null);
		assertEquals(asList("FaceBookManager.CallBackRequest(7)", "FaceBookManager.CallBackRequest([\"7\",\"8\"])",
				"FaceBookManager.CallBackRequest()"), Host.sent());
	}

	@Test
	public void feedSendsTrueOnlyWhenAPostComesBack() throws Exception {
		ShadowLog.clear();
		FaceBookService.CallFeed("Wind", "caption", "description", "http://pic", "http://link");
		answer("link", "http://link", "post_id", "1001_1");
		// An empty link leaves the dialog without a link parameter, and cancelling it sends
		// CallBackFeed() rather than true.
		FaceBookService.CallFeed("Wind", "caption", "description", "http://pic", "");
		answer("link", null);
		assertEquals(asList("FaceBookManager.CallBackFeed(true)", "FaceBookManager.CallBackFeed()"), Host.sent());
	}
}

/*
 * Runs the bridges one after another in a single test, calling Host.sent() after each group. The
 * order matters: a purchase result needs a buy before it, and a login result is only taken while
 * the Facebook session is opening.
 */
package com.dalriro.findingwind;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.dalriro.kakaolink.KakaoLinkCtrl;
import com.facebook.Request;
import com.facebook.Session;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test -Dtest=PluginExample). It does the host's part and no more: the device's
 * (Google services, the Kakao apps, the Play Store stand-in bound) and Unity's (start
 * MainActivity, call the bridges as the game's scripts do, print what comes back).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
	@Test
	public void run() throws Exception {
		PlayStore store = Host.device();
		Host.kakaoApps();
		// This is put in place before the login, so the "me" request made once the session opens
		// finds this user; a session that is not open gets no answer.
		Request.SERVER.put("me", new JSONObject("{\"id\":\"1001\",\"name\":\"Player One\"}"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started " + UnityPlayer.currentActivity.getLocalClassName() + ", GCM id \"" + activity.strGCMID + "\"");

		BillingActivity.Init("BillingManager", "OnBillingResult");
		Host.sent();
		BillingActivity.GetInventoryData("gem10 gem50");
		Host.sent();
		BillingActivity.BuyItem("gem10", "player-1001");
		Intent data = new Intent();
		// payNext() is never called, so whatever BuyItem left pending, answer() puts RESPONSE_CODE
		// 1 in the data and returns RESULT_CANCELED. The purchase therefore comes back unpaid.
		activity.onActivityResult(BillingActivity.RC_REQUEST, store.answer(data), data);
		BillingActivity.ConsumeItem("gem10");
		Host.sent();

		FaceBookService.InitFB();
		FaceBookService.Login();
		// Session.onActivityResult takes only request code 64206 while the session is OPENING.
		// With RESULT_OK and this access_token extra, it caches the token and opens the session.
		activity.onActivityResult(Session.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "example-token"));
		Host.sent();
		System.out.println("Facebook user " + FaceBookService.GetUserName() + ", token " + FaceBookService.GetAccessToken());

		AdMobActivity.CreateAdMobBanner("banner-unit");
		new KakaoLinkCtrl().SendUrlLink("http://example.com/wind", "Come and play", "Finding Wind");
		for (String message : Host.sent())
			System.out.println("UnitySendMessage " + message);
	}
}

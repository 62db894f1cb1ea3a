/*
 * Checks that KakaoLinkCtrl's send calls start the KakaoTalk or KakaoStory link with each value
 * intact, and start nothing when those apps are missing. Tests install the apps with
 * Host.kakaoApps where needed, read the next started Intent from the ShadowActivity, and decode
 * its query parameters through Uri.
 */
package com.dalriro.findingwind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dalriro.kakaolink.KakaoLinkCtrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class KakaoLinkCtrlTest {
	/**
	 * Holds non-ASCII text, '&', '%' and spaces, so it comes back intact from getQueryParameter
	 * only if each value was URL-encoded.
	 */
	static final String TEXT = "바람 & 구름 100%";
	ShadowActivity activity;
	KakaoLinkCtrl kakao = new KakaoLinkCtrl();

	@Before
	public void start() throws Exception {
		Host.device();
		activity = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	Uri started(String scheme) {
		// Takes the next Intent the activity started, which must view a link of the given scheme.
		Uri link = activity.getNextStartedActivity().getData();
		assertEquals(scheme, link.getScheme());
		return link;
	}

	@Test
	public void urlLinkCarriesItsValuesIntact() throws Exception {
		Host.kakaoApps();
		kakao.SendUrlLink("http://wind.example/a?b=1&c=2", TEXT, "Finding Wind");
		Uri link = started("kakaolink");
		// The url's own '?', '=' and '&' must stay inside the url value instead of splitting the
		// query.
		assertEquals("http://wind.example/a?b=1&c=2", link.getQueryParameter("url"));
		assertEquals(TEXT, link.getQueryParameter("msg"));
		// appid, appver and encoding are filled in by KakaoLinkCtrl, not passed by the caller.
		assertEquals("com.dalriro.findingwind", link.getQueryParameter("appid"));
		assertEquals("1.0", link.getQueryParameter("appver"));
		assertEquals("Finding Wind", link.getQueryParameter("appname"));
		assertEquals("UTF-8", link.getQueryParameter("encoding"));
	}

	@Test
	public void appDataLinkCarriesBothMetaInfoEntriesAndroidFirst() throws Exception {
		Host.kakaoApps();
		kakao.SendAppDataLink(TEXT, "Finding Wind", "market://details?id=x", "itms://x", "wind://run");
		Uri link = started("kakaolink");
		assertEquals(TEXT, link.getQueryParameter("msg"));
		// metainfo is one encoded value holding {"metainfo":[...]}, with the android entry first
		// and the ios entry second.
		JSONArray meta = new JSONObject(link.getQueryParameter("metainfo")).getJSONArray("metainfo");
		assertEquals("android", meta.getJSONObject(0).getString("os"));
		assertEquals("market://details?id=x", meta.getJSONObject(0).getString("installurl"));
		assertEquals("ios", meta.getJSONObject(1).getString("os"));
		assertEquals("itms://x", meta.getJSONObject(1).getString("installurl"));
		assertEquals("wind://run", meta.getJSONObject(1).getString("executeurl"));
		assertEquals("phone", meta.getJSONObject(1).getString("devicetype"));
	}

	@Test
	public void postLinkCarriesItsUrlInfo() throws Exception {
		Host.kakaoApps();
		kakao.SendPostLink("http://wind.example/p.png", "Wind", TEXT, "Finding Wind");
		Uri link = started("storylink");
		assertEquals("http://wind.example/p.png", link.getQueryParameter("post"));
		JSONObject info = new JSONObject(link.getQueryParameter("urlinfo"));
		assertEquals("Wind", info.getString("title"));
		assertEquals(TEXT, info.getString("desc"));
		// imageurl is a JSON array whose first element is the posted url.
		assertEquals("http://wind.example/p.png", info.getJSONArray("imageurl").getString(0));
		assertEquals("article", info.getString("type"));
	}

	@Test
	public void postImageHandsTheFileToKakaoStory() throws Exception {
		Host.kakaoApps();
		kakao.SendPostImage("/sdcard/wind.png");
		Intent share = activity.getNextStartedActivity();
		assertEquals("com.kakao.story", share.getPackage());
		// The path must arrive as the file Uri that Uri.fromFile makes from it.
		assertEquals(Uri.parse("file:///sdcard/wind.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void nothingStartsWithoutTheKakaoApps() throws Exception {
		kakao.SendUrlLink("http://wind.example", TEXT, "Finding Wind");
		kakao.SendPostImage("/sdcard/wind.png");
		// Without kakaoApps no activity handles the schemes, so neither the link nor the image
		// share may start anything.
		assertNull(activity.getNextStartedActivity());
	}
}

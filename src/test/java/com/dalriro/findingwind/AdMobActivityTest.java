/*
 * Checks, under Robolectric and after MainActivity is set up, how AdMobActivity's static banner
 * and interstitial behave. The tests cover placement, hiding and showing, loading and destruction.
 * They read the results from the AdView log tag and from the dialogs shown.
 */
package com.dalriro.findingwind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdMobActivityTest {
	@Before
	public void start() throws Exception {
		Host.device();
		Robolectric.buildActivity(MainActivity.class).setup();
		// adView is static, so it is cleared to keep one test's banner out of the next.
		AdMobActivity.adView = null;
	}

	@Test
	public void bannerLoadsAtTheTopAndHidesAndShows() throws Exception {
		// Hiding before any banner exists must pass without an error.
		AdMobActivity.BannerVisible(false);
		AdMobActivity.CreateAdMobBanner("unit-1");
		AdView banner = AdMobActivity.adView;
		// Runs pending main-thread work so the banner is laid out before its position and 50-pixel
		// height are checked.
		Host.sent();
		assertEquals("unit-1", banner.getAdUnitId());
		assertEquals(0, ((LinearLayout) banner.getParent()).indexOfChild(banner));
		assertEquals(0, banner.getTop());
		assertEquals(50, banner.getHeight());
		assertTrue(Host.log("AdView").contains("D0F17B32A57958DB307ECFF4E81D1EC8"));

		AdMobActivity.BannerVisible(false);
		assertEquals(View.GONE, banner.getVisibility());
		AdMobActivity.BannerVisible(true);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Hiding must pause the banner and showing must resume it, in that order.
		assertTrue(Host.log("AdView").endsWith("paused unit-1;resumed unit-1;"));
	}

	@Test
	public void interstitialShowsOnlyOnceLoaded() throws Exception {
		AdMobActivity.CreateAdMobInterstitial("unit-2");
		AdMobActivity.displayInterstitial();
		assertNull(ShadowDialog.getLatestDialog());
		// Runs the pending load; only after it may displayInterstitial show a dialog.
		Host.sent();
		AdMobActivity.displayInterstitial();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void destroyDestroysTheBannerAndDropsBoth() throws Exception {
		AdMobActivity.CreateAdMobBanner("unit-1");
		AdMobActivity.CreateAdMobInterstitial("unit-2");
		AdMobActivity.Destroy();
		assertNull(AdMobActivity.adView);
		assertNull(AdMobActivity.interstitial);
		assertTrue(Host.log("AdView").endsWith("destroyed unit-1;"));
	}
}

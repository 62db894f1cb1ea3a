/*
 * Static bridge that Unity script code calls to show a banner ad and an interstitial ad over the
 * current Unity activity. Every method posts its view work to the UI thread with runOnUiThread, so
 * the game may call it from its own thread. The two ads live in static fields shared across calls.
 * CreateAdMobBanner must run before BannerVisible does anything, and CreateAdMobInterstitial must
 * run before displayInterstitial. Destroy releases the banner and clears both references.
 */
package com.dalriro.findingwind;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class AdMobActivity {
   /**
    * Assigned on the UI thread by CreateAdMobBanner; null before that and after Destroy.
    */
   public static com.google.android.gms.ads.AdView adView = null;
   public static com.google.android.gms.ads.InterstitialAd interstitial = null;

   public static void CreateAdMobBanner ( final String id )
   {
	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	       public void run() {

	          adView = new com.google.android.gms.ads.AdView(UnityPlayer.currentActivity);
	          adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
	          adView.setAdUnitId(id);

	          // The banner is wrapped in a full-screen vertical layout added on top of the
	          // existing content, so it sits at the top of the screen, as wide as the screen and
	          // as tall as the ad.
	          LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
	          layout.setOrientation(LinearLayout.VERTICAL);
	          ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	          UnityPlayer.currentActivity.addContentView(layout, params);
	          layout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	    	ViewGroup.LayoutParams.WRAP_CONTENT));

	   	      // Requests from the emulator and from the two listed device IDs are marked as test
	   	      // requests.
	   	      com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
	   	                                                        .addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR)
	   	                                                        .addTestDevice("84AE44E6835D1C6D53D252BC3F9A16FF")
	   	                                                        .addTestDevice("D0330BCF2BEDAC7B477AC444037DC9FA")
	   	                                                        .build();   
  
	          adView.loadAd(adRequest);
	       }
	   });
   }

   public static void CreateAdMobInterstitial ( final String id )
   {
	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	       public void run() {

	   	   	  interstitial = new com.google.android.gms.ads.InterstitialAd(UnityPlayer.currentActivity);
	   	   	  interstitial.setAdUnitId(id);

	          com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
               .addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR)
               .addTestDevice("84AE44E6835D1C6D53D252BC3F9A16FF")
               .addTestDevice("D0330BCF2BEDAC7B477AC444037DC9FA")
               .build();

              // Loading only starts here; displayInterstitial shows the ad once isLoaded reports
              // true and otherwise does nothing.
              interstitial.loadAd(adRequest);
	       }
	   });
   }
   
   public static void displayInterstitial() {
	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	       public void run() {
	          if (interstitial.isLoaded()) {
	        	  interstitial.show();
	          }
	       }
	   });
   }
   
   public static void BannerVisible(final boolean enable)
   {
	   // The null check runs on the calling thread, so a banner whose creation is still queued on
	   // the UI thread is not changed by this call.
	   if(adView==null) return;

	   UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	       public void run() {
	    	   if(enable)
	    	   {
	    		   adView.setVisibility(View.VISIBLE);
	    		   adView.resume();
	    	   }
	    	   else
	    	   {
	    		   // Pausing before hiding, and resuming only after showing, stops the banner's
	    		   // background work while it is gone.
	    		   adView.pause();
		    	   adView.setVisibility(View.GONE);
	    	   }
	       }
	   });
   }   

   public static void Destroy() {
	   
	   if(adView!=null)
	   	    adView.destroy();

	   adView = null;
	   
	   if(interstitial!=null)
		   interstitial = null;
	   
   }   
}

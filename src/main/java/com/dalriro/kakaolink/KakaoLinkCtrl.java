/*
 * Bridges Unity calls to the KakaoLink and StoryLink helpers so a URL, app-data link, post or
 * image can be sent from the game. All four methods read the current Unity activity, post a
 * Runnable to its UI thread and return at once, so the caller gets no result or error back. Inside
 * the Runnable, a helper is obtained from the application context, and the send happens only if
 * isAvailableIntent returns true. Three methods also look up the app's own versionName and pass
 * the shared encoding field.
 */
package com.dalriro.kakaolink;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class KakaoLinkCtrl{
    /**
     * Character set handed to the three calls that take an encoding; SendPostImage does not use
     * it.
     */
    private String encoding = "UTF-8";

    public void  SendUrlLink(final String url,final String message,final String appName)
    {
        // currentActivity is read when the method is called, but it is only used later, when the
        // UI thread runs the Runnable.
        final Activity activity =UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final KakaoLink kakaolink =KakaoLink.getLink(activity.getApplicationContext());

                Log.d("unity", "SendUrlLink");
                // When isAvailableIntent is false, nothing is sent and nothing is reported to
                // Unity.
                if(kakaolink.isAvailableIntent()){

                    try {
                        // A NameNotFoundException from the versionName lookup is only printed, and
                        // the link is not sent.
                        kakaolink.openKakaoLink(activity,url,message,activity.getPackageName(),
                                    activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName,
                                    appName,encoding);
                    } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
                }
            }
        });
      }

    public void SendAppDataLink(final String message,final String appName,final String androidStoreURL,final String iosStoreURL,final String urlLink)
    {
        final Activity activity =UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The try covers the whole body, so a failed versionName lookup drops the send
                // after the maps are already built.
                try {

                    ArrayList<Map<String,String>> metaInfoArray = new ArrayList<Map<String,String>>();
                    // Hashtable rejects null values, so a null androidStoreURL, iosStoreURL or
                    // urlLink throws NullPointerException, which the catch below does not handle.
                    Map<String,String> metaInfoAndroid = new Hashtable<String, String>(1);
                    metaInfoAndroid.put("os","android");
                    metaInfoAndroid.put("devicetype","phone");
                    metaInfoAndroid.put("installurl",androidStoreURL);
                    // Both platform entries share urlLink as executeurl; only installurl differs.
                    metaInfoAndroid.put("executeurl",urlLink);

                    Map<String,String> metaInfoIOS = new Hashtable<String, String>(1);
                    metaInfoIOS.put("os","ios");
                    metaInfoIOS.put("devicetype","phone");
                    metaInfoIOS.put("installurl",iosStoreURL);
                    metaInfoIOS.put("executeurl",urlLink);


                    // The list holds the Android entry first and the iOS entry second.
                    metaInfoArray.add(metaInfoAndroid);
                    metaInfoArray.add(metaInfoIOS);

                    KakaoLink kakaolink =KakaoLink.getLink(activity.getApplicationContext());

                    if(kakaolink.isAvailableIntent()){
                        kakaolink.openKakaoAppLink(activity,"http://",message,activity.getPackageName(),
                                activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName,
                                appName,encoding, metaInfoArray);
                    }
                } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
            }
        });
    }


    public void SendPostLink(final String Imageurl,final String title,final String message,final String appName)
    {
        final Activity activity =UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String,Object> urlInfoAndroid;

                urlInfoAndroid=new Hashtable<String,Object>(1);
                urlInfoAndroid.put("title",title);
                urlInfoAndroid.put("desc",message);
                // Unlike the other values, imageurl is stored as a one-element String array.
                urlInfoAndroid.put("imageurl",new String[]{Imageurl});
                urlInfoAndroid.put("type","article");
                final StoryLink storylink = StoryLink.getLink(activity.getApplicationContext());
                if (storylink.isAvailableIntent())
                {
                    try
                    {
                        // Imageurl is passed here as a plain argument as well as inside
                        // urlInfoAndroid.
                        storylink.openKakaoLink(activity,Imageurl,activity.getPackageName(),
                                activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName,
                                appName,encoding,urlInfoAndroid);
                    }
                    catch (PackageManager.NameNotFoundException e){e.printStackTrace();}
                }
              }
            });
     }
    public void SendPostImage(final String ImagePath)
    {
        final Activity activity =UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final StoryLink storylink = StoryLink.getLink(activity.getApplicationContext());
                if (storylink.isAvailableIntent())
                {
                  // This call has no versionName lookup, so there is no checked exception to
                  // catch; ImagePath is forwarded unchanged.
                  storylink.openStoryLinkImageApp(activity,ImagePath);
                }
            }
        });
    }
}

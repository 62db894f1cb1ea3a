/*
 * Builds KakaoStory posting links through KakaoLink's open helper and checks for a handler with
 * KakaoLink.handles. Separately, it shares an image file to the KakaoStory package with
 * ACTION_SEND.
 */
package com.dalriro.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Builds a KakaoStory post link (storylink://posting) from the values it is given, each encoded
 * with the given encoding, and starts the KakaoStory app with it; also hands it an image to post.
 */
public class StoryLink {
    private static final String LINK = "storylink://posting";
    private final Context context;

    private StoryLink(Context context) {
        this.context = context;
    }

    public static StoryLink getLink(Context context) {
        return new StoryLink(context);
    }

    /** Whether an installed app handles KakaoStory links. */
    public boolean isAvailableIntent() {
        return KakaoLink.handles(context, LINK);
    }

    /** Posts the text with the url info (title, desc, imageurl, type) that KakaoStory shows as a scrap. */
    public void openKakaoLink(Activity activity, String post, String appId, String appVer, String appName,
                              String encoding, Map<String, Object> urlInfo) {
        // The urlInfo map becomes one JSON object string, encoded as the urlinfo value; this link
        // sends API version 1.0, where KakaoLink sends 2.0.
        KakaoLink.open(activity, LINK, encoding, "post", post, "appid", appId, "appver", appVer,
                "appname", appName, "apiver", "1.0", "encoding", encoding, "urlinfo", new JSONObject(urlInfo).toString());
    }

    public void openStoryLinkImageApp(Activity activity, String imagePath) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.kakao.story")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath))));
    }
}

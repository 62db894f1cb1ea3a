/*
 * Builds KakaoTalk send links and starts them as ACTION_VIEW Intents; StoryLink reuses the static
 * handles and open helpers. isAvailableIntent checks that some installed activity takes the
 * scheme. open starts the Intent without checking, so callers should check availability first.
 */
package com.dalriro.kakaolink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Builds a KakaoTalk link (kakaolink://sendurl) from the values it is given, each encoded with the
 * given encoding, and starts the KakaoTalk app with it.
 */
public class KakaoLink {
    private static final String LINK = "kakaolink://sendurl";
    private final Context context;

    private KakaoLink(Context context) {
        this.context = context;
    }

    public static KakaoLink getLink(Context context) {
        return new KakaoLink(context);
    }

    /** Whether an installed app handles KakaoTalk links. */
    public boolean isAvailableIntent() {
        return handles(context, LINK);
    }

    public void openKakaoLink(Activity activity, String url, String message, String appId, String appVer,
                              String appName, String encoding) {
        // Every value goes through open's encoding, the encoding name included.
        open(activity, LINK, encoding, "type", "link", "url", url, "msg", message, "appid", appId,
                "appver", appVer, "appname", appName, "apiver", "2.0", "encoding", encoding);
    }

    /** An app link: the meta info entries (one per OS) tell each phone how to install or run the app. */
    public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
                                 String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
        // The list of maps becomes a JSON array wrapped as {"metainfo":[...]}, then is encoded as
        // one value.
        open(activity, LINK, encoding, "type", "app", "url", url, "msg", message, "appid", appId,
                "appver", appVer, "appname", appName, "apiver", "2.0", "encoding", encoding,
                "metainfo", "{\"metainfo\":" + new JSONArray(metaInfoArray) + "}");
    }

    static boolean handles(Context context, String link) {
        // MATCH_DEFAULT_ONLY counts only activities whose filter lists CATEGORY_DEFAULT, so a
        // handler without it is not found.
        return !context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Starts link?name=value&... with each value encoded with the given encoding. */
    static void open(Activity activity, String link, String encoding, String... pairs) {
        StringBuilder uri = new StringBuilder(link);
        try {
            for (int i = 0; i < pairs.length; i += 2)
                uri.append(i == 0 ? '?' : '&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], encoding));
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name becomes an unchecked exception, and nothing starts.
            throw new IllegalArgumentException(e);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
    }
}

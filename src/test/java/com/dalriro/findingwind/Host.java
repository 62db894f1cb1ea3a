/*
 * Prepares the device every test class needs and reads back what the game was sent. device
 * installs a package named com.google.android.gsf and binds a PlayStore with a two-item catalogue
 * to the billing bind Intent. kakaoApps adds activities for the two Kakao link schemes. sent and
 * log read Robolectric's captured log.
 */
package com.dalriro.findingwind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part under Robolectric: the device (Google services, the Play Store stand-in bound
 * to billing, the Kakao apps) and what the game receives through UnitySendMessage.
 */
class Host {
	/**
	 * Must match the action IabHelper binds with, or setup finds no service.
	 */
	static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	static PlayStore device() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		pm.installPackage(gsf);
		// A LinkedHashMap keeps gem10 ahead of gem50 for the store.
		Map<String, String> catalogue = new LinkedHashMap<String, String>();
		catalogue.put("gem10", "$0.99");
		catalogue.put("gem50", "$3.99");
		PlayStore store = new PlayStore(app, catalogue);
		// The Intent carries the Play Store package just as IabHelper's does, so its bindService
		// resolves to this store.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BILLING_BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store);
		return store;
	}

	/** Installs KakaoTalk and KakaoStory, each handling its app's links. */
	static void kakaoApps() throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		String[][] apps = {{"kakaolink", "com.kakao.talk"}, {"storylink", "com.kakao.story"}};
		for (String[] app : apps) {
			ComponentName activity = new ComponentName(app[1], app[1] + ".LinkActivity");
			pm.addActivityIfNotPresent(activity);
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			// CATEGORY_DEFAULT is needed because KakaoLink.handles queries with
			// MATCH_DEFAULT_ONLY.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme(app[0]);
			pm.addIntentFilterForActivity(activity, filter);
		}
	}

	/** What the game has received, as "object.method(message)", once pending work has run. */
	static List<String> sent() throws InterruptedException {
		// Runs work already posted, then waits up to 5 seconds for each default-named thread, such
		// as those IabHelper starts. It then runs the main loop again so their posted listener
		// calls land before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) thread.join(5000);
		}
		shadowOf(Looper.getMainLooper()).idle();
		String log = log("UnitySendMessage");
		// Messages are split on ';'; with none logged the list is empty.
		return log.isEmpty() ? new ArrayList<String>() : Arrays.asList(log.split(";"));
	}

	/** The messages logged under the tag, each followed by ';'. */
	static String log(String tag) {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			log.append(item.msg).append(';');
		return log.toString();
	}
}

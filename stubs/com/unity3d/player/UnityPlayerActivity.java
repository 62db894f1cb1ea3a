// Stand-in for Unity's player activity: it makes itself the current activity and hands key
// events to the engine, which here logs them.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike Unity's activity, no UnityPlayer view is made the content.
		UnityPlayer.currentActivity = this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("UnityPlayer", "key down " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i("UnityPlayer", "key up " + keyCode);
		return true;
	}
}

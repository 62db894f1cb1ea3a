/*
 * Robolectric tests of how MainActivity starts and how it treats pen touches. Start-up is checked
 * both ways: with no id in the "com.google.android.gcm" preferences, a REGISTER request must go to
 * Google services with the sender id; with an id stored, it is kept and nothing is sent.
 * Host.device() and any preference seeding come before the build, because setup() runs the
 * start-up at once.
 */
package com.dalriro.findingwind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Only the pointer's tool type and the button state vary, and these are the two things the pen
	 * listener reads. Every event is a one-pointer ACTION_DOWN from a stylus source.
	 */
	static MotionEvent touch(int tool, int buttons) {
		MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
		pointer.toolType = tool;
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] {pointer},
				new MotionEvent.PointerCoords[] {new MotionEvent.PointerCoords()}, 0, buttons, 1, 1, 0, 0,
				InputDevice.SOURCE_STYLUS, 0);
	}

	@Test
	public void startWithoutStoredIdRequestsRegistrationWithTheSenderId() throws Exception {
		Host.device();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, UnityPlayer.currentActivity);
		assertEquals("", activity.strGCMID);
		Application app = RuntimeEnvironment.getApplication();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("YOUR_GCM_SENDER_ID", request.getStringExtra("sender"));
	}

	@Test
	public void startWithStoredIdKeepsItForTheGame() throws Exception {
		Host.device();
		// commit() writes at once, so the id is in place when setup() runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gcm", 0)
				.edit().putString("regId", "APA91-stored").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("APA91-stored", activity.strGCMID);
		assertEquals("APA91-stored;", Host.log("=============="));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void startWithoutGoogleServicesFails() throws Exception {
		// Host.device() is not called here. The expected UnsupportedOperationException is the type
		// GCMRegistrar.checkDevice throws when the com.google.android.gsf package is not
		// installed.
		assertThrows(UnsupportedOperationException.class, () -> Robolectric.buildActivity(MainActivity.class).setup());
	}

	@Test
	public void penSideButtonIsMenuKeyAndOtherTouchesAreLeftAlone() throws Exception {
		Host.device();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// 82 is KeyEvent.KEYCODE_MENU. The press becomes a key down, and the plain stylus touch
		// after it is the release, because the listener acts on a change of button state; both are
		// consumed.
		assertTrue(activity.dispatchTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_STYLUS_PRIMARY)));
		assertTrue(activity.dispatchTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS, 0)));
		assertEquals("key down 82;key up 82;", Host.log("UnityPlayer"));
		assertFalse(activity.dispatchTouchEvent(touch(MotionEvent.TOOL_TYPE_FINGER, 0)));
		// The same touch that released the button now returns false: the button is already up, so
		// the touch reaches the pen handler.
		assertFalse(activity.dispatchTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS, 0)));
		assertFalse(activity.dispatchTouchEvent(touch(MotionEvent.TOOL_TYPE_ERASER, 0)));

		// destroy() runs onDestroy; a button press after it is checked against the same log text.
		controller.destroy();
		activity.dispatchTouchEvent(touch(MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_STYLUS_PRIMARY));
		assertEquals("key down 82;key up 82;", Host.log("UnityPlayer"));
	}
}

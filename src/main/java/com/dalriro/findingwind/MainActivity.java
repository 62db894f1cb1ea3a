/*
 * Hosts the Unity player and ties platform services to it: onCreate keeps the saved-state Bundle
 * in a static field for FaceBookService.InitFB, registers with GCM and maps S Pen side-button
 * presses to menu key events. onSaveInstanceState writes the active Facebook session into the
 * outgoing Bundle, which InitFB later restores. onActivityResult offers each result first to
 * BillingActivity.mHelper, and only an unhandled result reaches Unity and the Facebook session.
 */
package com.dalriro.findingwind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenTouchListener;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Read by FaceBookService.InitFB; it is null on a fresh launch.
	 */
	public static Bundle InstanceState;

	public String strGCMID;
	SPenEventLibrary mSPenEventLibrary;
	
	protected static MainActivity inst;	
	
	public MainActivity() {
		
	}
	
    protected void onCreate (Bundle savedInstanceState)
    {	    	
    	super.onCreate(savedInstanceState);    	
    	Log.d("Unity::MainActivity", "onCreate called!");		
        InstanceState = savedInstanceState;
        registGCM();
        InitSpen();
    }	

	@SuppressLint("NewApi")
	public void onDestroy() 
	{		
    	mSPenEventLibrary.unregisterSPenDetachmentListener(getApplicationContext());
		super.onDestroy();
		Log.d("Unity::MainActivity", "onDestroy called!");
	}

    protected void onResume ()
    {
        super.onResume();
    }

    public void onPause()
    {
        super.onPause();
    }

    protected void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState (outState);

		// Saving the session here lets InitFB's restoreSession rebuild it when the activity is
		// recreated.
		Session session = Session.getActiveSession();
	    if (session != null)
	    	Session.saveSession(session, outState);
    }
        
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	Log.d("Unity::MainActivity", "onActivityResult called!");
		// Pass on the activity result to the helper for handling
		if (!BillingActivity.mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{    		
			super.onActivityResult(requestCode, resultCode, data);
			Session session = Session.getActiveSession();
			if (session != null) {
				// Completes the login flow that Login's openForPublish started, which then fires
				// its status callback.
				session.onActivityResult(this, requestCode, resultCode, data);
			}
		} 
		else 
		{
			Log.d("" , "onActivityResult handled by IABUtil.");
		}
	}

	private void registGCM() {
		// Both checks throw if the device or manifest cannot use GCM, which aborts onCreate.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		strGCMID = GCMRegistrar.getRegistrationId(this);
		// Registration starts only when no id is stored, and strGCMID is not updated by the
		// register call.
		if ("".equals(strGCMID)) {
			GCMRegistrar.register(this
					, "YOUR_GCM_SENDER_ID"); // id in googleApi Console
		} else {
			Log.d("==============", strGCMID);
		}
	}
	
	@SuppressLint("NewApi")
	private void sendKeyDownEvent(int keycode) {
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
	}

	@SuppressLint("NewApi")
	private void sendKeyUpEvent(int keycode) {
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
	}

	@SuppressLint("NewApi")
	private void InitSpen() {
		mSPenEventLibrary = new SPenEventLibrary();
		// The side button's down and up become a menu-key down/up pair; the touch callbacks return
		// false so pen and finger touches are not consumed.
		mSPenEventLibrary.setSPenTouchListener(
				getWindow().getDecorView().getRootView(),
				new SPenTouchListener() {
					@Override
					public void onTouchButtonUp(View view, MotionEvent event) {
						sendKeyUpEvent(KeyEvent.KEYCODE_MENU);
						Log.d("Unity","PenUp");
					}

					@Override
					public void onTouchButtonDown(View view, MotionEvent event) {
						sendKeyDownEvent(KeyEvent.KEYCODE_MENU);
						Log.d("Unity","PenDown");
					}

					@Override
					public boolean onTouchFinger(View view, MotionEvent event) {
						return false;
					}

					@Override
					public boolean onTouchPen(View view, MotionEvent event) {
						return false;
					}

					@Override
					public boolean onTouchPenEraser(View view, MotionEvent event) {
						return false;
					}
				});
	}
	
}

// Stand-in for the S Pen SDK's event library: it routes a view's touches to the listener by tool
// type, and reports the stylus side button's press and release.
package com.samsung.spen.lib.input;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.applistener.SPenTouchListener;

public class SPenEventLibrary {
	private View view;
	private boolean buttonDown;

	public void setSPenTouchListener(View view, final SPenTouchListener listener) {
		this.view = view;
		view.setOnTouchListener((v, event) -> {
			int tool = event.getToolType(0);
			boolean pressed = tool == MotionEvent.TOOL_TYPE_STYLUS
					&& (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
			if (pressed != buttonDown) {
				buttonDown = pressed;
				if (pressed)
					listener.onTouchButtonDown(v, event);
				else
					listener.onTouchButtonUp(v, event);
				return true;
			}
			if (pressed)
				return true;
			if (tool == MotionEvent.TOOL_TYPE_ERASER)
				return listener.onTouchPenEraser(v, event);
			return tool == MotionEvent.TOOL_TYPE_STYLUS ? listener.onTouchPen(v, event) : listener.onTouchFinger(v, event);
		});
	}

	/** Stops listening to the pen. */
	public void unregisterSPenDetachmentListener(Context context) {
		if (view != null)
			view.setOnTouchListener(null);
		view = null;
	}
}

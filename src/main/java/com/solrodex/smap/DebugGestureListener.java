/*
 * Gesture callbacks that open the debug tool when the user drags from the left edge of the screen
 * while debug mode is on. Every other gesture is consumed by returning true and is otherwise
 * ignored.
 */
package com.solrodex.smap;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.DebugTool;

class DebugGestureListener implements GestureDetector.OnGestureListener {
	final SmapBaseActivity activity;
	
	DebugGestureListener(SmapBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,	float distanceY) {
		// デバッグ時、画面左端1/10から画面幅1/3以上までスクロールしたらデバッグツールを開く
		if (e1 == null) {
			return true;
		}
		// A debug mode of 0 turns the swipe off.
		if (activity.resourceLookup.getDebugMode() == 0) {
			return true;
		}
		// Both bounds use integer division of the display width. Example: on a 1080-pixel-wide
		// display the drag must start at x ≤ 108 and reach x ≥ 360.
		if ((e1.getX() <= SgpUtility.getDisplayWidth(activity.context)/10) && (e2.getX() >= SgpUtility.getDisplayWidth(activity.context)/3)) {
			DebugTool.getInstance(activity).show();
			activity.log("start debugUtils");
			// This is the only path in the listener that returns false.
			return false;
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}

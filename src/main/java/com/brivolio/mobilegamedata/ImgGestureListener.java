/*
 * Reports a fling as handled only when the finger moved left by more than 120 pixels from the down
 * event to the up event.
 */
package com.brivolio.mobilegamedata;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ImgGestureListener extends GestureDetector.SimpleOnGestureListener {
	// 允许滑动被判定为一个fling的最小偏移量
	private static final int MIN_MOVE = 120;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Fling left
		return e1.getX() - e2.getX() > MIN_MOVE;
	}
}

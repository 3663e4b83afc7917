/*
 * Turns input on a marker into listener callbacks. A drag reports start, move and end with screen
 * x positions. Left and right keys report a step factor that grows while keys keep going down, and
 * the factor resets on any key release.
 */
package com.zenretia.gtmusic.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Focusable marker image that forwards touch, focus, draw and key events to
 * its listener.
 */
public class MarkerView extends ImageView {
    private MarkerListener mListener;
    /**
     * Number of key-down events since the last key-up; it drives the speed-up and onKeyUp resets
     * it.
     */
    private int mKeyRepeatCount;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);

        mKeyRepeatCount = 0;
        mListener = null;
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// getRawX gives screen coordinates, which don't change with where the view itself sits.
    	switch(event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		requestFocus();
    		mListener.markerTouchStart(this, event.getRawX());
    		break;
    	case MotionEvent.ACTION_MOVE:
    		mListener.markerTouchMove(this, event.getRawX());
    		break;
    	case MotionEvent.ACTION_UP:
            mListener.markerTouchEnd(this);
    		break;
    	}
    	// Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view; every
    	// other action is consumed too.
    	return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect prev) {
        if (gainFocus && mListener != null) {
            mListener.markerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, prev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mListener != null) {
            mListener.markerDraw();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key down is counted, handled or not. With integer division the factor stays 1
        // through the fifth repeat. It becomes 2 from the sixth (6/2+1=4, sqrt 2) and 3 from the
        // sixteenth (16/2+1=9, sqrt 3).
        mKeyRepeatCount++;
        // Moves faster the longer a key is held down.
        int speedupFactor = (int)Math.sqrt(mKeyRepeatCount/2 + 1);

        if (mListener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                mListener.markerLeft(this, speedupFactor);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                mListener.markerRight(this, speedupFactor);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                mListener.markerEnter(this);
                return true;
            }
        }

        // Other keys, or any key while no listener is set, get the default ImageView handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mKeyRepeatCount = 0;
        if (mListener != null) {
            mListener.markerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }
}

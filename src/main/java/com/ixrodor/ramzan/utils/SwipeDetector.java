/*
 * The constructor installs the detector as the view's touch listener. It records the down
 * position, and on release compares the horizontal and vertical travel. The result is reported to
 * the listener as a swipe, or handed to the view as a click.
 */
package com.ixrodor.ramzan.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a horizontal swipe on a view, left to right or right to left.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * In pixels, as MotionEvent.getX reports them.
     */
    private static final int MIN_DISTANCE = 100;

    public enum SwipeTypeEnum {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    public interface onSwipeEvent {
        void SwipeEventDetected(View v, SwipeTypeEnum swipeType);
    }

    private onSwipeEvent swipeEventListener;
    private float downX, downY;

    public SwipeDetector(View v) {
        v.setOnTouchListener(this);
    }

    public void setOnSwipeListener(onSwipeEvent listener) {
        swipeEventListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float deltaX = event.getX() - downX;
            // Example: down at (50, 200) and up at (300, 240) give deltaX 250, above 100 and above
            // the vertical 40, so LEFT_TO_RIGHT.
            if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
                if (swipeEventListener != null) {
                    swipeEventListener.SwipeEventDetected(v, deltaX > 0 ? SwipeTypeEnum.LEFT_TO_RIGHT : SwipeTypeEnum.RIGHT_TO_LEFT);
                }
            } else {
                // A tap still reaches the view's own click listener, if it has one.
                v.performClick();
            }
        }
        // Consuming every event keeps ACTION_UP arriving, but it also blocks the view's normal
        // click handling, hence performClick above.
        return true;
    }
}

/*
 * Wraps both touch entry points of ViewPager in a catch for IllegalArgumentException only. It logs
 * the message under the tag CustomViewPager and reports the event as not handled, while other
 * exceptions still propagate.
 */
package com.hrm.android.market.core.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the home tabs. A touch event with a pointer index the pager has lost (a second
 * finger lifted during a swipe) is dropped instead of crashing the screen.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.d("CustomViewPager", "onInterceptTouchEvent: " + e.getMessage());
            // Returning false from the intercept leaves the event with the child views instead of
            // claiming it for a swipe.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.d("CustomViewPager", "onTouchEvent: " + e.getMessage());
            // Returning false reports this event as not consumed by the pager.
            return false;
        }
    }
}

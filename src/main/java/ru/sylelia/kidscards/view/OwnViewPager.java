/*
 * A ViewPager that catches exceptions thrown by its own touch handling and by ending a fake drag,
 * logs them, and carries on instead of letting them reach the caller.
 */
package ru.sylelia.kidscards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class OwnViewPager extends ViewPager {
    private static final String TAG = "OwnViewPager";

    public OwnViewPager(Context context) {
        super(context);
    }

    public OwnViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An exception from the pager's touch handling is logged and the event is reported as not
        // consumed.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onInterceptTouchEvent: " + e.toString(), e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "onInterceptTouchEvent: " + e.toString(), e);
        } catch (Exception e) {
            Log.e(TAG, "onInterceptTouchEvent: " + e.toString(), e);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On an exception the pager declines to intercept, so the touch goes on to the child view.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onInterceptTouchEvent: " + e.toString(), e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "onInterceptTouchEvent: " + e.toString(), e);
        } catch (Exception e) {
            Log.e(TAG, "onInterceptTouchEvent: " + e.toString(), e);
        }
        return false;
    }

    @Override
    public void endFakeDrag() {
        // Exceptions thrown while ending a fake drag are logged and swallowed, so the caller
        // continues.
        try {
            super.endFakeDrag();
        } catch (NullPointerException e) {
            Log.e(TAG, "endFakeDrag: ", e);
        } catch (Exception e) {
            Log.e(TAG, "endFakeDrag: ", e);
        }
    }
}

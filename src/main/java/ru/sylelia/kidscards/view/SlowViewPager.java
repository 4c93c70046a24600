/*
 * Replaces ViewPager's private scroller with a FactorScroller by reflection in each constructor.
 * It reuses ViewPager's static interpolator, so only the timing changes and not the curve.
 * setScrollDurationFactor then scales every duration passed to startScroll, and the default factor
 * 1 leaves timing unchanged. If reflection fails, the error is logged, scroller stays null and the
 * setter does nothing.
 */
package ru.sylelia.kidscards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-change scrolls take a chosen factor of their normal duration.
 */
public class SlowViewPager extends ViewPager {
    private static final String TAG = "SlowViewPager";

    private FactorScroller scroller;

    public SlowViewPager(Context context) {
        super(context);
        setScroller();
    }

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    /**
     * ViewPager keeps its scroller private, so a scroller that stretches each duration is put in
     * its place.
     */
    private void setScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // sInterpolator is static, so get(null) reads it without an instance.
            scroller = new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            Log.e(TAG, "setScroller: ", e);
        }
    }

    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    private static class FactorScroller extends Scroller {
        private double factor = 1;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A factor of 2 turns a 600 ms page change into 1200 ms; the cast truncates, so 0.5 on
            // 255 ms gives 127.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}

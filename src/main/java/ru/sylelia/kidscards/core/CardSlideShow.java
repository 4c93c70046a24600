/*
 * Drives a ViewPager from a Handler on the constructing thread's looper. start posts one step
 * after the timeout, and each step turns a page and reposts itself while run is true. stop clears
 * run and the pending post, and both calls swap the button's drawable. next moves forward until
 * the position reaches count, where it calls onEnd instead.
 */
package ru.sylelia.kidscards.core;

import android.os.Handler;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import ru.sylelia.kidscards.R;

/**
 * Turns the cards of a pager by itself every Preferences.getTimeOut() seconds. The page after the
 * last card ends the category and runs onEnd.
 */
public class CardSlideShow {
    private final ViewPager pager;
    private final int count;
    private final Runnable onEnd;
    private final ImageView button;
    private final Handler handler = new Handler();
    private boolean run = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (run) {
                next();
                // The timeout is read again on every repost, so a changed setting applies from the
                // next step; 1000L makes the product a long.
                handler.postDelayed(this, Preferences.getTimeOut() * 1000L);
            }
        }
    };

    public CardSlideShow(ViewPager pager, int count, Runnable onEnd, ImageView button) {
        this.pager = pager;
        this.count = count;
        this.onEnd = onEnd;
        this.button = button;
    }

    public void start() {
        run = true;
        button.setImageResource(R.drawable.slide_show_stop);
        // Clearing first keeps repeated start calls from running two step chains, which would turn
        // two pages per interval.
        handler.removeCallbacks(step);
        handler.postDelayed(step, Preferences.getTimeOut() * 1000L);
    }

    public void stop() {
        run = false;
        handler.removeCallbacks(step);
        button.setImageResource(R.drawable.slide_show_play);
    }

    public boolean isRun() {
        return run;
    }

    public void next() {
        int position = pager.getCurrentItem();
        // With count 3, next from position 2 shows position 3, and next at position 3 runs onEnd
        // instead of moving.
        if (position >= count) {
            onEnd.run();
        } else {
            pager.setCurrentItem(position + 1, true);
        }
    }

    public void prev() {
        int position = pager.getCurrentItem();
        if (position > 0) {
            pager.setCurrentItem(position - 1, true);
        }
    }

    /**
     * Leaves the category at once, the way the end of the show does.
     */
    public void nextIps() {
        onEnd.run();
    }
}

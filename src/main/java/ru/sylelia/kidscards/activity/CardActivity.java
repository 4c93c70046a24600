/*
 * Shows one category's cards in a swipeable pager, with one CardFragment per card plus a blank
 * trailing page. Selecting the trailing page calls slider.next(). The runnable handed to
 * CardSlideShow broadcasts the next category and closes the activity. The home, slide-show and
 * next-ips buttons act only after a press-and-hold: a press starts a runnable that adds 1 to the
 * progress bar every 10 ms, and the action runs at 100. Releasing cancels the hold and resets the
 * bar. Whether the slideshow is running is carried across recreation and to the next category.
 */
package ru.sylelia.kidscards.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.adapter.PagerAdapter;
import ru.sylelia.kidscards.core.CardSlideShow;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.core.ZoomOutPageTransformer;
import ru.sylelia.kidscards.data.Card;
import ru.sylelia.kidscards.data.Category;
import ru.sylelia.kidscards.fragment.CardFragment;
import ru.sylelia.kidscards.receiver.NextPagerReceiver;
import ru.sylelia.kidscards.view.SlowViewPager;

public class CardActivity extends FragmentActivity implements View.OnTouchListener, View.OnClickListener {
    private TextView card_number;
    private String category_name;
    private ProgressBar progress;
    private CardSlideShow slider;
    private boolean touchMakeAction = false;
    private Handler progressHandler = new Handler();
    /**
     * Hold on home: once the bar reaches 100 (about one second of 10 ms ticks), the activity
     * finishes.
     */
    private Runnable progressExitRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress.getProgress() < 100) {
                progress.incrementProgressBy(1);
                progress.invalidate();
                progressHandler.postDelayed(progressExitRunnable, 10L);
                return;
            }
            finish();
        }
    };
    /**
     * Hold on slide show: a full bar toggles the slideshow, then resets the bar, so a new hold is
     * needed to toggle again.
     */
    private Runnable progressSlideRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress.getProgress() < 100) {
                progress.incrementProgressBy(1);
                progress.invalidate();
                progressHandler.postDelayed(progressSlideRunnable, 10L);
                return;
            }
            if (slider.isRun()) {
                slider.stop();
                getString(R.string.auto_play_off);
            } else {
                slider.start();
                getString(R.string.auto_play_off);
            }
            progress.setProgress(0);
        }
    };
    /**
     * Hold on next-ips: a full bar calls slider.nextIps() and resets the bar.
     */
    private Runnable progressNextIpsRunnable = new Runnable() {
        @Override
        public void run() {
            if (progress.getProgress() < 100) {
                progress.incrementProgressBy(1);
                progress.invalidate();
                progressHandler.postDelayed(progressNextIpsRunnable, 10L);
                return;
            }
            slider.nextIps();
            progress.setProgress(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_slider);
        // Keep the screen on while cards are shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SlowViewPager pager = findViewById(R.id.pager);
        CirclePageIndicator indicator = findViewById(R.id.pagerIndicator);
        this.progress = findViewById(R.id.progress);
        ImageView home = findViewById(R.id.home);
        ImageView action = findViewById(R.id.slide_show);
        ImageView next_ips = findViewById(R.id.next_ips);
        this.card_number = findViewById(R.id.card);
        findViewById(R.id.prev).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hide system bars in immersive mode
            findViewById(R.id.card_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        home.setOnTouchListener(this);
        action.setOnTouchListener(this);
        next_ips.setOnTouchListener(this);
        List<Fragment> fragments = new ArrayList<>();
        // The category arrives as the "row" extra. At least one card is expected, since item 0 is
        // cast to CardFragment below.
        final Category category = getIntent().getParcelableExtra("row");
        for (Card card : category.cards) {
            CardFragment fragment = new CardFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("name", card);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // The blank page sits at index count. Reaching it sends onPageSelected to slider.next()
        // instead of the card branch.
        fragments.add(new Fragment());
        // The end-of-category action broadcasts this category's key and whether the slideshow is
        // running, then closes. The receiver can open the next category and carry the slideshow
        // on.
        this.slider = new CardSlideShow(pager, category.cards.size(), new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(NextPagerReceiver.ACTION_NEXT_CATEGORY).putExtra("category", category.key).putExtra("slider", slider.isRun()));
                finish();
            }
        }, action);
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), fragments);
        this.card_number.setText("1/" + category.cards.size());
        ((CardFragment) adapter.getItem(0)).setVisibleFrag(true);
        ((CardFragment) adapter.getItem(0)).setFist(true);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last position reported by onPageScrolled. This is the left-hand page during a drag.
            int scroll;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                this.scroll = position;
            }

            @Override
            public void onPageSelected(int position) {
                int count = category.cards.size();
                // True for card pages. With 5 cards, positions 0–4 are cards, and position 5 is
                // the blank page that falls through to slider.next().
                if (position + 1 <= count) {
                    ((CardFragment) adapter.getItem(position)).setVisibleFrag(true);
                    // Only the new page is marked visible. Its neighbours are marked hidden, with
                    // bounds checks at both ends.
                    if (position > 0) {
                        ((CardFragment) adapter.getItem(position - 1)).setVisibleFrag(false);
                    }
                    if (position < count - 1) {
                        ((CardFragment) adapter.getItem(position + 1)).setVisibleFrag(false);
                    }
                    card_number.setText((position + 1) + "/" + category.cards.size());
                    // Makes scroll point at the page being left. Going forward from 2 to 3, scroll
                    // is already 2. Going back from 3 to 2, scroll is 2, the same as the position,
                    // so it is bumped to 3.
                    if (this.scroll == position && position < count - 1) {
                        this.scroll = position + 1;
                    }
                    // Stops the sound on the page being left, passing whether the slideshow runs.
                    // If that item is not a CardFragment, the cast failure is only logged.
                    if (adapter.getItem(this.scroll) != null) {
                        try {
                            ((CardFragment) adapter.getItem(this.scroll)).stopAnimatedSound(slider.isRun());
                            return;
                        } catch (ClassCastException e) {
                            Log.i("onPageSelected", "Error in castCardFragment", e);
                            return;
                        }
                    }
                    return;
                }
                slider.next();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        pager.setScrollDurationFactor(1.0d);
        // Starts the slideshow if the launching intent asked for it, as from the end-of-category
        // broadcast, or if it was running before recreation.
        if (getIntent().getBooleanExtra("slider", false) || (savedInstanceState != null && savedInstanceState.getBoolean("slider"))) {
            this.slider.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration cfg = getResources().getConfiguration();
        // Reapplies the saved language when the resources drifted from it, for example after the
        // setting changed while this screen was in the background.
        if (!cfg.locale.getLanguage().equals(Preferences.getSettingsLang())) {
            Configuration newConfig = new Configuration();
            newConfig.locale = new Locale(Preferences.getSettingsLang());
            Log.i("cardActivity", "onResumeCard, locale = cfg.locale " + newConfig.locale);
            getResources().updateConfiguration(newConfig, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the slideshow along with the activity and drops the keep-screen-on flag.
        this.slider.stop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Read back in onCreate to resume the slideshow after recreation.
        savedInstanceState.putBoolean("slider", this.slider.isRun());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Back is swallowed, so leaving this screen takes a hold on home or reaching the end of the
     * category.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_CANCEL ends a hold like a release. Returning true consumes the down event, so
        // this view keeps receiving the matching up event.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                onTouchUp(v);
            }
        } else {
            onTouchDown(v);
        }
        return true;
    }

    /**
     * Cancels only the pending runnable for the released button and resets the bar, so a partial
     * hold counts for nothing.
     */
    private void onTouchUp(View v) {
        int id = v.getId();
        if (id != R.id.home) {
            if (id != R.id.next_ips) {
                if (id == R.id.slide_show) {
                    this.progressHandler.removeCallbacks(this.progressSlideRunnable);
                }
            } else {
                this.progressHandler.removeCallbacks(this.progressNextIpsRunnable);
            }
        } else {
            this.progressHandler.removeCallbacks(this.progressExitRunnable);
        }
        this.touchMakeAction = false;
        this.progress.setProgress(0);
    }

    /**
     * Schedules the first tick 10 ms after the press, starting from an empty bar.
     */
    private void onTouchDown(View v) {
        int id = v.getId();
        if (id != R.id.home) {
            if (id != R.id.next_ips) {
                if (id == R.id.slide_show) {
                    this.progressHandler.postDelayed(this.progressSlideRunnable, 10L);
                }
            } else {
                this.progressHandler.postDelayed(this.progressNextIpsRunnable, 10L);
            }
        } else {
            this.progressHandler.postDelayed(this.progressExitRunnable, 10L);
        }
        this.touchMakeAction = true;
        this.progress.setProgress(0);
    }

    /**
     * Prev and next use plain clicks, unlike the hold buttons; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.next) {
            if (id == R.id.prev) {
                this.slider.prev();
                return;
            }
            return;
        }
        this.slider.next();
    }
}

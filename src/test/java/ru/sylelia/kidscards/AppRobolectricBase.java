package ru.sylelia.kidscards;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import ru.sylelia.kidscards.activity.CardActivity;
import ru.sylelia.kidscards.activity.MainActivity;
import ru.sylelia.kidscards.adapter.PagerAdapter;
import ru.sylelia.kidscards.data.Category;

/**
 * Starts the app as a user does and holds its buttons; resets what outlives one test in the
 * process (the category cache and the billing stand-in's test purchases).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRobolectricBase {

    @Before
    public void resetProcessState() throws Exception {
        Field categories = Category.class.getDeclaredField("categories");
        categories.setAccessible(true);
        categories.set(null, null);
        BillingClient.resetForTest();
        // The host's side: every sound the app opens plays for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The launcher activity, once billing's purchase list has arrived; its permission request is dropped. */
    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    static CardActivity open(Intent intent) {
        CardActivity activity = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The card screen's "N/M" counter. */
    static String counter(CardActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.card);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** Press and keep pressing until the shared bar is full, then release. */
    static void hold(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        idleFor(1500);
        touch(view, MotionEvent.ACTION_UP);
        idle();
    }

    static GridView grid(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((PagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.grid);
    }

    static View cell(GridView grid, int position) {
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void tap(GridView grid, int position) {
        grid.performItemClick(cell(grid, position), position, position);
        idle();
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

package ru.sylelia.kidscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.sylelia.kidscards.activity.MainActivity;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.receiver.ScheduleNoteReceiver;

public class TourAppsReminderTest extends AppRobolectricBase {

    @Test
    public void holdingTheTourButtonHidesItForLaterStarts() {
        MainActivity first = startMain();
        hold(first.findViewById(R.id.next));
        assertEquals(View.GONE, first.findViewById(R.id.main_tour).getVisibility());
        assertFalse(Preferences.getFirstOpen());

        assertEquals(View.GONE, startMain().findViewById(R.id.main_tour).getVisibility());
    }

    @Test
    public void releasingBeforeTheBarIsFullKeepsTheTour() {
        MainActivity activity = startMain();
        View next = activity.findViewById(R.id.next);
        touch(next, MotionEvent.ACTION_DOWN);
        idleFor(500);
        touch(next, MotionEvent.ACTION_UP);
        idleFor(2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tour).getVisibility());
        assertTrue(Preferences.getFirstOpen());
    }

    @Test
    public void holdingOpenAppsShowsTheAppsDialogThatOpensTheStore() {
        MainActivity activity = startMain();
        hold(activity.findViewById(R.id.open_apps));
        DialogFragment apps = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("openApps");
        AlertDialog dialog = (AlertDialog) apps.getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=ru.sylelia", store.getDataString());
    }

    @Test
    public void startSchedulesTheReminderThatPostsANotificationOpeningTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        startMain();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(now + 14 * 86400000L, alarm.getTriggerAtMs(), 60000);
        assertEquals(ScheduleNoteReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Kids Cards", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New cards are waiting for you. Let's learn together!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

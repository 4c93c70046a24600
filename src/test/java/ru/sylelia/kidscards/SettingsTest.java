package ru.sylelia.kidscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.sylelia.kidscards.activity.MainActivity;
import ru.sylelia.kidscards.activity.SettingsActivity;
import ru.sylelia.kidscards.core.Preferences;

public class SettingsTest extends AppRobolectricBase {

    static SettingsActivity openSettings(MainActivity main) {
        hold(main.findViewById(R.id.settings));
        Intent intent = nextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    @Test
    public void settingsShowChosenValuesAndLanguageRelabelsTheScreens() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        SettingsActivity settings = openSettings(main.get());
        assertEquals("English", settings.findPreference("settings_lang").getSummary());
        assertEquals("Normal", settings.findPreference("settings_font_size").getSummary());
        assertEquals("8", settings.findPreference("settings_timeout").getSummary());

        ((ListPreference) settings.findPreference("settings_font_size")).setValue("3");
        ((ListPreference) settings.findPreference("settings_timeout")).setValue("5");
        assertEquals("Extra large", settings.findPreference("settings_font_size").getSummary());
        assertEquals("5", settings.findPreference("settings_timeout").getSummary());
        assertEquals("3", Preferences.getFontSize());
        assertEquals(5, Preferences.getTimeOut());

        ((ListPreference) settings.findPreference("settings_lang")).setValue("ru");
        idle();
        assertEquals("Русский", settings.findPreference("settings_lang").getSummary());
        assertEquals("Настройки", settings.getString(R.string.settings));
        main.pause().resume();
        idle();
        // The main screen is made again, with the pages that its fragment manager kept.
        assertEquals("Лесные звери", text(cell(main.get().findViewById(R.id.grid), 0), R.id.title));

        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    static AlertDialog starDialog() {
        SettingsActivity settings = openSettings(startMain());
        Preference rate = settings.findPreference("settings_send_message");
        rate.getOnPreferenceClickListener().onPreferenceClick(rate);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Gives the stars and presses Rate; returns the activity that this starts. */
    static Intent rate(AlertDialog dialog, int stars) {
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(stars);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return nextStartedActivity();
    }

    @Test
    public void fourStarsOpenTheStorePage() {
        Intent store = rate(starDialog(), 4);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.sylelia.kidscards", store.getDataString());
        assertEquals("Thank you! Please leave your review in the store.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fewerStarsOpenAMailDraftWithDeviceInfo() {
        Intent mail = rate(starDialog(), 3);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                Build.MODEL + ", android version: " + Build.VERSION.RELEASE + "\n----\n"));
    }

    @Test
    public void withoutAMailOrStoreAppTheToastSaysSo() {
        AlertDialog dialog = starDialog();
        AlertDialog storeDialog = starDialog();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(rate(dialog, 1));
        assertEquals("Not found e-mail application", ShadowToast.getTextOfLatestToast());
        assertNull(rate(storeDialog, 5));
        assertEquals("No store app found", ShadowToast.getTextOfLatestToast());
    }
}

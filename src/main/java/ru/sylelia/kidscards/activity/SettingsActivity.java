/*
 * Preference screen that loads its entries into private shared preferences named after the package
 * and shows the chosen language, font size and timeout as each entry's summary. Changes are
 * listened for only between onResume and onPause. A language change reapplies the locale and
 * recreates the screen so its own labels switch; font and timeout changes just refresh their
 * summaries. The send-message entry opens a StarsDialogFragment.
 */
package ru.sylelia.kidscards.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;

import java.util.Arrays;
import java.util.Locale;

import ru.sylelia.kidscards.DomanCardsApplication;
import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.fragment.StarsDialogFragment;

/**
 * Настройки
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final String TAG="settings";
	public SettingsActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// вызываем родителььский метод
		super.onCreate(savedInstanceState);

		// Заголовок расширяем
		setTitle(R.string.settings);
		
		try{
			// Как вернуться на предыдущую
			getActionBar().setHomeButtonEnabled(true);
		}catch(NullPointerException e){
			Log.e(TAG, "onCreate: ",e );
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Способ настроек расширяем (Context.MODE_PRIVATE- в приватный)
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		
		// Имя настроек расширяем
		getPreferenceManager().setSharedPreferencesName(getPackageName());

		// Грузим XML-ку настроек расширяем 
		addPreferencesFromResource(R.xml.settings);
		
		// Надпись у настроек про язык расширяем
		setSummary("settings_lang");

		// Run after the XML is loaded, since the summaries read the stored values of those
		// entries.
		setSummaryFont();
		setSummaryTimeOut();

		// Привязать строк к настройкам расширяем
		PreferenceScreen prefSet = this.getPreferenceScreen();
		prefSet.findPreference("settings_send_message").setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(android.preference.Preference preference) {
				FragmentManager fm = getFragmentManager();
				StarsDialogFragment dialogFragment = new StarsDialogFragment ();
				dialogFragment.show(fm, "dialog");

				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// Действие
		case android.R.id.home:
			// Закрытие
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called for every changed key; only the three shown keys update anything, and the language
	 * key also rebuilds the screen.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,	String key) {
		// Если ключ равен языку
		if (key.equals("settings_lang")) {
			// Надпись расширяем
			setSummary(key);

			((DomanCardsApplication)getApplication()).updateConfig(new Configuration ());

			// Builds a configuration with only the newly stored language and applies it to this
			// activity's resources.
			Configuration config = new Configuration();
			config.locale = new Locale(sharedPreferences.getString(key,""));
			getResources().updateConfiguration(config, null);
			// Recreation reloads titles and summaries in the new locale; MainActivity compares the
			// same stored language on its own resume.
			recreate();
		}
		// Если размер шрифта
		if (key.equals("settings_font_size")) {

			setSummaryFont();

		}

		if (key.equals("settings_timeout")) {
			setSummaryTimeOut();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so changes are only handled while the screen is
		// in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Установка надписи
	 * 
	 * @param key
	 *            - ключ
	 */
	@SuppressWarnings("deprecation")
	private void setSummary(String key) {

		// Расширяем селект
		Preference screen = findPreference(key);

		// Расширяем значение настроек
		String langValue = getPreferenceManager().getSharedPreferences().getString(key, "");

		// Получаем положение в массиве расширяем
		int langPosition = Arrays.asList(getResources().getStringArray(R.array.settings_lang_values)).indexOf(langValue);

		// Получаем текстовую строку
		String langString = getResources().getStringArray(R.array.settings_lang)[langPosition];

		// Установили надпись
		screen.setSummary(langString);

	}

	/**
	 * Maps the stored value to its label through two parallel arrays: the value at index i of
	 * settings_sizes_values shows entry i of settings_sizes.
	 */
	private void setSummaryFont(){
		// Расширяем селект
		Preference screen = findPreference("settings_font_size");

			String sizeValue = getPreferenceManager().getSharedPreferences().getString("settings_font_size", "");
			Log.d(TAG,"setting value "+sizeValue);
			int sizePosition = Arrays.asList(getResources().getStringArray(R.array.settings_sizes_values)).indexOf(sizeValue);

		Log.d(TAG,"settings position "+sizePosition);
			String sizeString = getResources().getStringArray(R.array.settings_sizes)[sizePosition];
			screen.setSummary(sizeString);

	}

	private void setSummaryTimeOut(){
		Preference screen = findPreference("settings_timeout");

		// "5" is used when nothing is stored yet.
		String timeoutValue = getPreferenceManager().getSharedPreferences().getString("settings_timeout", "5");
		// The position is looked up in the same array the label is taken from, so a found value
		// shows its own string.
		int timeoutPosition = Arrays.asList(getResources().getStringArray(R.array.settings_timeout)).indexOf(timeoutValue);

		Log.d(TAG,"settings_timeout"+"setting value "+timeoutValue+"position - "+timeoutPosition);

		// Unknown value falls back to the first entry
		if(timeoutPosition<0) timeoutPosition=0;

		String sizeString = getResources().getStringArray(R.array.settings_timeout)[timeoutPosition];
		screen.setSummary(sizeString);
	}

}

/*
 * Keeps the app's settings in a private SharedPreferences file named after the package and mirrors
 * each one in a field of a single shared instance, which every static getter and setter goes
 * through. init(Context) must run first, because before it any static call fails with a
 * NullPointerException on instance. Setters commit the value and then update the field. The change
 * listener re-reads every key after any commit, so the fields follow whatever is written to the
 * file. Purchased product IDs are kept as a JSON array string under "sku" and merged into an
 * in-memory list that only grows.
 */
package ru.sylelia.kidscards.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.sylelia.kidscards.billing.Provider;

public class Preferences implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String CAN_SENT_ACTIVEUSER = "can_sent_active_user_info";
    private static final String OPEN_COUNT = "settings_open_app_count";
    private static final String TIMEOUT = "settings_timeout";
    private static final String FIRSH_LAUNCH_DATE = "first_launch_date";
    private static final String FONT_SIZE = "settings_font_size";

    private static final String AUTO_VOICE = "settings_auto_voice";
    private static final String KEY_PROVIDERS = "providers";
    /**
     * Cached copies of stored values; readPreferences fills them and the setters overwrite them
     * after saving.
     */
    private boolean settings_read_yourself;
    private boolean settings_split_syllables;
    private boolean settings_highlight_vowels;
    private boolean settings_auto_run_next;

    private int openCount;
    private boolean can_send_acitive_user;
    private String settings_timeout;
    private String settings_font_size;
    private boolean settings_auto_voice;
    private long first_launch_date;
    private static final String paid_all = "paid_all";
    private boolean settings_paid_all;

    private static final String TAG = "preferences";
    private SharedPreferences prefs;
    private String settings_lang;
    private boolean first_open;
    private Context context;
    private static Preferences instance;
    /**
     * Owned product IDs in insertion order, without duplicates; getSku hands out this same list
     * object, so holders of it see later additions.
     */
    private ArrayList<String> sku = new ArrayList<String>();

    /**
     * Reads all stored values, then picks a language if none was stored yet: the device language
     * when it is "ru" or English, otherwise English, so a German device gets "en". The choice is
     * committed at once, so later launches read it back instead of choosing again.
     */
    private Preferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Registered before the first read, so this object also hears its own commits, including
        // the language write below.
        prefs.registerOnSharedPreferenceChangeListener(this);
        readPreferences();
        if(settings_lang == null){
            settings_lang = Locale.getDefault().getLanguage();
            if(!settings_lang.equals("ru") && !settings_lang.equals(Locale.ENGLISH.getLanguage())){
                settings_lang = Locale.ENGLISH.getLanguage();
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("settings_lang", settings_lang);
            edit.commit();
        }
    }

    /**
     * Creates a fresh instance with its own listener and an SKU list filled from storage; all
     * static methods use whichever instance was set last.
     */
    public static void init(Context context) {
        instance = new Preferences(context);
    }

    public static void setEverythingPaid(boolean paid) {
        checkBuyAllCards();
    }

    /**
     * Builds each ID as the fixed prefix plus a category name, so "toys" gives
     * "ru.sylelia.doman_cards.app_purchases.toys", and passes it to addSku. addSku skips IDs
     * already owned but rewrites the stored array on every call.
     */
    private static void checkBuyAllCards() {
    	String[] all = new String[]{
                "forest_animals",
                "vegetables",
                "insects",

                "african_animals",
                "berries",
                "urban_birds",
                "toys",

                "food",
                "kitchen_and_bathroom",
                "transport",
                "furniture_and_appliances",
                
                "russian_alphabet",
                "sea_inhabitants",
                "verbs",
                "enlgish_alphabet",
                "country"
        };
        for (int i = 0; i < all.length; i++) {
            addSku("ru.sylelia.doman_cards.app_purchases." + all[i]);
        }
    }

    public static void setEverythingNonPaid() {
    }

    /**
     * Loads every cached field from the file, using defaults for missing keys: switches off,
     * timeout "8", font size "1", active-user sending allowed, first open true and no language
     * (null). Runs at construction and after every committed change.
     */
    private void readPreferences() {
        settings_read_yourself = prefs.getBoolean("settings_read_yourself", false);
        settings_split_syllables = prefs.getBoolean("settings_split_syllables", false);
        settings_highlight_vowels = prefs.getBoolean("settings_highlight_vowels", false);
        settings_paid_all = prefs.getBoolean(paid_all, false);
        settings_timeout = prefs.getString(TIMEOUT, "8");
        settings_font_size = prefs.getString(FONT_SIZE, "1");
        settings_auto_voice = prefs.getBoolean(AUTO_VOICE, false);
        first_launch_date = prefs.getLong(FIRSH_LAUNCH_DATE, 0);
        openCount = prefs.getInt(OPEN_COUNT, 0);
        can_send_acitive_user = prefs.getBoolean(CAN_SENT_ACTIVEUSER, true);
        settings_auto_run_next = prefs.getBoolean("settings_auto_run_next", false);

        settings_lang = prefs.getString("settings_lang", null);

        first_open = prefs.getBoolean("first_open", true);

        // Merges the stored array into sku, skipping entries already present, so a re-read after
        // each change adds new IDs but never removes one from memory. Malformed JSON is only
        // printed, and the list stays as it was.
        String sk = prefs.getString("sku", "[]");
        try {
            JSONArray arr = new JSONArray(sk);
            for (int i = 0; i < arr.length(); i++) {
                if(sku.isEmpty() || !sku.contains(arr.getString(i))){
                    sku.add(arr.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the backing SharedPreferences for keys this class has no accessor for; commits
     * through it also trigger the re-read.
     */
    public static SharedPreferences getPrefs() {
        return instance.prefs;
    }

    public static String getActivityPreferences(String key, String def) {
        return instance.prefs.getString(key, def);
    }

    public static boolean getActivityPreferences(String key, boolean def) {
        return instance.prefs.getBoolean(key, def);
    }

    /**
     * Each save overload commits synchronously through its own editor. The commit notifies the
     * listener, so the cached fields are refreshed from the file.
     */
    public static void saveActivityPreferences(String key, String value) {
        SharedPreferences.Editor edit = instance.prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }
    
    public static void saveActivityPreferences(String key, int value) {
        SharedPreferences.Editor edit = instance.prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void saveActivityPreferences(String key, long value) {
        SharedPreferences.Editor edit = instance.prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static void saveActivityPreferences(String key, boolean value) {
        SharedPreferences.Editor edit = instance.prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Each setter saves first and then assigns the field, so the getter returns the new value even
     * before the listener's re-read has run.
     */
    public static void setSettingsReadYourself(boolean settings_read_yourself) {
        saveActivityPreferences("settings_read_yourself", settings_read_yourself);
        instance.settings_read_yourself = settings_read_yourself;
    }

    public static void setFontSize(String size) {
        saveActivityPreferences(FONT_SIZE, size);
        instance.settings_font_size = size;
    }

    public static int getOpenCount() {
        return instance.openCount;
    }

    /**
     * Caps the stored count at 200, so 250 is saved as 200; smaller values, including negatives,
     * are stored as given.
     */
    public static void setOpenCount(int openCount) {
        if(openCount > 200){
            openCount = 200;
        }
        saveActivityPreferences(OPEN_COUNT, openCount);
        instance.openCount = openCount;
    }

    public static void setCanSentActiveuser(boolean can_sent_acitive_user) {
        saveActivityPreferences(CAN_SENT_ACTIVEUSER, can_sent_acitive_user);
        instance.can_send_acitive_user = can_sent_acitive_user;
    }

    public static boolean cunISentActiveUser() {
        return instance.can_send_acitive_user;
    }

    /**
     * Stores the given long as the first launch date; getFirstOpenData returns 0 until it is set.
     */
    public static void setData(long date) {
        saveActivityPreferences(FIRSH_LAUNCH_DATE, date);
        instance.first_launch_date = date;
    }

    public static long getFirstOpenData() {
        return instance.first_launch_date;
    }

    public static String getFontSize() {
        return instance.settings_font_size;
    }

    public static void setTimeout(String timeout) {
        saveActivityPreferences(TIMEOUT, timeout);
        instance.settings_timeout = timeout;
    }

    /**
     * Parses the stored timeout text, which is "8" by default and gives 8. Text that is not a
     * whole number makes Integer.parseInt throw NumberFormatException.
     */
    public static int getTimeOut() {
        return Integer.parseInt(instance.settings_timeout);
    }

    /**
     * Saves the providers' enum names in one string shaped like {"providers":[...]}, one array
     * entry per provider in iteration order. If building the JSON fails, the earlier stored value
     * stays.
     */
    public static void setProviders(Iterable<Provider> providers) {
        JSONObject data = new JSONObject();
        JSONArray array = new JSONArray();
        for (Provider provider : providers) {
            array.put(provider.name());
        }
        try {
            data.put("providers", array);
            Log.i(TAG, data.toString());
            saveActivityPreferences(KEY_PROVIDERS, data.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Reverses setProviders and keeps the stored order. With nothing stored, the empty string
     * fails to parse and an empty list is returned. A name matching no Provider constant makes
     * valueOf throw IllegalArgumentException, which reaches the caller.
     */
    public static Collection<Provider> getProviders() {
        try {
            JSONObject data = new JSONObject(instance.prefs.getString(KEY_PROVIDERS, ""));
            JSONArray array = data.getJSONArray("providers");
            Collection<Provider> list = new ArrayList<Provider>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(Provider.valueOf(array.getString(i)));
            }

            return list;
        } catch (JSONException e) {
            return Collections.emptyList();
        }
    }

    public static boolean getSettingsReadYourself() {
        return instance.settings_read_yourself;
    }

    public static boolean getSettingsSplitSyllables() {
        return instance.settings_split_syllables;
    }

    public static boolean getSettingsHighlightVowels() {
        return instance.settings_highlight_vowels;
    }
    
    public static void setSettingsAutoRunNext(boolean settings_auto_run_next) {
        saveActivityPreferences("settings_auto_run_next", settings_auto_run_next);
        instance.settings_auto_run_next  = settings_auto_run_next;
	}


    public static boolean getSettingsPaidAll() {
        return instance.settings_paid_all;
    }

    public static void setSettingsPaidAll(boolean settings_paid_all) {
        saveActivityPreferences(paid_all, settings_paid_all);
        instance.settings_paid_all = settings_paid_all;
    }
    
    public static boolean getSettingsAutoRunNext() {
		return instance.settings_auto_run_next;
	}

    /**
     * Besides storing the code, switches this context's resources to that locale, so strings
     * looked up through it afterwards, as getString does, come in the new language. The new
     * Configuration sets only the locale.
     */
    public static void setSettingsLang(String settings_lang) {
        saveActivityPreferences("settings_lang", settings_lang);
        instance.settings_lang = settings_lang;
        Configuration config = new android.content.res.Configuration();
        config.locale = new Locale(settings_lang);
        instance.context.getResources().updateConfiguration(config, null);
    }

    public static String getSettingsLang() {
        return instance.settings_lang;
    }


    public static void setFirstOpen(boolean fopen) {
        saveActivityPreferences("first_open", fopen);
        instance.first_open = fopen;
    }


    public static void setAutoVoice(boolean auto) {
        saveActivityPreferences(AUTO_VOICE, auto);
        instance.settings_auto_voice = auto;
    }

    public static boolean getAutoVoice() {
        return instance.settings_auto_voice;
    }

    public static boolean getFirstOpen() {
        return instance.first_open;
    }
    
	/**
	 * Метод для получения локализированых значения
	 * @param prefix префикс категории карт
	 * @param key ключ по которому хранится название
	 * @return локализированное значение
	 */
	public static String getString(String prefix,String key){
		// Looks up a string resource named prefix_key, so prefix "food" and key "apple" give
		// "food_apple". getIdentifier returns 0 when no such resource exists, and the key itself
		// is used instead.
		String d = prefix + "_" + key;
    	int id = instance.context.getResources().
    			getIdentifier(d, "string",
    					instance.context.getPackageName());
    	String result = key;
    	if(id > 0){
    		try {
                result = instance.context.getString(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
    	}
    	// Underscores become spaces in either case, so a missing resource for key "ice_cream"
    	// yields "ice cream".
    	return result.replace("_", " ");
    }

    public static ArrayList<String> getSku(){
        return instance.sku;
    }

    /**
     * Adds the ID if it is new, then rewrites the whole list as a JSON array under "sku". That
     * commit triggers a re-read, which merges the stored array back without duplicates.
     */
    public static  void addSku(String sku){
        if(!instance.sku.contains(sku)){
            instance.sku.add(sku);
        }
        JSONArray arr = new JSONArray();
        Iterator<String> it = instance.sku.iterator();
        while(it.hasNext()){
            arr.put(it.next());
        }
        saveActivityPreferences("sku", arr.toString());
    }

    /**
     * Re-reads all keys whichever key changed, keeping the fields in step with writes made
     * anywhere through this file, including writes through getPrefs.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        readPreferences();
    }
}

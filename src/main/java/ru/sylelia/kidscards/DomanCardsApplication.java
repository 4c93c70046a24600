/*
 * Sets up process-wide state when the app starts, then keeps the app's language fixed to the saved
 * setting. Preferences and window metrics are initialised before anything reads them. The open
 * counter is bumped, the locale is applied, and the image cache and categories are loaded. A
 * static context and a single-toast helper are exposed for use from anywhere.
 */
package ru.sylelia.kidscards;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import java.util.Locale;

import ru.sylelia.kidscards.cache.Cache;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.core.WindowsParam;
import ru.sylelia.kidscards.data.Category;

public class DomanCardsApplication extends MultiDexApplication {
    private static Context mContext;
    private static Toast mToast;
    private Locale locale;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        WindowsParam.init(this);
        Preferences.init(this);
        // Preferences.init must run first; this read-modify-write adds one per process start.
        Preferences.setOpenCount(Preferences.getOpenCount() + 1);
        this.locale = new Locale(Preferences.getSettingsLang());
        updateConfig(new Configuration());
        // The memory class is in megabytes, and the cache gets a sixth of it in bytes: for
        // example, 192 × 1048576 / 6 = 33554432 bytes.
        Cache.initialize(this, (((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1048576) / 6, WindowsParam.getWidth(), WindowsParam.getHeight());
        Category.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfig(new Configuration(newConfig));
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Cancels the previous toast, so rapid calls replace each other instead of queueing.
     */
    public static void showSingleToast(String text) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Sets the JVM default locale and pushes the saved locale into the base resources. Calls from
     * onConfigurationChanged therefore override a system language change with the app setting.
     */
    public void updateConfig(Configuration config) {
        Locale.setDefault(this.locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(this.locale);
        } else {
            config.locale = this.locale;
        }
        Resources resources = getBaseContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}

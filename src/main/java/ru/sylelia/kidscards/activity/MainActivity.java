/*
 * Shows the card categories as pages of a swipeable pager, sized by how many grid cells fit on
 * screen, and keeps each category's locked flag in step with purchase results from the billing
 * manager. onCreate builds the pages and the billing manager and shows a loader; paymentsList
 * later locks or unlocks categories, broadcasts the change and hides the loader. Three corner
 * buttons need a press-and-hold: pressing starts a runnable that fills the shared progress bar,
 * and releasing cancels it and resets the bar. onResume reapplies the stored language and
 * recreates the screen when its labels were made in another one.
 */
package ru.sylelia.kidscards.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.adapter.PagerAdapter;
import ru.sylelia.kidscards.billing.BillingListener;
import ru.sylelia.kidscards.billing.BillingManager;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.core.WindowsParam;
import ru.sylelia.kidscards.data.Category;
import ru.sylelia.kidscards.dialogs.OpenAppsDialog;
import ru.sylelia.kidscards.dialogs.SendEmailDialog;
import ru.sylelia.kidscards.fragment.CategoryFragment;
import ru.sylelia.kidscards.receiver.NextPagerReceiver;
import ru.sylelia.kidscards.receiver.ScheduleNoteReceiver;
import ru.sylelia.kidscards.view.OwnViewPager;

/**
 * Acts as its own touch listener for the hold buttons and as the billing callback target, so
 * purchase results land directly on the category list it owns.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, ActivityCompat.OnRequestPermissionsResultCallback, BillingListener {

    /**
     * Tag used both to show the email dialog and to look it up, so a second hideLoadingScreen does
     * not add another copy.
     */
    private static final String DIALOG_EMAIL = "dialog_email";
    private final static String TAG = "mainActivity";

    private OwnViewPager pager;
    private PagerAdapter adapter;
    private ArrayList<Category> categories;
    private CirclePageIndicator indicator;
    /**
     * Cards per page, rows times columns; kept as a float so the page-count division in
     * initCategories is fractional before rounding up.
     */
    private float count;
    private BroadcastReceiver nextPagerReceiver;
    private View main_loader_screen;
    private View main_layout;
    private ProgressBar progress;
    /**
     * Created while the activity is constructed on the main thread, so the progress runnables
     * posted to it run on the UI thread and may touch views.
     */
    private Handler progressHandler = new Handler();
    public BillingManager billing;

    /**
     * Reposts itself every 10 ms while the button is held, adding 1 each time; starting from 0 it
     * needs 100 ticks, about one second plus handler delay, before it marks first open as done and
     * hides the tour.
     */
    private Runnable progressExitRunnable = new Runnable() {

        @Override
        public void run() {
            if (progress.getProgress() < 100) {
                progress.incrementProgressBy(1);
                progress.invalidate();
                progressHandler.postDelayed(progressExitRunnable, 10);
            } else {
                Preferences.setFirstOpen(false);
                findViewById(R.id.main_tour).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same hold pattern as the exit runnable; only a full bar opens the settings screen, and a
     * release before that cancels it in onTouchUp.
     */
    private Runnable progressSettingsRunnable = new Runnable() {

        @Override
        public void run() {
            if (progress.getProgress() < 100) {
                progress.incrementProgressBy(1);
                progress.invalidate();
                progressHandler.postDelayed(progressSettingsRunnable, 10);
            } else {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        }
    };

    /**
     * Same hold pattern; on a full bar it adds the dialog with commitAllowingStateLoss, so the add
     * does not throw if the activity state was already saved.
     */
    private Runnable progressOpenAppsRunnable = new Runnable() {

        @Override
        public void run() {
            if (progress.getProgress() < 100) {
                progress.incrementProgressBy(1);
                progress.invalidate();
                progressHandler.postDelayed(progressOpenAppsRunnable, 10);
            } else {
                OpenAppsDialog dlg = new OpenAppsDialog();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(dlg,"openApps")
                        .commitAllowingStateLoss();
            }
        }
    };
    private int mState;
    private View main_tour;
    // The language this screen's labels were made in.
    private String lang;

    private void setState(int state) {
        if (mState != state) {
            mState = state;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before any layout is inflated, so onResume can tell whether this screen's
        // labels match the stored language.
        lang = getResources().getConfiguration().locale.getLanguage();
        setContentView(R.layout.main);

        // For example 2 grid rows and 4 columns give 8 cards per page.
        count= getResources().getInteger(R.integer.MainGridRows)*getColumnCount();
        pager=findViewById(R.id.pager);
        indicator=findViewById(R.id.pagerIndicator);

        findViewById(R.id.settings).setOnTouchListener(this);
        main_layout = findViewById(R.id.main_layout);

        main_loader_screen = findViewById(R.id.main_loader);
        progress = findViewById(R.id.progress);

        findViewById(R.id.next).setOnTouchListener(this);

        main_tour = findViewById(R.id.main_tour);
        main_tour.setOnClickListener(this);

        findViewById(R.id.open_apps).setOnTouchListener(this);

        // The loader stays up until paymentsList receives a non-null list, so pages are first seen
        // with lock states from the store.
        showLoadingScreen();
        initCategories();

        ArrayList<String> productList = new ArrayList<>();


        // Asks the billing manager about every category still locked plus the full-access product.
        for(Category c:categories)
            if(c.locked)
                productList.add(c.productID);
        productList.add("ru.sylelia.doman_cards.app_purchases.everything");

        billing = new BillingManager(this,productList);


        createAlarmNotification(getApplicationContext());
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

    }

    /**
     * Swaps the loader for the main layout and refreshes the pages so they redraw with current
     * lock flags; on first open it shows the tour, otherwise it may offer the email dialog.
     */
    private void hideLoadingScreen(){
        Log.d(TAG,"hideLoadingScreen");
        main_loader_screen.setVisibility(View.GONE);
        main_layout.setVisibility(View.VISIBLE);

        if(adapter!=null)
            adapter.notifyDataSetChanged();

        if(Preferences.getFirstOpen())
            main_tour.setVisibility(View.VISIBLE);
        else{
            Preferences.getOpenCount();
            // The tag lookup keeps the dialog from being added twice when paymentsList runs more
            // than once.
            if(Preferences.cunISentActiveUser() && getSupportFragmentManager().findFragmentByTag(DIALOG_EMAIL)==null)
                SendEmailDialog.newInstance().showNow(getSupportFragmentManager(), DIALOG_EMAIL);
        }

    }

    private void showLoadingScreen(){
        Log.d(TAG,"showLoadingScreen");
        main_loader_screen.setVisibility(View.VISIBLE);
    }

    // Reminder notification scheduled two weeks ahead
    private void createAlarmNotification(Context context) {
        // Runs on each creation; AlarmManager.set with an equal PendingIntent replaces its earlier
        // alarm, so the reminder is pushed to 14 days (1,209,600,000 ms) after the latest launch.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, ScheduleNoteReceiver.class);
        intent.putExtra("string", getResources().getString(R.string.push_notification));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // RTC does not wake the device.
        alarmManager.set(AlarmManager.RTC,System.currentTimeMillis()+(AlarmManager.INTERVAL_DAY*14),alarmIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Configuration config = getResources().getConfiguration();
        // Reapplies the stored language on every resume and recreates the screen when its labels
        // were made in another one, so returning from settings shows the chosen locale.
        if (!config.locale.getLanguage().equals(Preferences.getSettingsLang())) {
            // A fresh Configuration carries only the stored locale into the resources.
            config = new Configuration();
            config.locale = new Locale(Preferences.getSettingsLang());
            getResources().updateConfiguration(config, null);
        }
        // After recreation onCreate reads the updated configuration, so lang then matches the
        // stored value.
        if (!lang.equals(Preferences.getSettingsLang())) {
            recreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initCategories, which onCreate reaches on every creation.
        unregisterReceiver(nextPagerReceiver);
        billing.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Splits categories into pages of count cards each; for 20 categories and count 8, ceil(2.5)
     * gives 3 pages holding items 0–7, 8–15 and 16–19.
     */
    private void initCategories() {
        categories = Category.getArrayList();

        Log.d(TAG, "initCategories: " + categories.size() + " by " + count + " blocks on page");
        List<Fragment> pages = new ArrayList<>();

        for (int i = 0; i < Math.ceil((float) categories.size() / count); i++) {
            // subList is only a view, so it is copied into an ArrayList that can go into the
            // fragment's arguments under "rows".
            ArrayList<Category> tempList = new ArrayList<>(categories.subList(i * (int) count, Math.min((i + 1) * (int) count, categories.size())));
            CategoryFragment groupPage = new CategoryFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("rows", tempList);
            groupPage.setArguments(args);
            pages.add(groupPage);
        }

        adapter = new PagerAdapter(getSupportFragmentManager(), pages);



        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // The receiver gets the same list instance whose locked flags the billing callbacks
        // change.
        nextPagerReceiver=new NextPagerReceiver(categories);
        registerReceiver(nextPagerReceiver,new IntentFilter("ru.sylelia.domancards.next.category"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Records the product, then unlocks everything for full-access or subscription ids, or only
     * categories with this exact id; each branch broadcasts the change and refreshes the pages.
     */
    @Override
    public void paymentSuccess(String productID, double price, String currency) {
        Log.d(TAG, "Payment success: "+productID+" price = "+price);
        Preferences.addSku(productID);
        // Strips the shared prefix, so a full id ending in ".everything" becomes "everything" and
        // the contains checks below pick the branch.
        String apId = productID.replace("ru.sylelia.doman_cards.app_purchases.", "");
        if(apId.contains("everything")) {
            Preferences.setSettingsPaidAll(true);
            for (Category category : categories) {
                category.locked=false;
            }
            sendBroadcast(new Intent("CATEGORY.BILLING.DATA.SUCCESS"));
            if(adapter!=null)
                adapter.notifyDataSetChanged();
        }else if(apId.contains("subscription")){
            Preferences.setSettingsPaidAll(true);
            for (Category category : categories) {
                category.locked=false;
            }
            if(adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            sendBroadcast(new Intent("CATEGORY.BILLING.DATA.SUCCESS"));
        }else{
            for (Category category : categories) {
                // Compared against the full productID, not the stripped apId.
                if(category.productID.equals(productID)){
                    category.locked=false;
                }
            }

            if(adapter!=null)
                adapter.notifyDataSetChanged();
            sendBroadcast(new Intent("CATEGORY.BILLING.DATA.SUCCESS"));
        }
    }

    @Override
    public void paymentsList(List<String> products) {
        Log.d(TAG, "Payment list: "+products);

        if(products!=null){
            if(products.contains("ru.sylelia.doman_cards.app_purchases.everything") || products.contains("ru.sylelia.doman_cards.app_purchases.mouthly_subscription")){
                // Разрешится весь контент
                for (Category category : categories) {
                    category.locked=false;

                }
            }else {
                // Сначала закрываем все можно не платные
                Preferences.setSettingsPaidAll(false);
                for (Category category : categories) {
                    // An empty productID marks a free category, which this pass leaves as it is.
                    if(!category.productID.isEmpty())
                        category.locked=true;
                }
                // потом проходимся если в списке покупок что-то есть открываем категории из покупки
                for (String product : products) {
                    Preferences.addSku(product);
                    for (Category category : categories) {
                        if(category.productID.equals(product))
                            category.locked=false;
                    }
                }
            }
            // Both branches end here, so the change is broadcast and the loader hidden once per
            // non-null list.
            sendBroadcast(new Intent("CATEGORY.BILLING.DATA.SUCCESS"));
            hideLoadingScreen();
        }
    }

    @Override
    public void paymentError() {
        showMessage("Ошибка подключения к Google.Play");
    }

    public void buy(String categoriId) {
        Log.d(TAG, "buy: "+categoriId);
        billing.buy(categoriId);
    }

    @Override
    public void onBillingClientSetupFinished() {

    }


    /**
     * Uses the height in portrait and the width otherwise, divided by the grid cell width times
     * the screen scale, and rounds up with Math.ceil.
     */
    public int getColumnCount() {
        return (int) Math.ceil((WindowsParam.getOrient()==Configuration.ORIENTATION_PORTRAIT?WindowsParam.getHeight():WindowsParam.getWidth())/(getResources().getInteger(R.integer.MainGridWidth)*WindowsParam.getScale()));
    }

    /**
     * Returning true consumes the press so the view keeps receiving the later up or cancel; a
     * cancel counts as a release, aborting the hold.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                onTouchDown(view);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(view);
                break;
        }
        return true;
    }

    /**
     * Removes only the runnable of the released button; if its action already fired nothing is
     * pending, and the bar is reset for the next hold.
     */
    private void onTouchUp(View view) {
        switch (view.getId()){
            case R.id.next:
                progressHandler.removeCallbacks(progressExitRunnable);
                break;
            case R.id.settings:
                progressHandler.removeCallbacks(progressSettingsRunnable);
                break;
            case R.id.open_apps:
                progressHandler.removeCallbacks(progressOpenAppsRunnable);
                break;
        }

        progress.setProgress(0);
    }

    /**
     * The bar is reset before the first tick, so each hold counts from 0.
     */
    private void onTouchDown(View view) {
        switch (view.getId()){
            case R.id.next:
                progressHandler.postDelayed(progressExitRunnable, 10);
                break;
            case R.id.settings:
                progressHandler.postDelayed(progressSettingsRunnable, 10);
                break;
            case R.id.open_apps:
                progressHandler.postDelayed(progressOpenAppsRunnable, 10);
                break;
        }

        progress.setProgress(0);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

}

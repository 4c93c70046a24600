/*
 * Checks the launcher screen. It covers the loader until the purchase list arrives, two grid pages
 * of categories with their badges, and what a tap does on free, locked and coming-soon cells. It
 * also checks how a stored purchase or the paid-all setting clears locks in Category.getArrayList.
 * grid and cell from the base class find views by page and by adapter position.
 */
package ru.sylelia.kidscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.sylelia.kidscards.activity.CardActivity;
import ru.sylelia.kidscards.activity.MainActivity;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.data.Category;

public class MainActivityTest extends AppRobolectricBase {

    @Test
    public void startShowsLoadingUntilPurchaseListThenGridWithTour() {
        // Only create runs first, so the loader can be seen before start, resume and idling let
        // the purchase list come in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_loader).getVisibility());

        controller.start().resume().visible();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.main_loader).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
        // With no saved settings the tour is shown over the grid.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tour).getVisibility());
        GridView grid = grid(activity, 0);
        List<String> titles = new ArrayList<>();
        // getChildCount counts only laid-out cells, so all six titles must fit on screen for this
        // list to match.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(text(grid.getChildAt(i), R.id.title));
        }
        assertEquals(Arrays.asList("Forest animals", "Vegetables", "Insects", "African animals", "Berries", "Urban birds"), titles);
    }

    @Test
    public void pagesShowBadgesAndSwipeToTheRest() {
        MainActivity activity = startMain();
        GridView first = grid(activity, 0);
        // Insects, index 2, carries the sound badge and African animals, index 3, the paid badge,
        // while Forest animals carries neither.
        assertEquals(View.VISIBLE, cell(first, 2).findViewById(R.id.sound).getVisibility());
        assertEquals(View.GONE, cell(first, 0).findViewById(R.id.sound).getVisibility());
        assertEquals(View.VISIBLE, cell(first, 3).findViewById(R.id.paid).getVisibility());
        assertEquals(View.GONE, cell(first, 0).findViewById(R.id.paid).getVisibility());
        assertEquals(View.GONE, cell(first, 0).findViewById(R.id.soon).getVisibility());

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        GridView second = grid(activity, 1);
        // The second page holds one cell, Toys.
        assertEquals(1, second.getCount());
        View toys = cell(second, 0);
        assertEquals("Toys", text(toys, R.id.title));
        assertEquals(View.VISIBLE, toys.findViewById(R.id.soon).getVisibility());
        assertEquals("Coming soon", text(toys, R.id.soon_text));
        // Coming-soon cells dim their image to 0.7 alpha.
        assertEquals(0.7f, toys.findViewById(R.id.image).getAlpha(), 0.001f);
    }

    @Test
    public void tapOpensFreeCategoryOffersLockedOneAndIgnoresSoonOne() {
        MainActivity activity = startMain();
        tap(grid(activity, 0), 0);
        // nextStartedActivity removes the intent it returns, so a later null means the tap started
        // nothing new.
        android.content.Intent opened = nextStartedActivity();
        assertEquals(CardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("forest_animals", ((Category) opened.getParcelableExtra("row")).key);

        // A locked cell starts no activity and instead adds the buy dialog under the tag dialog.
        tap(grid(activity, 0), 3);
        assertNull(nextStartedActivity());
        DialogFragment buy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView items = ((AlertDialog) buy.getDialog()).getListView();
        assertEquals("Buy category 'African animals'", items.getAdapter().getItem(0));
        assertEquals("Buy all categories", items.getAdapter().getItem(1));
        // Dismissing and idling removes this dialog, so the later null check for the tag dialog
        // can't find it.
        buy.dismiss();
        idle();

        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        idle();
        // A coming-soon cell neither starts an activity nor opens a dialog.
        tap(grid(activity, 1), 0);
        assertNull(nextStartedActivity());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void storedPurchaseOrPaidAllClearsTheConfigLock() throws Exception {
        // The category cache was cleared before the test, so this getArrayList builds the list
        // with the stored product already present.
        Preferences.addSku("ru.sylelia.doman_cards.app_purchases.berries");
        List<Category> categories = Category.getArrayList();
        assertTrue(categories.get(3).locked);
        assertFalse(categories.get(4).locked);

        // Run again to drop the cached list, so the next getArrayList rebuilds with paid-all on.
        resetProcessState();
        Preferences.setSettingsPaidAll(true);
        for (Category category : Category.getArrayList()) {
            // The key is the failure message, naming any category still locked.
            assertFalse(category.key, category.locked);
        }
    }
}

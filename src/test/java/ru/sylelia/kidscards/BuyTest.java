/*
 * Buys through the main screen's dialog and checks Category lock flags, the paid badge in the grid
 * and the stored product list. choose taps the fourth cell of the first page and clicks an item of
 * the fragment tagged dialog. Item 0 is the single category and item 1 all categories, the order
 * MainActivityTest reads. BillingClient.setBuyableForTest and setOwnedForTest decide what billing
 * reports.
 */
package ru.sylelia.kidscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.sylelia.kidscards.activity.MainActivity;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.data.Category;

public class BuyTest extends AppRobolectricBase {
    static final String AFRICAN = "ru.sylelia.doman_cards.app_purchases.african_animals";
    static final String EVERYTHING = "ru.sylelia.doman_cards.app_purchases.everything";

    /** Taps the locked African animals and chooses an item of the buy dialog. */
    static void choose(MainActivity activity, int item) {
        tap(grid(activity, 0), 3);
        DialogFragment buy = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) buy.getDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void buyingStaysUnpaidUnlessTheStoreSellsThenTheGridUnlocks() {
        MainActivity activity = startMain();
        // Before any product is made buyable, choosing leaves index 3 locked and its paid badge
        // visible.
        choose(activity, 0);
        assertTrue(Category.getArrayList().get(3).locked);
        assertEquals(View.VISIBLE, cell(grid(activity, 0), 3).findViewById(R.id.paid).getVisibility());

        BillingClient.setBuyableForTest(AFRICAN);
        choose(activity, 0);
        assertFalse(Category.getArrayList().get(3).locked);
        // Buying one category leaves Berries, index 4, locked.
        assertTrue(Category.getArrayList().get(4).locked);
        assertEquals(View.GONE, cell(grid(activity, 0), 3).findViewById(R.id.paid).getVisibility());
        assertTrue(Preferences.getSku().contains(AFRICAN));
    }

    @Test
    public void everythingUnlocksAllCategories() {
        MainActivity activity = startMain();
        BillingClient.setBuyableForTest(EVERYTHING);
        choose(activity, 1);
        GridView grid = grid(activity, 0);
        // Every laid-out cell on the first page must hide its paid badge.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.paid).getVisibility());
        }
    }

    @Test
    public void ownedPurchaseIsAppliedAtStart() {
        // Owned before startMain, so the purchase list that arrives at start unlocks Berries only,
        // while African animals stays locked.
        BillingClient.setOwnedForTest("ru.sylelia.doman_cards.app_purchases.berries", true);
        startMain();
        assertTrue(Category.getArrayList().get(3).locked);
        assertFalse(Category.getArrayList().get(4).locked);
    }

    @Test
    public void unknownProductShowsIncorrectSku() {
        // buy is called directly with an id the store doesn't offer, and the toast carries the
        // app's message for it.
        startMain().buy("ru.sylelia.doman_cards.app_purchases.unknown");
        idle();
        assertEquals("This purchase is not available", ShadowToast.getTextOfLatestToast());
    }
}

package ru.sylelia.kidscards.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import ru.sylelia.kidscards.activity.CardActivity;
import ru.sylelia.kidscards.data.Category;

/**
 * Receives ACTION_NEXT_CATEGORY and opens CardActivity for the first category with cards that
 * comes after the one named in the "category" extra.
 */
public class NextPagerReceiver extends BroadcastReceiver {
    public static final String ACTION_NEXT_CATEGORY = "ru.sylelia.domancards.next.category";

    private ArrayList<Category> categories;

    public NextPagerReceiver(ArrayList<Category> categories) {
        this.categories = categories;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String key = intent.getStringExtra("category");

        // ищем следующую категорию
        // With "start" set, every category from the first one on is considered.
        boolean select_next = intent.getBooleanExtra("start", false);
        for (Category row: categories) {
            // Soon and locked categories are never opened and never match the key.
            if (row.soon || row.locked) continue;
            if (row.key.equals(key)) {
                // без флага start текущую категорию пропускаем и берем следующую
                if (!intent.getBooleanExtra("start", false)) {
                    select_next = true;
                    continue;
                }
                // With "start" set, the named category itself is opened if it has cards.
                select_next = true;
            }
            // Once select_next is set, categories without cards are passed over until one with
            // cards is found.
            if (select_next && row.cards.size() > 0) {
                Intent dopIntent = new Intent(context, CardActivity.class);
                // The receiver's context need not be an activity, so the card screen gets a task
                // flag.
                dopIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                dopIntent.putExtra("row", row);
                dopIntent.putExtra("slider", intent.getBooleanExtra("slider", false));
                context.startActivity(dopIntent);
                return;
            }
        }

        // если не нашли значит просто берем самый первый пункт меню.
        if (categories.size() > 0 && !intent.getBooleanExtra("start", false)) {
            // Nothing was found after the key, so start over from the first category with "start"
            // set, so that it is considered itself. A "start" broadcast that finds nothing is not
            // sent again.
            context.sendBroadcast(
                    new Intent(NextPagerReceiver.ACTION_NEXT_CATEGORY)
                            .putExtra("category", categories.get(0).key)
                            .putExtra("slider", intent.getBooleanExtra("slider", true))
                            .putExtra("start", true)
            );
        }
    }
}

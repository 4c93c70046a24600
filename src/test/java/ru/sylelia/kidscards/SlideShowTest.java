package ru.sylelia.kidscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.sylelia.kidscards.activity.CardActivity;
import ru.sylelia.kidscards.activity.MainActivity;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.data.Category;
import ru.sylelia.kidscards.receiver.NextPagerReceiver;

public class SlideShowTest extends AppRobolectricBase {

    @Test
    public void slideshowTurnsCardsThenGoesOnIntoTheNextOpenCategory() {
        MainActivity main = startMain();
        tap(grid(main, 0), 0);
        CardActivity forest = open(nextStartedActivity());
        hold(forest.findViewById(R.id.slide_show));

        idleFor(8000);
        assertEquals("2/3", counter(forest));
        idleFor(8000);
        assertEquals("3/3", counter(forest));
        idleFor(8000);
        assertTrue(forest.isFinishing());

        Intent next = nextStartedActivity();
        assertEquals("vegetables", ((Category) next.getParcelableExtra("row")).key);
        assertTrue(next.getBooleanExtra("slider", false));
        CardActivity vegetables = open(next);
        idleFor(8000);
        assertEquals("2/2", counter(vegetables));
    }

    @Test
    public void timeoutSetsTheStepRecreationKeepsTheShowAndHoldStopsIt() {
        Preferences.setTimeout("3");
        startMain();
        ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class,
                new Intent().putExtra("row", Category.getArrayList().get(0))).setup();
        hold(controller.get().findViewById(R.id.slide_show));
        idleFor(2000);
        assertEquals("1/3", counter(controller.get()));
        idleFor(600);
        assertEquals("2/3", counter(controller.get()));

        controller.recreate();
        idleFor(3100);
        assertEquals("3/3", counter(controller.get()));
        hold(controller.get().findViewById(R.id.slide_show));
        idleFor(10000);
        assertEquals("3/3", counter(controller.get()));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void nextCategorySkipsLockedSoonAndEmptyOnesAndWrapsRound() {
        MainActivity main = startMain();
        main.sendBroadcast(new Intent(NextPagerReceiver.ACTION_NEXT_CATEGORY).putExtra("category", "forest_animals").putExtra("slider", false));
        idle();
        assertEquals("vegetables", ((Category) nextStartedActivity().getParcelableExtra("row")).key);

        main.sendBroadcast(new Intent(NextPagerReceiver.ACTION_NEXT_CATEGORY).putExtra("category", "insects").putExtra("slider", false));
        idle();
        assertEquals("urban_birds", ((Category) nextStartedActivity().getParcelableExtra("row")).key);

        Category.getArrayList().get(5).cards.clear();
        main.sendBroadcast(new Intent(NextPagerReceiver.ACTION_NEXT_CATEGORY).putExtra("category", "insects").putExtra("slider", true));
        idle();
        Intent wrapped = nextStartedActivity();
        assertEquals("forest_animals", ((Category) wrapped.getParcelableExtra("row")).key);
        assertTrue(wrapped.getBooleanExtra("slider", false));

        // With the first category locked, the round from the start opens the first open one; a
        // round that finds no open category with cards is not sent again.
        Category.getArrayList().get(0).locked = true;
        NextPagerReceiver receiver = new NextPagerReceiver(Category.getArrayList());
        receiver.onReceive(main, new Intent(NextPagerReceiver.ACTION_NEXT_CATEGORY).putExtra("category", "insects"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent round = sent.get(sent.size() - 1);
        receiver.onReceive(main, round);
        assertEquals("vegetables", ((Category) nextStartedActivity().getParcelableExtra("row")).key);
        for (Category category : Category.getArrayList()) {
            category.locked = true;
        }
        int count = sent.size();
        receiver.onReceive(main, round);
        assertEquals(count, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}

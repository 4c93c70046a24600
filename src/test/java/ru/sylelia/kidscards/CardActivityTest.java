/*
 * Opens card screens for categories chosen by index from Category.getArrayList and checks the
 * counter, title, picture, paging, name and voice sounds, and the held exit buttons. page and
 * namePlayer reach a page's fragment through the pager's PagerAdapter. player reads a private
 * field named player by reflection from either a fragment or a CardAnimateView, so both classes
 * must keep that field. Preferences are set before openCategory so that the new screen starts with
 * them.
 */
package ru.sylelia.kidscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

import ru.sylelia.kidscards.activity.CardActivity;
import ru.sylelia.kidscards.adapter.PagerAdapter;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.data.Category;
import ru.sylelia.kidscards.view.CardAnimateView;

public class CardActivityTest extends AppRobolectricBase {

    static CardActivity openCategory(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class)
                .putExtra("row", Category.getArrayList().get(index));
        return open(intent);
    }

    static View page(CardActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((PagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    static MediaPlayer player(Object owner) throws Exception {
        // getDeclaredField looks only in the object's own class, so the field has to be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(owner);
    }

    static MediaPlayer namePlayer(CardActivity activity, int position) throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        return player(((PagerAdapter) pager.getAdapter()).getItem(position));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardShowsCounterTitlePictureAndSounds() throws Exception {
        CardActivity activity = openCategory(0);
        // Forest animals, index 0, shows a one-based position over its three cards.
        assertEquals("1/3", counter(activity));
        View fox = page(activity, 0);
        assertEquals("FOX", text(fox, R.id.title));
        // The name sound starts as soon as the first page opens, with no tap.
        assertTrue(namePlayer(activity, 0).isPlaying());

        CardAnimateView picture = fox.findViewById(R.id.card);
        Bitmap drawn = null;
        // The picture may show only after a delay, so the loop idles and redraws up to 200 times,
        // 10 ms apart, until the centre pixel is no longer transparent.
        for (int i = 0; i < 200; i++) {
            idle();
            drawn = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            picture.draw(new Canvas(drawn));
            if (drawn.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) != 0) {
                break;
            }
            Thread.sleep(10);
        }
        // The centre must match the asset's exact colour, not merely be drawn.
        assertEquals(Color.rgb(230, 81, 0), drawn.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

        picture.performClick();
        // A tap plays the picture's own player, separate from the fragment's name player.
        assertTrue(player(picture).isPlaying());

        activity.findViewById(R.id.next).performClick();
        idle();
        assertEquals("2/3", counter(activity));
        activity.findViewById(R.id.prev).performClick();
        idle();
        assertEquals("1/3", counter(activity));
    }

    @Test
    public void holdNextIpsAnnouncesNextCategoryAndHoldHomeCloses() {
        CardActivity activity = openCategory(0);
        // A plain back press leaves the screen open, so only the held buttons leave it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // hold presses for 1500 ms; a held next_ips finishes the screen and broadcasts the
        // next-category action.
        hold(activity.findViewById(R.id.next_ips));
        assertTrue(activity.isFinishing());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is read because earlier sends stay in the recorded list.
        Intent next = broadcasts.get(broadcasts.size() - 1);
        assertEquals("ru.sylelia.domancards.next.category", next.getAction());
        // The extra carries the key of the category just shown, forest_animals, with slider false.
        assertEquals("forest_animals", next.getStringExtra("category"));
        assertFalse(next.getBooleanExtra("slider", true));

        CardActivity other = openCategory(1);
        // A second screen, category 1, checks that a held home button also finishes.
        hold(other.findViewById(R.id.home));
        assertTrue(other.isFinishing());
    }

    @Test
    public void titleFollowsSyllableVowelFontAndLabelSettings() {
        Preferences.saveActivityPreferences("settings_split_syllables", true);
        Preferences.saveActivityPreferences("settings_highlight_vowels", true);
        Preferences.setFontSize("3");
        // Position 1 of Insects, index 2, is the butterfly card.
        TextView title = page(openCategory(2), 1).findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        // With splitting on, the upper-case title is split into syllables joined by hyphens.
        assertEquals("BUT-TER-FLY", title.getText().toString());
        // getTextSize is in pixels, so 48 is what font size 3 comes to on the test display.
        assertEquals(48f, title.getTextSize(), 0.01f);
        assertEquals(0xFF1565C0, title.getCurrentTextColor());
        Spanned spanned = (Spanned) title.getText();
        StringBuilder coloured = new StringBuilder();
        // Each coloured span must use 0xFFE53935 while the rest keeps 0xFF1565C0, and joining the
        // span texts in getSpans order gives U, E and Y.
        for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
            assertEquals(0xFFE53935, span.getForegroundColor());
            coloured.append(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)));
        }
        assertEquals("UEY", coloured.toString());

        // Urban birds, index 5, shows no title on its first card.
        assertEquals(View.GONE, page(openCategory(5), 0).findViewById(R.id.title).getVisibility());
    }

    @Test
    public void soundsComeFromTheLanguageFolderRussianFolderOrVoices() throws Exception {
        // The transform names each source by its offset, so two DataSources are equal only when
        // they point at the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        CardActivity vegetables = openCategory(1);
        // Under one locale, the vegetables name plays from sounds_ru and the insects name from
        // sounds_en, so the locale alone doesn't fix the folder.
        assertEquals(source("sounds_ru/carrot.aac"), shadowOf(namePlayer(vegetables, 0)).getDataSource());

        CardActivity insects = openCategory(2);
        assertEquals(source("sounds_en/bee.aac"), shadowOf(namePlayer(insects, 0)).getDataSource());
        CardAnimateView picture = page(insects, 0).findViewById(R.id.card);
        // The picture's sound comes from voices, separate from the name sound.
        assertEquals(source("voices/bee.aac"), shadowOf(player(picture)).getDataSource());
    }

    @Test
    public void readYourselfKeepsTheNameQuietAndAutoVoiceFollowsIt() throws Exception {
        Preferences.setSettingsReadYourself(true);
        // Read-yourself, set before opening, keeps the first card's name player silent.
        assertFalse(namePlayer(openCategory(0), 0).isPlaying());

        Preferences.setSettingsReadYourself(false);
        Preferences.setAutoVoice(true);
        CardActivity insects = openCategory(2);
        assertTrue(namePlayer(insects, 0).isPlaying());
        MediaPlayer voice = player(page(insects, 0).findViewById(R.id.card));
        assertFalse(voice.isPlaying());
        // Every sound lasts 500 ms in this setup, so after 600 ms the name has ended and the voice
        // that waits for it is playing.
        idleFor(600);
        assertTrue(voice.isPlaying());
    }

    private static DataSource source(String asset) throws Exception {
        // openFd works only on assets stored uncompressed; the offset and length locate the asset
        // inside the package.
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(asset);
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }
}

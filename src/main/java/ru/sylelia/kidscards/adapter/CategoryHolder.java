/*
 * Binds one Category to a grid cell. The constructor looks up the cell's child views once. setRow
 * then shows the localized title, loads the category image through the shared cache, and shows or
 * hides the paid, sound and coming-soon marks from the row's flags.
 */
package ru.sylelia.kidscards.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.cache.Cache;
import ru.sylelia.kidscards.cache.ImageCacheView;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.data.Category;

public class CategoryHolder extends AbstractHolder<Category>
{
    // -----------
    public  TextView title;
    public  ImageCacheView image;

    private View paid;

    public  View soon;
    private TextView soon_text;
    private View sound;

    public  int size;
    // -----------

    public CategoryHolder(View v)
    {
        super(v);

        title       = v.findViewById(R.id.title);
        image       = v.findViewById(R.id.image);
        paid        = v.findViewById(R.id.paid);
        soon        = v.findViewById(R.id.soon);
        sound       = v.findViewById(R.id.sound);
        soon_text   = v.findViewById(R.id.soon_text);

        // Image size in pixels, read once from the dimension resource and used as both width and
        // height of the cached asset.
        size        = (int) v.getContext().getResources().getDimension(R.dimen.MainGridImageSize);
    }

    // -----------

    @Override
    public void setRow(Context ctx, Category row, boolean pageScrolling)
    {
        title.setText(Preferences.getString("category", row.key));

        // The asset path comes from the row key, so a key of animals loads categories/animals.png
        // at size by size.
        Cache.getInstance().loadAsset("categories/" + row.key+".png", image, size, size);

        if(row.locked)
            paid.setVisibility(View.VISIBLE);
        else
            paid.setVisibility(View.GONE);

        if(row.voiced)
            sound.setVisibility(View.VISIBLE);
        else
            sound.setVisibility(View.GONE);

        // Each flag sets both the shown and the hidden state, so a holder bound to a new row never
        // keeps the alpha or visibility left by the previous row.
        if(row.soon)
        {
            image.setAlpha(0.7f);
            soon.setVisibility(View.VISIBLE);
        }
        else
        {
            image.setAlpha(1.f);
            soon.setVisibility(View.GONE);
        }

        soon_text.setText(R.string.coming_soon);
    }

    // -----------
}

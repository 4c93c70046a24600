/*
 * Category adapter that passes the main_grid_row layout, the rows and the scroll tracker to
 * AbstractAdapter, and supplies a CategoryHolder for each view the base asks for.
 */
package ru.sylelia.kidscards.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.data.Category;

public class CategoryAdapter extends AbstractAdapter<Category, CategoryHolder>
{
    // -----------

    public CategoryAdapter(Context ctx, ArrayList<Category> rows, PageScrolling scrolling)
    {
        super(ctx, R.layout.main_grid_row, rows, scrolling);
    }

    // -----------

    @Override
    public CategoryHolder initHolder(View view)
    {
        return new CategoryHolder(view);
    }

    // -----------
}

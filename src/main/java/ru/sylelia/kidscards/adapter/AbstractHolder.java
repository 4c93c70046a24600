/*
 * Base holder that keeps one row view and leaves binding a row of type Row to that view, through
 * setRow, to subclasses.
 */
package ru.sylelia.kidscards.adapter;

import android.content.Context;
import android.view.View;

public abstract class AbstractHolder<Row>
{
    // -----------

    protected View view;

    // -----------

    public AbstractHolder(View view)
    {
        this.view = view;
    }

    public View getView()
    {
        return view;
    }

    // -----------

    public abstract void setRow(Context ctx, Row row, boolean pageScrolling);
}

/*
 * Base list adapter that inflates the row layout only when no view is handed back for reuse, and
 * keeps the holder built by initHolder in that view's tag. Every getView call binds the row at
 * that position through setRow, passing the current PageScrolling.isScrolling() answer.
 */
package ru.sylelia.kidscards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public abstract class AbstractAdapter<Row, Holder extends AbstractHolder<Row>> extends ArrayAdapter<Row>
{
    // -----------

    private final int layoutId;
    private final PageScrolling scrolling;

    // -----------

    public AbstractAdapter(Context ctx, int layoutId, ArrayList<Row> rows, PageScrolling scrolling)
    {
        super(ctx, layoutId, rows);

        this.layoutId = layoutId;
        this.scrolling = scrolling;
    }

    // -----------

    public abstract Holder initHolder(View view);

    // -----------

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;

        // Recycled views reuse the stored tag, so the unchecked cast holds only while every view
        // handed back came from this adapter's getView.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            holder = initHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (Holder) convertView.getTag();

        // Both paths bind here, because a recycled view still shows the row it last held.
        holder.setRow(getContext(), getItem(position), scrolling.isScrolling());

        return convertView;
    }

    // -----------
}

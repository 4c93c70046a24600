/*
 * Scroll listener that records whether a list is being flung. Once the scroll state leaves fling,
 * it asks the attached adapter to redraw all rows. isScrolling exposes the flag to the code that
 * binds rows.
 */
package ru.sylelia.kidscards.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

// отслеживает быструю прокрутку списка; по её окончании обновляет адаптер

public class PageScrolling implements AbsListView.OnScrollListener
{
    // -----------

    private boolean             mIsScrolling;
    private ArrayAdapter<?>     adapter;
    private Context             context;

    // -----------

    public PageScrolling(Context ctx)
    {
        context = ctx;
    }

    // -----------

    public void setAdapter(ArrayAdapter<?> adapter)
    {
        this.adapter = adapter;
    }

    // -----------

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // no used
    }

    // -----------

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Any state other than fling, touch scrolling or idle, clears the flag and refreshes, so
        // rows drawn during the fling are bound again; when no adapter has been set, only the flag
        // changes.
        if(scrollState == SCROLL_STATE_FLING)
            mIsScrolling = true;
        else
        {
            mIsScrolling = false;

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    // -----------

    public boolean isScrolling()
    {
        return mIsScrolling;
    }

    // -----------
}

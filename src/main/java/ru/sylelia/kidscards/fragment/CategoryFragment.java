/*
 * Builds the main grid of categories from the "rows" argument. A tap opens CardActivity for an
 * available category and shows a BuyDialogFragment for a locked one. A billing broadcast and every
 * onResume refresh the adapter so changes in purchase state are redrawn. The column count follows
 * the screen width and is recomputed on configuration changes.
 */
package ru.sylelia.kidscards.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.activity.CardActivity;
import ru.sylelia.kidscards.adapter.CategoryAdapter;
import ru.sylelia.kidscards.adapter.PageScrolling;
import ru.sylelia.kidscards.core.Preferences;
import ru.sylelia.kidscards.core.WindowsParam;
import ru.sylelia.kidscards.data.Category;

/**
 * Gets all categoryes and making main screen in app
 */
public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private CategoryAdapter adapter;

    private GridView grid;

    private PageScrolling scrolling;

    //events from billing
    private BroadcastReceiver receiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_grid, null);
        
        grid = view.findViewById(R.id.grid);

        
        grid.setOnItemClickListener(this);
        //create scroll listeners
        scrolling = new PageScrolling(getActivity());


        grid.setOnScrollListener(scrolling);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //state of purchase
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        getActivity().registerReceiver(receiver, new IntentFilter("CATEGORY.BILLING.DATA.SUCCESS"));

        // Both calls use the grid and the scroll listener made in onCreateView, so they must run
        // after it.
        setColumn();
        getPage();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();;
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setColumn();
    }

    
    protected void getPage(){
        //get data from arguments
        Bundle arguments = getArguments();

        ArrayList<Category> rows = arguments.getParcelableArrayList("rows");

            //create adapter
        adapter = new CategoryAdapter(getActivity(), rows, scrolling);

        // The scroll listener and the adapter hold each other, so the adapter is handed back to
        // the listener before the grid uses it.
        scrolling.setAdapter(adapter);

        grid.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        Category category = (Category) adapterView.getAdapter().getItem(i);

        // Opens a category that is not "soon" and either unlocked or covered by the paid-all
        // setting. For example, soon=false with locked=false opens it, while soon=true never opens
        // whatever else is set.
        if((!category.soon && !category.locked) ||
                (Preferences.getSettingsPaidAll() && !category.soon)) {
            Intent intent = new Intent(getActivity(), CardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("row", category);

            getActivity().startActivity(intent);
        }

        // The dialog title is the category's display name from the "category" strings, and
        // productID is the id that MainActivity.buy receives for option 0.
        if (category.locked) {
            Log.i("category fragment", "onItemClick: open dialog");
            showDialog(Preferences.getString("category", category.key) , category.productID);

        }
    }

    /*
    show buy dialog if category in lock mode
    */
    void showDialog(String category, String id) {
        BuyDialogFragment buyDialogFragment = BuyDialogFragment.newInstance(category, id);
        buyDialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");

    }

    public void  setColumn() {

        // For example, width 1080 with MainGridWidth 200 and scale 2.0 gives an item width of 400.
        // 1080/400 is 2.7, which rounds up to 3 columns. A screen no wider than one item keeps 2
        // columns.
        int cols = 2;

            float width = (float) WindowsParam.getWidth();

            float itemWidth = getResources().getInteger(R.integer.MainGridWidth) * WindowsParam.getScale();

            // Screen not wider than one item
            if (width <= itemWidth) {
                cols = 2;
            } else {
                cols = (int) Math.ceil(WindowsParam.getWidth()/(getResources().getInteger(R.integer.MainGridWidth)*WindowsParam.getScale()));
            }

            // Forbid less than two cols
            if (cols < 2) {
                cols = 2;
            }

            grid.setNumColumns(cols);

    }

}

/*
 * Shows a two-item list: buy the current category, or buy everything. It forwards the chosen
 * product id to the hosting MainActivity. The category name and id travel in the fragment
 * arguments, so they are still there when the dialog is re-created.
 */
package ru.sylelia.kidscards.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.activity.MainActivity;

public class BuyDialogFragment extends DialogFragment {
    public static BuyDialogFragment  newInstance(String categoryName, String id ) {
        BuyDialogFragment  frag = new BuyDialogFragment();

        Bundle args = new Bundle();
        args.putString("category", categoryName);
        args.putString("categoryid", id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These keys must match the ones written in newInstance, or both values come back null.
        final String category = getArguments().getString("category");
        final String id = getArguments().getString("categoryid");
        String[] items = {getActivity().getString(R.string.buy_current_category) +
                " '" + category + "'", getActivity().getString(R.string.buy_all)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyDialogTheme));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // which is the tapped index in items. Index 0 buys the category's own product id,
                // and index 1 buys the product that covers all categories.
                if(which==0){
                    ((MainActivity)getActivity()).buy(id);
                } else if(which == 1) {
                    ((MainActivity)getActivity()).buy("ru.sylelia.doman_cards.app_purchases.everything");
                } else if(which == 2) {
                    ((MainActivity)getActivity()).buy("ru.sylelia.doman_cards.app_purchases.mouthly_subscription");
                }
            }
        });


        return builder.create();

    }


}

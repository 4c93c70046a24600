/*
 * Builds an alert dialog whose positive button starts an ACTION_VIEW intent for the open_apps_url
 * string, while the negative button only closes it. When no installed app handles that URL,
 * startActivity throws ActivityNotFoundException, which is caught and turned into a short toast.
 */
package ru.sylelia.kidscards.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.sylelia.kidscards.R;

/**
 * Offers the maker's other apps and opens their list in the store.
 */
public class OpenAppsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle(R.string.open_apps_title)
                .setMessage(R.string.open_apps_message)
                .setPositiveButton(R.string.open_apps_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // startActivity and getString go through the fragment, so it must
                            // still be attached when the button is clicked.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.open_apps_url))));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), R.string.store_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.open_apps_cancel, null)
                .create();
    }
}

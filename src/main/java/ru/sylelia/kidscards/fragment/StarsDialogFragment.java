/*
 * Shows a star-rating dialog built on the framework android.app.DialogFragment. On the positive
 * button, four stars or more open the app's store page. Lower ratings open an e-mail composer with
 * a prefilled subject and a body that includes the device model and Android release. The dialog is
 * then cancelled either way.
 */
package ru.sylelia.kidscards.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import ru.sylelia.kidscards.R;

public class StarsDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_star, null);
        builder.setView(view);
        final RatingBar rating = view.findViewById(R.id.ratingbar);
        builder.setTitle(getText(R.string.response_menu_title))
            .setView(view)
            .setPositiveButton(getText(R.string.response_settings_rate_it), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // getRating returns a float, so 4.0 and 4.5 go to the store, while 3.5 goes to
                    // e-mail.
                    if (rating.getRating() >= 4) {

                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(Uri.parse("market://details?id=ru.sylelia.kidscards"));

                        // The thank-you toast is shown before the store is launched, so it appears
                        // even when no store app is found.
                        Toast.makeText(getActivity(), getResources().getString(R.string.response_toast_message), Toast.LENGTH_LONG).show();
                        try {
                            // The market: scheme needs an installed store app. Without one,
                            // ActivityNotFoundException is caught and a short toast is shown.
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), R.string.store_not_found,
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        try {

                            String deviceInfo = Build.MODEL;
                            String androidVersion = Build.VERSION.RELEASE;

                            // The body reads "<message>\n<sent from> <model>, android version:
                            // <release>\n----\n", leaving room for the user's text below the
                            // separator.
                            StringBuffer sb = new StringBuffer(getResources().getString(R.string.response_message)).append("\n")
                                    .append(getResources().getString(R.string.response_sent_from))
                                    .append(" ").append(deviceInfo).append(", android version: ").append(androidVersion).append("\n----\n");

                            // ACTION_SENDTO with a mailto: URI limits the choice to apps that
                            // handle e-mail addresses.
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

                            sendIntent.setData(Uri.parse("mailto:" + getResources().getString(R.string.response_email)));
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.response_title));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {

                            Toast.makeText(getActivity(),
                                    "Not found e-mail application",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialog.cancel();

                }

            });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}

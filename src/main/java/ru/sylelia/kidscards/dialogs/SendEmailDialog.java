/*
 * Asks for an e-mail address and passes it to ApiSendEmail. The positive button's handler is
 * attached only once the dialog is shown, so a click can keep the dialog open. A valid address is
 * sent and the dialog dismissed. An invalid one only sets an error on the field. isValidEmail
 * decides between the two.
 */
package ru.sylelia.kidscards.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.core.ApiSendEmail;

public class SendEmailDialog extends DialogFragment {
    /*
    ask the user for an e-mail address
     */
    EditText edit_email;
    public static SendEmailDialog newInstance() {
        SendEmailDialog frag = new SendEmailDialog();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(R.layout.dialog_email, null);
        edit_email = view.findViewById(R.id.edit_email);

        // Both buttons get null listeners here. The negative button still closes the dialog. The
        // positive one is rewired in onShow.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).setTitle(R.string.add_email_dialog_title).setView(view)
                .setNegativeButton(R.string.send_email_none, null)
                .setPositiveButton(R.string.send_email_ok, null)
                .create();

        // AlertDialog creates its buttons only when it is shown, so getButton would return null
        // before this point. A listener set directly on the button replaces the built-in one that
        // always dismisses, which keeps the dialog open on bad input.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if(isValidEmail(edit_email.getText())){
                            new ApiSendEmail(getActivity()).sendEmail(edit_email.getText().toString());
                            edit_email.setError(getActivity().getString(R.string.send_email_error));
                            dialog.dismiss();
                        } else {
                            edit_email.setError(getActivity().getString(R.string.send_email_error));
                        }


                    }
                });
            }
        });
        return dialog;
    }

    /*
    validator for the entered mail
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}

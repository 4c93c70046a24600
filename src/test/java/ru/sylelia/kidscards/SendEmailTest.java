/*
 * Runs the sign-up dialog against a local SignUpServer on the port of the send_email_url string.
 * laterStartDialog marks the first open as done, starts the main screen and returns the dialog
 * tagged dialog_email. send types an address and presses the positive button.
 * Preferences.cunISentActiveUser tells whether the dialog comes back on the next start.
 */
package ru.sylelia.kidscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.sylelia.kidscards.activity.MainActivity;
import ru.sylelia.kidscards.core.Preferences;
import signup.SignUpServer;

public class SendEmailTest extends AppRobolectricBase {

    /** A start after the tour was left shows the sign-up dialog. */
    static AlertDialog laterStartDialog() {
        Preferences.setFirstOpen(false);
        DialogFragment email = (DialogFragment) startMain().getSupportFragmentManager().findFragmentByTag("dialog_email");
        AlertDialog dialog = (AlertDialog) email.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void send(AlertDialog dialog, String address) {
        ((EditText) dialog.findViewById(R.id.edit_email)).setText(address);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void validAddressReachesTheServerAndTheDialogIsNotShownAgain() throws Exception {
        // Uri.getPort gives -1 when the URL names no port, so the string must carry an explicit
        // one for the server to bind.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.send_email_url)).getPort();
        SignUpServer server = new SignUpServer(port);
        try {
            AlertDialog dialog = laterStartDialog();
            send(dialog, "parent@example.com");
            assertFalse(dialog.isShowing());
            // The post runs on its own thread, so the test polls up to 500 times 10 ms, 5 s in
            // all, for the flag to clear.
            for (int i = 0; i < 500 && Preferences.cunISentActiveUser(); i++) {
                Thread.sleep(10);
            }
            assertEquals(Collections.singletonList("parent@example.com"), server.received());
            assertFalse(Preferences.cunISentActiveUser());
            // Queued main-thread work is run before the second start, which must not add the
            // dialog again.
            idle();
            MainActivity next = startMain();
            assertNull(next.getSupportFragmentManager().findFragmentByTag("dialog_email"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyOrMalformedAddressShowsTheErrorAndKeepsTheDialog() {
        AlertDialog dialog = laterStartDialog();
        // An empty address sets the field error and keeps the dialog; an address with nothing
        // after @ is refused the same way.
        send(dialog, "");
        assertEquals("Enter a valid e-mail address", ((EditText) dialog.findViewById(R.id.edit_email)).getError().toString());
        assertTrue(dialog.isShowing());
        send(dialog, "parent@");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void failedSendKeepsTheDialogForTheNextStart() throws Exception {
        // No server listens here, so the post fails, and after half a second the flag is still set
        // and the next start shows the dialog again.
        send(laterStartDialog(), "parent@example.com");
        Thread.sleep(500);
        idle();
        assertTrue(Preferences.cunISentActiveUser());
        laterStartDialog();
    }
}

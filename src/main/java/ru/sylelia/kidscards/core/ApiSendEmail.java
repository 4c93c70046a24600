/*
 * Posts one address as a URL-encoded form field to the URL read from resources at construction, on
 * a new thread for each call. A status from 200 to 299 clears the Preferences flag through
 * setCanSentActiveuser(false). Any other status, or any exception, is only logged, so the flag
 * keeps its value.
 */
package ru.sylelia.kidscards.core;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.sylelia.kidscards.R;

/**
 * Sends an e-mail address to the sign-up server named by the string send_email_url.
 */
public class ApiSendEmail {
    private static final String TAG = "ApiSendEmail";

    private final String url;

    public ApiSendEmail(Context context) {
        url = context.getString(R.string.send_email_url);
    }

    /**
     * Posts off the main thread. Only an accepted address stops the dialog from coming back.
     */
    public void sendEmail(final String email) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    // URLEncoder turns characters such as @ and + into percent escapes, so the
                    // server reads a single email field.
                    out.write(("email=" + URLEncoder.encode(email, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    // getResponseCode sends the request and blocks this background thread until
                    // the status line arrives.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    Log.d(TAG, "sendEmail: " + code);
                    if (code >= 200 && code < 300) {
                        Preferences.setCanSentActiveuser(false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sendEmail: ", e);
                }
            }
        }).start();
    }
}

/*
 * Turns an incoming broadcast into a status-bar notification: onReceive fetches the notification
 * service and the localized message, then createInfoNotification builds a notification whose tap
 * opens MainActivity and posts it. The manager is kept in a field set by onReceive, so
 * createInfoNotification works only after onReceive has run on the same instance.
 */
package ru.sylelia.kidscards.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import ru.sylelia.kidscards.R;
import ru.sylelia.kidscards.activity.MainActivity;

public class ScheduleNoteReceiver extends BroadcastReceiver {
    private NotificationManager manager;

    @Override
    public void onReceive(Context context, Intent bintent) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String message = context.getResources().getString(R.string.push_notification);
        createInfoNotification(context, message);
    }

    /**
     * Создаем уведомление в зоне уведомления
     *
     * @param text текст уведомления
     */
    public void createInfoNotification(Context c, String text) {
        Intent mainIntent = new Intent(c, MainActivity.class);
        // Auto-cancel removes the notice once tapped, and FLAG_CANCEL_CURRENT drops any earlier
        // pending intent with request code 0 before making this one.
        Notification notification = new NotificationCompat.Builder(c).setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setTicker(text)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(c, 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT)) // Открываем MainActivity по нажатию
                .setWhen(System.currentTimeMillis()).setContentTitle(c.getText(R.string.push_welcome))
                .setDefaults(Notification.DEFAULT_ALL) // звук, вибрация и свет по умолчанию
                .getNotification();
        // The fixed id 1 means a later notification replaces the one still shown rather than
        // adding another.
        manager.notify(1, notification);
    }
}

/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and keeps the
 * device's registration token in preferences. onMessageReceived takes the title and body from the
 * message. Only a message that carries a notification payload reaches showNotification, which
 * increments a stored counter and posts the notification under that number. onNewToken saves each
 * refreshed token through PrefsStore.
 */
package com.nordalin.shivamjewels.Utility;

import app.session.PrefsStore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nordalin.shivamjewels.R;

public class MyFirebaseService extends FirebaseMessagingService
{

    private void showNotification(String title, String status) {

        // The stored count is incremented and saved before posting, and it also serves as the
        // notification id. Each notification therefore gets a fresh id instead of replacing the
        // previous one; a stored 4 posts as id 5.
        int count = (PrefsStore.getNotificationPref(getApplicationContext())) + 1;
        PrefsStore.setNotificationPref(getApplicationContext(), count);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String id = getString(R.string.default_notification_channel_id);
        String name = getString(R.string.default_notification_channel_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id)
                .setSmallIcon(R.drawable.ic_notification2)
                .setContentTitle(title)
                .setContentText(status)
                .setAutoCancel(true)
                .setSound(notificationSound);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Creating a channel whose id already exists
        // does not fail, so this step can run for every notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            manager.createNotificationChannel(channel);
        }
        manager.notify(count, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        String title = "";
        String code = "";
        String body = "";
        // Data-payload values are read first; any key missing from the map yields null.
        if (remoteMessage.getData().size() > 0)
        {
            title = remoteMessage.getData().get("title");
            code = remoteMessage.getData().get("status");
            body = remoteMessage.getData().get("body");

        }

        // A notification payload overrides the title and body. Without one, nothing is shown, even
        // when data was read above.
        if (remoteMessage.getNotification() != null)
        {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            showNotification(title, body);
        }
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        // store the new token
        PrefsStore.setFireBaseToken(getApplicationContext(),token);

    }
}

/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * reads the title and body from the message's notification payload, and showNotification registers
 * the channel and posts the notification with the default notification sound. A message is shown
 * only when its body is non-empty, so data-only messages produce nothing.
 */
package rendaro.ttrview;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The builder and the channel must use this same id, because Android 8 and later do not
     * display a notification posted to an unregistered channel.
     */
    private static final String CHANNEL_ID = "ttrview_notifications";
    private static final String CHANNEL_NAME = "TetherView Notifications";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // بررسی اینکه پیام حاوی payload از نوع notification است
        String title = "TetherView"; // عنوان پیش‌فرض
        // The body starts empty, so a message with no notification payload or no body fails the
        // check below and is dropped.
        String body = "";

        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null) {
                title = remoteMessage.getNotification().getTitle();
            }
            if (remoteMessage.getNotification().getBody() != null) {
                body = remoteMessage.getNotification().getBody();
            }
        }

        // فقط وقتی نوتیفیکیشن را نمایش می‌دهیم که بدنه (body) آن خالی نباشد
        if (!body.isEmpty()) {
            showNotification(title, body);
        }
    }

    private void showNotification(String title, String body) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // ایجاد کانال نوتیفیکیشن (برای اندروید 8 و بالاتر الزامی است)
        createNotificationChannel(notificationManager);

        // صدای نوتیفیکیشن
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // BigTextStyle lets long bodies expand past one line. On Android 8 and later, sound and
        // importance come from the channel, so setSound and setPriority take effect only on older
        // versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSound(soundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Each message gets its own id, so a new notification stacks beside earlier ones instead
        // of replacing them. The cast keeps only the low 32 bits, so the id can be negative.
        int notificationId = (int) System.currentTimeMillis();
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * This runs before every notification. Creating a channel whose id already exists only updates
     * its name and description, and keeps any importance the user has changed.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription("TetherView general notifications");
        notificationManager.createNotificationChannel(channel);
    }
}

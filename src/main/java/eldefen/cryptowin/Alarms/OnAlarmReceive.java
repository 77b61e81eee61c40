/*
 * Posts a notification when its broadcast arrives; tapping the notification opens LogoActivity,
 * which reruns the start-up checks.
 */
package eldefen.cryptowin.Alarms;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import eldefen.cryptowin.Activities.LogoActivity;
import eldefen.cryptowin.R;

/**
 * The wait set by the server has ended: tells the user they can play again.
 */
public class OnAlarmReceive extends BroadcastReceiver {

    /**
     * The channel id used both to create the channel and to build the notification; the two must
     * match.
     */
    static final String CHANNEL = "play";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26); creating an existing channel again does not
        // add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, LogoActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // With the fixed id 1, a later alarm replaces the earlier notification instead of adding
        // another; auto-cancel removes it once tapped.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.play_again))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}

/*
 * Turns a broadcast that carries Notifier.FINISHED_LEVELS as true into one notification that opens
 * MessagesActvity when tapped and then clears itself. Broadcasts without that extra are ignored.
 */
package com.dormerio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dormerio.util.Notifier;

/**
 * Receives the finished-levels alarm and shows its notification, which opens the messages.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Channel id, passed both to the channel made below and to the builder, so the notification
     * lands in that channel.
     */
    private static final String CHANNEL = "finished_levels";
    /**
     * A fixed id, so a repeated alarm replaces the shown notification instead of adding a second
     * one.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra(Notifier.FINISHED_LEVELS, false))
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists is allowed, so this can run on every
            // alarm. Before API 26 there are no channels and the builder's channel id is ignored.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.finished_levels_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, each alarm reuses one PendingIntent.
        // FLAG_IMMUTABLE stops its intent from being changed by whoever fires it.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MessagesActvity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.message1)
                .setContentTitle(context.getString(R.string.user_finisehd_levels_private_message_title))
                .setContentText(context.getString(R.string.user_finisehd_levels_private_message_body))
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}

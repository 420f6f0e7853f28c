/*
 * Builds and posts local notifications and sends one upstream Firebase Cloud Messaging message.
 * createTextNotification picks a title and, on Android O and later, makes sure a channel named
 * after the app exists. It then builds the notification and attaches either the caller's
 * PendingIntent or one that opens MainActivity with the message id. Finally it posts the
 * notification tagged by that id and records an analytics event through Logs.
 */
package com.mitario.puzzlechess.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.mitario.puzzlechess.MainActivity;
import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.R;

public class NotificationsUtil {
    private static final String SENDER_ID = "YOUR_SENDER_ID";
    private static final String MSG_ID = "MSG_ID";

    /**
     * The message id joins the Android id and a counter read from the MSG_ID preference (1 when
     * unset); the destination is built from SENDER_ID.
     */
    public static void sendMsgTopic() {
        int id = PrefUtils.loadFromPrefsInt(MSG_ID, 1);
        FirebaseMessaging fm = FirebaseMessaging.getInstance();
        RemoteMessage msgRemote = new RemoteMessage.Builder(SENDER_ID+"@gcm.googleapis.com")
                .setMessageType("test")
                .setMessageId(MainApplication.getAndroidId()+"_" +id)
                .addData("key" ,"value")
                .build();
        fm.send(msgRemote);
    }

    public static void createTextNotification(final PendingIntent contentIntent, final String title, String content, String msgId) {
        final Context context = MainApplication.getAppContext();
        // A null, empty or blank title falls back to the app_name string resource.
        String notifTitle = title!=null && !title.trim().isEmpty() ? title : context.getString(R.string.app_name);
        String messageText = content;
        PendingIntent resultPendingIntent;
        // Alternating off/on durations in ms: wait 100, vibrate 100, wait 150, vibrate 150. On O
        // and later it goes on the channel, below O on the builder.
        long[] pattern = new long[]{100,100,150,150};
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyMgr =  (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = MainApplication.getAppName();
            // Channel importance and vibration cannot be changed by the app once the channel
            // exists, so the channel is only created when none has the app-name id; later edits to
            // these settings do not reach a channel already created.
            if(mNotifyMgr.getNotificationChannel(channelId)==null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId+"name" , NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("my_"+channelId);
                notificationChannel.enableVibration(true);
                notificationChannel.enableLights(true);
                notificationChannel.setVibrationPattern(pattern);
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
            mBuilder =  new NotificationCompat.Builder(MainApplication.getAppContext(), channelId);
            Logs.logE("NOTIF\ntitle:" + notifTitle + " message:" +  messageText);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder .setContentTitle(notifTitle + "")
                    .setContentText(messageText);
            mBuilder .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(messageText));

        }
        else{
            mBuilder =  new NotificationCompat.Builder(MainApplication.getAppContext());
            Logs.logE("NOTIF\ntitle:" + notifTitle + " message:" +  messageText);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder .setContentTitle(notifTitle + "")
                    .setContentText(messageText);
            mBuilder .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(messageText));
            mBuilder.setVibrate(pattern);
        }

        // Without a caller intent, the default opens MainActivity with the message id under
        // IS_CHALLENGE and SHOW set to true; request code 0 with FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent of the same shape, so a tap carries the newest extras.
        if(contentIntent == null) {
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            resultIntent.putExtra(Constants.IS_CHALLENGE, msgId);
            resultIntent.putExtra(Constants.SHOW, true);

            resultPendingIntent =
                    PendingIntent.getActivity(context,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else
            resultPendingIntent = contentIntent;
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notifSsound = mBuilder.build();
        // Defaults are ORed onto the built notification; FLAG_AUTO_CANCEL removes it when tapped.
        notifSsound.defaults |= Notification.DEFAULT_VIBRATE;
        notifSsound.defaults |= Notification.DEFAULT_LIGHTS;
        notifSsound.flags |= Notification.FLAG_AUTO_CANCEL;
        // Tag msgId with fixed id 10001: a second notification with the same msgId replaces the
        // first, while different msgIds stack.
        mNotifyMgr.notify(msgId, 10001,notifSsound);
        Logs.pushClickedEvents(Constants.NOTIF, Constants.IS_CHALLENGE,
                MainApplication.getAppContext().getResources().getConfiguration().locale.toString()+"_"+ Constants.SHOW, msgId);
    }

}

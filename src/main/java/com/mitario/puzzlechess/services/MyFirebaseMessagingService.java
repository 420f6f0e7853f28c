/*
 * Receives Firebase Cloud Messaging pushes and acts on the data payload's type value. A challenge
 * message carries one public game as JSON, which is stored through DbOpenHelper.addGamesPublic and
 * announced with a notification that opens MainActivity. A public message starts DownloadGames to
 * fetch and store the public game list, and a delGame message deletes the listed public games.
 * Exceptions from handling the data payload are printed, so the notification body is still logged
 * afterwards.
 */
package com.mitario.puzzlechess.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.mitario.puzzlechess.MainActivity;
import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.GamePublic;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.NotificationsUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FIRE_BASE";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logs.logMsg(TAG, "From: " + remoteMessage.getFrom());
        try {

            // Check if message contains a data payload.
            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                Logs.logMsg(TAG, "Message data payload: " + remoteMessage.getData());
                Context context = MainApplication.getAppContext();
                // Messages without a type key are only logged.
                if(remoteMessage.getData().get("type") != null){
                    switch(remoteMessage.getData().get("type")){
                        case "challenge":
                            String gameJSON = remoteMessage.getData().get("game");
                            Gson gson = new Gson();
                            Logs.logMsg(gameJSON);
                            GamePublic game = gson.fromJson(gameJSON, GamePublic.class);

                            // Gson returns null for null input, so this check also covers a
                            // message with no game key.
                            if (gameJSON != null) {
                                DbOpenHelper.addGamesPublic(new GamePublic[]{game});
                                Intent notificationIntent = new Intent(context, MainActivity.class);
                                // Needed because the activity is started from a service context,
                                // outside any task.
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                notificationIntent.putExtra("isChallenge", game.getPublicID());
                                // Request code 0 is shared, so FLAG_CANCEL_CURRENT cancels the
                                // pending intent of any earlier challenge notification and keeps
                                // only this game's extra; FLAG_IMMUTABLE stops the receiver from
                                // altering the intent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                NotificationsUtil.createTextNotification(pendingIntent, context.getString(R.string.chlng_title), context.getString(R.string.chlng_msg), game.getPublicID());
                            }
                            break;
                        case "public":
                            // Starts the download from a new thread; an exception thrown while
                            // starting the task is printed there.
                            new Thread() {
                                public void run() {
                                    try {
                                        new DownloadGames().execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                            break;
                        case "recl":
                            break;
                        case "delGame":
                            // gameDel holds the comma-separated, optionally quoted ID list that
                            // delGamePublic parses.
                            String gameDel = remoteMessage.getData().get("gameDel");
                            if(gameDel != null){
                                DbOpenHelper.delGamePublic(gameDel);
                            }
                            break;
                        case "in_app":
                        case "tips":
                            break;
                        // Unknown types are reported through Logs.pushClickedEvents with the whole
                        // payload.
                        default:
                            Logs.pushClickedEvents("Error", "Service", ""+remoteMessage.getData(), "NOTIF");
                            break;
                    }
                }

            }
        } catch (Exception e){
            e.printStackTrace();
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logs.logMsg(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }


    /**
     * Fetches the public game list, parses it as a JSON array of GamePublic and stores entries not
     * yet present. doInBackground always returns null, so onPostExecute reads the added count from
     * the itemsAddedCount field instead of its argument.
     */
    public static class DownloadGames extends AsyncTask<String, Void, GamePublic[]> {
        int itemsAddedCount = 0;
        @Override
        protected GamePublic[] doInBackground(String... strings) {
            String gameDate = "jJt";
            String locale = "nmn";
            Gson gson = new Gson();
            // The request path is built from two fixed fragments, the second upper-cased, and
            // appended to HttpClient's base URL.
            String daysDataString = HttpClient.getGamesData(gameDate+locale.toUpperCase());
            // A failed fetch yields null, which Gson turns into a null array, so nothing is
            // stored.
            GamePublic[] games = gson.fromJson(daysDataString, GamePublic[].class);
            if(games != null && games.length > 0) {
                itemsAddedCount = DbOpenHelper.addGamesPublic(games);
            }
            return null;
        }

        @Override
        protected void onPostExecute(GamePublic[] games) {
            // Runs on the main thread after doInBackground has set this count.
            if(itemsAddedCount > 0) {
                Logs.logMsg("Added public games:" + itemsAddedCount);
            }
        }
    }

}

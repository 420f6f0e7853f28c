/*
 * Runs the app against a local HTTP server that serves public puzzles from
 * stubs/server/public-games.json, and checks how those puzzles and Firebase data messages reach
 * the database and the screens. Each test starts the server on a free port, points the base-URL
 * system property at it and reads the same file into served, so the expected counts come from what
 * the server sends. The property and the server are put back after each test. deliver() builds a
 * RemoteMessage and hands it straight to the messaging service. The tests cover the start-up
 * download, challenge messages with their notification and time, deletion by id, a new download
 * and an unknown type.
 */
package com.mitario.puzzlechess.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.mitario.puzzlechess.AppTestBase;
import com.mitario.puzzlechess.MainActivity;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.GamePublic;
import com.mitario.puzzlechess.util.BoardUtils;
import com.mitario.puzzlechess.util.PrefUtils;
import com.mitario.puzzlechess.windows.main.ChallengeFragment;
import com.mitario.puzzlechess.windows.main.MainFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileReader;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import server.PublicGamesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public-games server stand-in runs on this machine, and the app is pointed at it.
 */
public class PublicGamesTest extends AppTestBase {
    /**
     * The test points this system property at the local server; defaultBaseUrl keeps the earlier
     * value so it can be restored.
     */
    private static final String BASE_URL = "puzzlechess.api.base_url";
    private HttpServer server;
    private String defaultBaseUrl;
    private GamePublic[] served;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address.
        server = PublicGamesServer.start(0, Paths.get("stubs/server/public-games.json"));
        defaultBaseUrl = System.getProperty(BASE_URL);
        System.setProperty(BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The expected games come from the same file the server serves.
        served = new Gson().fromJson(new FileReader("stubs/server/public-games.json"), GamePublic[].class);
    }

    @After
    public void stopServer() {
        // Puts the old base URL back for other tests; stop(0) closes the server without waiting
        // for open exchanges.
        System.setProperty(BASE_URL, defaultBaseUrl);
        server.stop(0);
    }

    /**
     * Hands a data message to the service, as the messaging host does.
     */
    private static void deliver(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("messaging-host");
        // data holds key and value in turn, so its length must be even: deliver("type", "public")
        // adds one entry.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // The service instance comes from Robolectric, and onMessageReceived is called directly on
        // the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    private int challengeGames() {
        return DbOpenHelper.getGamesChallenge(null, null).size();
    }

    @Test
    public void theStartStoresTheServersPuzzlesOnceAndTheChallengePageShowsThem() throws Exception {
        startApp();
        // The start-up download runs in the background, so the test waits until every served game
        // is stored.
        waitFor(() -> challengeGames() == served.length);
        for (GamePublic game : served) {
            assertNotNull(DbOpenHelper.getGameFromPublicId(game.getPublicID()));
        }

        // Running the download again must not add duplicates, so the count stays at served.length.
        new MyFirebaseMessagingService.DownloadGames().execute().get();
        assertEquals(served.length, challengeGames());
        // no games at all: the transaction begun for them is ended
        assertEquals(0, DbOpenHelper.addGamesPublic(null));
        assertFalse(DbOpenHelper.DatabaseManager.getInstance().openDatabaseRD().inTransaction());

        tapControl(R.string.challenges);
        // The challenge list shows one row per stored game.
        assertEquals(served.length, ((androidx.recyclerview.widget.RecyclerView) view(R.id.history_list)).getAdapter().getItemCount());
    }

    @Test
    public void aChallengeMessageStoresItsGameAndItsNotificationOpensIt() throws Exception {
        startApp();
        // A freshly generated 6 by 6 puzzle with six pieces is sent as JSON, and its public ID is
        // read back from that JSON.
        String json = BoardUtils.getInstance().getGameData(6, 6, false, 6).getJsonObj();
        String publicId = new Gson().fromJson(json, GamePublic.class).getPublicID();

        deliver("type", "challenge", "game", json);

        int id = DbOpenHelper.getGameFromPublicId(publicId).getId();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is posted, and its tap intent carries the public ID as the
        // isChallenge extra.
        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(publicId, tap.getStringExtra("isChallenge"));

        // Starting with the tapped intent must open the challenge page, save the stored game's row
        // id as gameId and show six pieces on the board.
        activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentlyDisplayedFragment() instanceof ChallengeFragment);
        assertEquals(id, (int) PrefUtils.loadFromPrefsInt("gameId", -1));
        assertEquals(6, boardShows().split(", ").length);

        // An id that matches no stored game makes the activity open the main page instead.
        tap.putExtra("isChallenge", "no such game");
        activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getCurrentlyDisplayedFragment() instanceof MainFragment);
    }

    @Test
    public void aChallengeKeepsItsTimeInAnyZoneAndTheNextPuzzleKeepsItsOwnRow() throws Exception {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // created is written in GMT as yyyy-MM-dd HH:mm:ss, one day ahead, and replaces the first
        // created field in the JSON.
        String tomorrow = gmt.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        String json = BoardUtils.getInstance().getGameData(6, 6, false, 6).getJsonObj();
        String laterId = new Gson().fromJson(json, GamePublic.class).getPublicID();
        // The message is delivered before the app starts, so the start finds this challenge
        // already stored.
        deliver("type", "challenge", "game", json.replaceFirst("\"created\":\"[^\"]*\"", "\"created\":\"" + tomorrow + "\""));

        startApp();
        assertTrue(DbOpenHelper.getGameFromPublicId(laterId).isPublic());
        // The future-dated challenge stays a public row and is not the game savedGame() returns.
        assertFalse(savedGame().isPublic());

        TimeZone zone = TimeZone.getDefault();
        // The next challenge is built and delivered while the default zone is three hours off GMT;
        // the finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            json = BoardUtils.getInstance().getGameData(6, 6, false, 6).getJsonObj();
            deliver("type", "challenge", "game", json);
        } finally {
            TimeZone.setDefault(zone);
        }
        String publicId = new Gson().fromJson(json, GamePublic.class).getPublicID();
        // Its stored created time must still be within 5000 ms of now, so an offset of three hours
        // would fail.
        assertEquals(System.currentTimeMillis(), DbOpenHelper.getGameFromPublicId(publicId).getCreated(), 5000);
    }

    @Test
    public void publicDelGameAndOtherMessages() throws Exception {
        startApp();
        waitFor(() -> challengeGames() == served.length);

        // delGame carries the ids as a comma-separated list of single-quoted strings; both named
        // games are removed and the rest stay.
        deliver("type", "delGame", "gameDel", "'" + served[0].getPublicID() + "', '" + served[1].getPublicID() + "'");
        assertNull(DbOpenHelper.getGameFromPublicId(served[0].getPublicID()));
        assertNull(DbOpenHelper.getGameFromPublicId(served[1].getPublicID()));
        assertEquals(served.length - 2, challengeGames());

        // A public message downloads the server's games again and brings the count back up.
        deliver("type", "public");
        waitFor(() -> challengeGames() == served.length);

        deliver("type", "unknown");
        boolean errorLogged = false;
        // An unknown type must be logged under FirebaseAnalytics with a message that starts with
        // Error and names the type.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            errorLogged |= item.msg.startsWith("Error ") && item.msg.contains("unknown");
        }
        assertTrue(errorLogged);
    }
}

/*
 * Stores chess puzzle games in one SQLite table, userGames, and exposes static helpers that
 * insert, update, query and delete rows, turning each selected row into a Game. Every helper gets
 * its handle from the nested DatabaseManager singleton, which wraps one DbOpenHelper and hands out
 * one shared database object under an open counter. Reads build a fixed column list with
 * getGameQuery and map it by position in getGameData, so both must change together. Public games
 * arrive as prebuilt SQL value tuples, are matched against stored public IDs to skip ones already
 * present, and are inserted in batches inside one transaction.
 */
package com.mitario.puzzlechess.services;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.game.GamePublic;
import com.mitario.puzzlechess.util.Logger;
import com.mitario.puzzlechess.util.Logs;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DbOpenHelper extends SQLiteOpenHelper {

    public static final String EXTRA_DATA = "extra_data";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, and onUpgrade's
     * switch throws for any old version it has no case for.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "chesspuzl.db";
    public static final String GENERATED_TABLE_NAME = "userGames";
    public static final String PLAYED_TABLE_NAME = "playedGames";
    public static final String PUBLIC_TABLE_NAME = "publicGames";
    public static final String PRIMARY_KEY = "PRIMARY KEY";
    /**
     * Expands to " INTEGER PRIMARY KEY autoincrement not null ", so SQLite gives the id column row
     * ids that are not reused after a row is deleted.
     */
    public static final String PRIMARY_KEY_AUTO_INC = " INTEGER " + PRIMARY_KEY + " autoincrement not null ";
    public static final String CREATE_TABLE_IF_NOT = "CREATE TABLE IF NOT EXISTS";
    /**
     * IF NOT EXISTS lets onUpgrade end by calling onCreate on a database that already holds the
     * table; the flag columns isPublic and isChallenge hold 't' or 'f' and default to 'f'.
     */
    private static final String GENERATED_TABLE_CREATE = CREATE_TABLE_IF_NOT + " userGames ("
            + "id "
            + PRIMARY_KEY_AUTO_INC + ", "
            + "created" + " NUMBER, "
            + "boardSize" + " NUMBER, "
            + "pieces" + " NUMBER, "
            + "points" + " NUMBER, "
            + "rate" + " NUMBER, "
            + "data TEXT,"
            + "moves TEXT,"
            + "updated" + " NUMBER, "
            + "duration" + " NUMBER, "
            + "user_points" + " NUMBER, "
            + "tries" + " NUMBER, "
            + "solutionsCount" + " NUMBER, "
            + "user_moves" + " TEXT, "
            + "selected" + " TEXT, "
            + "publicID" + " TEXT, "
            + "isPublic" + " CHAR(1) DEFAULT 'f', "
            + "isChallenge" + " CHAR(1) DEFAULT 'f', "
            + "extra_data TEXT"
            + "); ";


    /**
     * Names chesspuzl.db at version 3 with the default cursor factory; no file is opened until
     * getReadableDatabase or getWritableDatabase is called.
     */
    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.log(GENERATED_TABLE_CREATE);
        db.execSQL(GENERATED_TABLE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        long millis = System.currentTimeMillis();
        Logger.log("Upgrading database from version "
                + oldVersion + " to "
                + newVersion + ", which will update some data");

        // Version 1 falls through into the version 2 case, so it gains solutionsCount, publicID
        // and isChallenge, while version 2 gains only the last two; any other old version throws.
        switch (oldVersion) {
            case 1:
                String query = "ALTER TABLE userGames ADD COLUMN solutionsCount NUMBER;";
                Logger.log("update the table - query:" + query);
                db.execSQL(query);
            case 2:
                query = "ALTER TABLE userGames ADD COLUMN publicID TEXT;";
                Logger.log("update the table - query:" + query);
                db.execSQL(query);

                query = "ALTER TABLE userGames ADD COLUMN isChallenge  CHAR(1) DEFAULT 'f';";
                Logger.log("update the table - query:" + query);
                db.execSQL(query);
                break;
            default:
                throw new IllegalStateException(
                        "onUpgrade() with unknown oldVersion " + oldVersion);
        }

        millis =System.currentTimeMillis()-millis;
        Logger.log("dbUpdateDuration:" + millis);
        // Runs the CREATE TABLE IF NOT EXISTS statement, which leaves the existing, just-altered
        // table as it is.
        onCreate(db);
    }

    /**
     * Keys the row by game.getGameId() and writes every value from game.getContentValues().
     */
    public static int updateGame(Game game) {
        return updateGame(game.getGameId(), game.getContentValues());
    }

    /**
     * Stamps updated with the current time into the caller's ContentValues, then updates the row
     * whose id equals gameId and returns the number of rows changed, which is 0 when no such row
     * exists.
     */
    public static int updateGame(int gameId, ContentValues initialValues) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        initialValues.put("updated", System.currentTimeMillis());
        Logs.logMsg("update game: " + initialValues.toString());

        return db.update(GENERATED_TABLE_NAME,
                initialValues,
                "id = ?",
                new String[]{String.valueOf(gameId)});
    }

    /**
     * A game that already has an id is updated and keeps that id; otherwise a new row is inserted
     * with created and updated both set to the same timestamp.
     */
    public static int saveGame(Game game){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        if(game != null && game.getId() != null){
            updateGame(game);
            return game.getId();
        }
        ContentValues initialValues = game.getContentValues();

        // SQLiteDatabase.insert returns -1 when the insert fails, and the cast below passes that
        // value back to the caller.
        Long now = System.currentTimeMillis();
        initialValues.put("updated", now);
        initialValues.put("created", now);
        Logs.logMsg(initialValues.toString());
        // insert returns the new row's id, which is the id column
        return (int) db.insert(GENERATED_TABLE_NAME, null, initialValues);
    }

    /**
     * The where argument is appended right after the table name, so it must start with a space, as
     * in " where id = 5"; an empty string selects all rows. The column order here is the index
     * order getGameData reads.
     */
    private static String getGameQuery(String where){
        return
                "SELECT "
                        + "created" + ", "
                        + "updated" + ", "
                        + "boardSize" + ", "
                        + "pieces" + ", "
                        + "points" + ", "
                        + "rate" + ", "
                        + "data" + ", "
                        + "moves" + ", "
                        + "selected" + ", "
                        + "user_points" + ", "
                        + "user_moves" + ", "
                        + "id" + ", "
                        + "duration" + ", "
                        + "tries" + ", "
                        + "solutionsCount" + ", "
                        + "isPublic"+ " "
                        + "FROM " + GENERATED_TABLE_NAME
                        + where;
    }

    /**
     * Reads the current cursor row by column position, so it only fits cursors built from
     * getGameQuery. isPublic becomes true only for the stored text 't'.
     */
    private static Game getGameData(Cursor c){
        Game item = new Game();
        item.setCreated(c.getLong(0));
        item.setUpdated(c.getLong(1));
        item.setBoardSize(c.getInt(2));
        item.setPieces(c.getInt(3));
        item.setPoints(c.getInt(4));
        item.setRate(c.getInt(5));
        item.setPiecesInitFromString(c.getString(6));
        item.setMoves(c.getString(7));
        item.setPieceSelectedStr(c.getString(8));
        item.setUserPoints(c.getInt(9));
        item.setUserMoves(c.getString(10));
        item.setId(c.getInt(11));
        item.setDuration(c.getInt(12));
        item.setTries(c.getInt(13));
        item.setSolutionsCount(c.getInt(14));
        item.setPublic(c.getString(15).equals("t"));
        return item;
    }
    /**
     * Returns games without flag filters, oldest update first, optionally only those updated
     * before the given time and capped at limit.
     */
    public static ArrayList<Game> getGamesHist(Integer limit, Long updated){
        return getGames(limit, updated, null, null);
    }

    /**
     * Each non-null argument adds one condition, joined by and inside one pair of parentheses: for
     * updated = 1000, isPublic = true and isChallenge null the clause is " where (updated < 1000
     * and isPublic = 't')", and with all three null there is no where clause. Rows come back
     * oldest update first; a null, zero or negative limit returns all matches.
     */
    public static ArrayList<Game> getGames(Integer limit, Long updated, Boolean isPublic, Boolean isChallenge){
        String where = "";
        Boolean hasFilter = false;
        if(updated != null || isPublic != null || isChallenge != null) {
            hasFilter = true;
        }
        where += hasFilter ? " where (":"";

        where += updated == null ? "" : "updated" + " < " + updated;

        where += isPublic == null ? "" : (updated == null ? "" : " and ") + "isPublic" + " = " + (isPublic.equals(true) ? "'t'" : "'f'");
        where += isChallenge == null ? "" : ((updated == null && isPublic == null) ? "" : " and ") + "isChallenge" + " = " + (isChallenge.equals(true) ? "'t'" : "'f'");
        where += hasFilter ? ")":"";

        String query = getGameQuery(where)
                + " ORDER BY " + "updated" + " ASC"
                + ((limit!=null && limit > 0) ? " limit " + limit : "");

        Logs.logMsg(query);

        // The cursor is walked from its first row; an empty result leaves the list empty.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor c = db.rawQuery(query, null);
        ArrayList<Game> items = new ArrayList<>();
        if ( c.moveToFirst() ) {
            do {
                items.add(getGameData(c));
            } while(c.moveToNext());
        }
        c.close();
        return items;
    }
    /**
     * Selects games with 1 to 49 solutions and more than 5 pieces, newest update first, so passing
     * the updated value of the last game received fetches the next older page.
     */
    public static ArrayList<Game> getGamesChallenge(Integer limit, Long updated){

        String where =
                " where (" +
                        "solutionsCount < 50 " +
                        "and solutionsCount > 0 "+
                        "and pieces > 5 "+
                        ((updated == null) ? "" : ( " and " + "updated" + " < " + updated))+
                        ")";

        String query = getGameQuery(where)
                + " ORDER BY " + "updated" + " DESC"
                + ((limit!=null && limit > 0) ? " limit " + limit : "");

        Logs.logMsg(query);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor c = db.rawQuery(query, null);
        ArrayList<Game> items = new ArrayList<>();
        if ( c.moveToFirst() ) {
            do {
                items.add(getGameData(c));
            } while(c.moveToNext());
        }
        c.close();
        return items;
    }
    /**
     * Same as the three-argument form with the newest update first.
     */
    public static ArrayList<Game> getGamesPlayed(Integer limit, Long updated){
        return getGamesPlayed(limit, updated, "DESC");
    }

    /**
     * Counts rows with user_points above 0 that are not marked public ('t'); an empty cursor
     * leaves the count at 0.
     */
    public static int getGamesPlayedCount(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        String query = " SELECT  count(*) from " + GENERATED_TABLE_NAME + " where " + "user_points" + " > 0 and " + "isPublic" + " != 't' ";
        Logs.logMsg(query);
        Cursor cursor = db.rawQuery(query, null);
        int dataCount = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dataCount = cursor.getInt(0);
            }
            cursor.close();
        }
        return dataCount;
    }

    /**
     * Selects rows that have user_points above 0 or are not marked public, optionally only those
     * updated before the given time. order is pasted into the ORDER BY clause as is, so it must be
     * ASC or DESC.
     */
    public static ArrayList<Game> getGamesPlayed(Integer limit, Long updated, String order){

        String query = getGameQuery(" where ("
                        + "(" + "user_points" + " > 0 or " + "isPublic" + " != 't' )"
                        + (updated == null ? "" : ( " and " + "updated" + " < " + updated))
                        + ")")
                + " ORDER BY " + "updated" + " " + order + (limit!=null && limit > 0 ? " limit " + limit : "");

        Logs.logMsg(query);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor c = db.rawQuery(query, null);
        ArrayList<Game> items = new ArrayList<>();
        if ( c.moveToFirst() ) {
            do {
                items.add(getGameData(c));
            } while(c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * Sums user_points only over rows whose moves and user_moves strings have equal length. An
     * aggregate query returns one row even when no rows match, so moveToFirst succeeds in that
     * case too.
     */
    public static int getUserTotalPoints(){
        String query = "Select Sum(user_points) From " + GENERATED_TABLE_NAME + " where length(moves) = length(user_moves)";
        Logs.logMsg(query);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor c = db.rawQuery(query, null);
        int total = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return total;
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    public static Game getGame(long id){
        String query = getGameQuery(" where id = " + id);

        Logs.logMsg(query);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor c = db.rawQuery(query, null);
        Game game = c.moveToFirst() ? getGameData(c) : null;
        c.close();
        return game;
    }

    /**
     * Reference-counted singleton around one DbOpenHelper: each open call increments the counter
     * and closeDatabase decrements it, so every open needs one matching close before the shared
     * database is actually closed.
     */
    public static class DatabaseManager {

        private AtomicInteger mOpenCounter = new AtomicInteger();

        private static DatabaseManager instance;
        /**
         * Static and kept once created, so a replacement instance reuses the same helper.
         */
        private static DbOpenHelper mDatabaseHelper;
        private SQLiteDatabase mDatabase;

        /**
         * Creates the singleton with a helper built from the given activity; later calls here or
         * to getInstance keep the existing instance.
         */
        public static synchronized void initializeInstance(Activity activity) {
            if (instance == null) {
                instance = new DatabaseManager();
                mDatabaseHelper = (mDatabaseHelper==null)?new DbOpenHelper(activity):mDatabaseHelper;
            }
        }

        /**
         * Goes through getInstance, which creates the instance if needed, and opens a readable
         * handle that adds one to the open counter before the check.
         */
        public static Boolean isInitialized() {
            getInstance().openDatabaseRD();
            return instance != null;
        }

        /**
         * On first use creates the singleton from the application context and logs a warning, so
         * helpers work even without initializeInstance.
         */
        public static synchronized DatabaseManager getInstance() {
            if (instance == null) {
                instance = new DatabaseManager();
                mDatabaseHelper = (mDatabaseHelper==null)?new DbOpenHelper(MainApplication.getAppContext()):mDatabaseHelper;
                Logger.log("Again, the DB is not initialized, call initializeInstance(..) method first.");
            }
            return instance;
        }

        /**
         * Only the open that raises the counter from zero asks the helper for a database; later
         * calls from either open method return that same object until it is closed.
         */
        public synchronized SQLiteDatabase openDatabaseRD() {
            if (mOpenCounter.incrementAndGet() == 1) {
                mDatabase = mDatabaseHelper.getReadableDatabase();
            }
            return mDatabase;
        }
        public synchronized SQLiteDatabase openDatabaseWR() {
            if (mOpenCounter.incrementAndGet() == 1) {
                mDatabase = mDatabaseHelper.getWritableDatabase();
            }
            return mDatabase;
        }

        /**
         * Closes the shared database only when this call brings the counter back to zero.
         */
        public synchronized void closeDatabase() {
            if (mOpenCounter.decrementAndGet() == 0) {
                mDatabase.close();
            }
        }

    }

    /**
     * where is appended raw after the table name, so a non-null value must start with a space and
     * the where keyword; null sums the whole table. The result stays 0 when the cursor has no row.
     */
    private static Integer getUserPoints(String tableName, String where){
        String query = "SELECT SUM(user_points) FROM " + tableName + (where==null ? "" : where);
        Logger.log(query);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor c = db.rawQuery(query,null);
        Integer points = 0;
        if(c.moveToFirst()){
            Logger.log("gameId:"+
                    c.getInt(
                            0));
            points = c.getInt(0);
        }
        c.close();
        return points;
    }

    /**
     * Lists the non-null, non-empty publicID values of rows marked public; addGamesPublic uses
     * this list to skip games already stored.
     */
    public static ArrayList<String> getPublicIds() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        String query = "SELECT publicID FROM userGames where " + "isPublic" + " = 't'";
        Logger.log(query);
        ArrayList<String> items = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        Logs.logMsg("selected " + cursor.getCount() + " rows.");
        if (cursor.moveToFirst()) {
            do {
                String publicID = cursor.getString(cursor.getColumnIndex("publicID"));
                if(publicID!=null && publicID.length() > 0) {
                    items.add(publicID);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Logs.logMsg("added " + items.size() + " ids.");
        return items;
    }

    /**
     * Must run inside a transaction the caller has begun. data must be one or more parenthesized
     * value tuples joined by commas, with values in the column order listed in the INSERT.
     */
    public static void saveToDbGameFromServer(SQLiteDatabase db,String data) {
        try {
            String query = "INSERT INTO userGames (created, updated, publicID, boardSize, pieces, points, data, moves, rate, solutionsCount, isPublic, extra_data) VALUES " + data+";";
            Cursor cursor = db.rawQuery(query, null);
            // Calling getCount makes the cursor step its statement, so this log line is what
            // carries out the insert.
            Logs.logMsg("Inserted " + (cursor == null ? "null" : ("" + cursor.getCount())) + " games.");
            if (cursor != null) cursor.close();
            // Marks the caller's transaction successful so its endTransaction commits the rows;
            // changes() then reports how many rows the last insert added.
            db.setTransactionSuccessful();
            cursor = db.rawQuery("SELECT changes() AS af_cnt", null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                Logs.logMsg("Inserted " + cursor.getLong(cursor.getColumnIndex("af_cnt")) + " rows.");
            }
            if (cursor != null) cursor.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reads stored public IDs before opening a writable handle and starting one transaction for
     * all batches. Games that are null, have no publicID, or whose ID is already stored are
     * skipped; the ID list is not extended while queuing, so two games in one array with the same
     * new ID are both queued. Returns the number queued, not a count confirmed by the database.
     */
    public static int addGamesPublic(GamePublic[] games) {
        ArrayList<String> publicIds = getPublicIds();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();
        db.beginTransaction();
        int added = 0;
        // A null array ends the transaction without marking it successful and adds nothing.
        if(games == null){
            db.endTransaction();
            return 0;
        }
        String values = "";
        boolean firstGame = true;
        for(int i=0; i<games.length; i++) {
            GamePublic gameFromServer = games[i];
            if(gameFromServer == null || gameFromServer.getPublicID() == null || publicIds.contains(gameFromServer.getPublicID())){
                continue;
            }

            values += (firstGame ? "" : ", ") + gameFromServer.getStringForDb();

            added++;
            firstGame = false;
            // games are inserted in batches of up to 90 rows
            if(i%90<=88 && i <= (games.length-2)){
                continue;
            }
            // Reached when i % 90 is 89 or i is the last index: for 200 games with none skipped,
            // batches of 90, 90 and 20 are written at i = 89, 179 and 199.
            saveToDbGameFromServer(db, values);
            values = "";
            firstGame = true;
        }
        // Writes what remains when the last games in the array were skipped and the loop ended
        // without a flush.
        if(values.length() > 0) {
            saveToDbGameFromServer(db, values);
        }
        // Commits only if a batch insert marked the transaction successful; otherwise the inserted
        // rows are rolled back.
        db.endTransaction();
        Logs.logMsg("added " + added + " public games.");
        return added;
    }

    /**
     * ids is a comma-separated list whose entries may be wrapped in single or double quotes; each
     * parsed ID is bound as its own parameter, so "'a1', b2" deletes with publicID in (?, ?) and
     * the arguments a1 and b2. An empty list returns without deleting.
     */
    public static void delGamePublic(String ids) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseWR();

        ArrayList<String> idList = splitPublicIds(ids);
        if (idList.isEmpty()) {
            return;
        }
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < idList.size(); i++) {
            placeholders.append(i == 0 ? "?" : ", ?");
        }
        String where = "publicID" + " in (" + placeholders + ")";
        Logs.logMsg("del query: DELETE FROM userGames WHERE " + where + " " + idList);
        db.delete(GENERATED_TABLE_NAME, where, idList.toArray(new String[idList.size()]));
    }

    /**
     * Splits on commas, trims each part, removes one pair of matching outer quotes and turns
     * doubled quotes inside into single ones, so 'it''s' gives it's. Parts that end up empty are
     * dropped, a part that is one lone quote character is kept as is, and a null ids throws.
     */
    private static ArrayList<String> splitPublicIds(String ids) {
        ArrayList<String> result = new ArrayList<>();
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.length() >= 2 && ((id.startsWith("'") && id.endsWith("'"))
                    || (id.startsWith("\"") && id.endsWith("\"")))) {
                char quote = id.charAt(0);
                id = id.substring(1, id.length() - 1)
                        .replace("" + quote + quote, "" + quote);
            }
            if (id.length() > 0) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Binds publicId as a query argument and returns the first matching game or null; a null
     * publicId becomes the text "null" through String.valueOf.
     */
    public static Game getGameFromPublicId(String publicId) {
        String query = getGameQuery(" where " + "publicID" + " = ?");

        Logs.logMsg(query);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabaseRD();
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(publicId)});
        Game game = c.moveToFirst() ? getGameData(c) : null;
        c.close();
        return game;
    }


}

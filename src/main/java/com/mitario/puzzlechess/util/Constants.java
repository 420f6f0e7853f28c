/*
 * Holds app-wide constants: string keys, fixed durations in milliseconds and a few integers that
 * several classes read. In the shown code, PREFMAIN_FILE names the SharedPreferences file that
 * PrefUtils opens, and INSTALL_TIME_KEY and DEFAULTLIMBA_KEY are preference keys. The duration
 * values drive the month/day breakdown in getTimeFromMilsec. NOTIF, IS_CHALLENGE and SHOW serve as
 * analytics labels and as intent extra keys for notifications. Changing a key's text means values
 * already saved under the old text are no longer found.
 */
package com.mitario.puzzlechess.util;

public class Constants {
    public static final String MY_APPS = "https://play.google.com/store/apps/dev?id=1234567890123456789";

    public static final String HINT_FEATURE = "HINT_FEATURE";

    /**
     * Name of the one SharedPreferences file that every PrefUtils method opens in private mode;
     * renaming it leaves all earlier saved values in the old file, unread.
     */
    public final static String PREFMAIN_FILE = "PREFERENCE_FILES";
    public  final static String MY_APP_CONV_NAME = "com.mitario.converter_free";
    public static final String MY_APP_LT_NAME = "com.mitario.chess_puzzle";
    public static final String MY_APP_FIN_NAME = "com.mitario.financial_calc_free";

    public final static String MARKET_OPEN_APP = "market://details?id=";

    public final static String BOARD_SIZE ="boardSize";
    public final static String PUBLIC_ID ="publicID";
    public final static String GAME ="GAME";
    public final static String DATA ="data";
    public final static String MESSAGES ="messages";
    public final static String PIECES_ON_THE_BOARD ="PIECES_ON_THE_BOARD";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L suffixes make the product long, which matters for
     * the multiples below.
     */
    public static final long DAY_MS = 24L*60L*60L*1000L;
    /**
     * A month is taken as exactly 30 days: 2,592,000,000 ms, larger than Integer.MAX_VALUE
     * (2,147,483,647), so it only fits because DAY_MS is long. getTimeFromMilsec prints this unit
     * with the letter L.
     */
    public static final long MONTH_MS =DAY_MS*30L;
    public static final long WEEK_MS =DAY_MS*7L;
    /**
     * Counts minutes, not milliseconds: 24 × 60 = 1440.
     */
    public static final long DAY_MIN = 24L*60L;
    /**
     * 365 days with no leap day: 31,536,000,000 ms.
     */
    public static final long YEAR_MS = DAY_MS*365L;
    public final static String LAST_ADS ="LAST_ADS";

    public final static String INV ="Inv";
    public final static String ADS_DISMISS_MS ="ADS_DISMISS_MS";
    public static final String APP_CREATE_TIME = "APP_CREATE_TIME";



    public final static String ADS_ACL ="AdsAcl";
    public final static String ADS_GGL ="Rclm";
    /**
     * Used as the analytics event category when a notification is posted.
     */
    public final static String NOTIF ="NOTIF";
    /**
     * Key of the intent extra that carries the notification's message id into MainActivity; also
     * sent as the analytics item id for that event.
     */
    public final static String IS_CHALLENGE ="isChallenge";
    public final static String IS_PUBLIC ="isPublic";
    public final static String ADS_CHECK ="AdsCheck";
    public final static String ADS_FEATURE ="ADS_FEATURE";
    public final static String ADS_TIMER ="Adstimer";
    public final static String UNDO_FEATURE ="UNDO_FEATURE";
    public final static String USER_MOVES ="user_moves";
    public final static String SOLUTIONS_COUNT ="solutionsCount";
    public final static String USER_POINTS ="user_points";
    public final static String POINTS ="points";
    public final static String TRIES ="tries";
    public final static String MOVES ="moves";

    public final static String PIECES ="pieces";
    public final static String SHOW_SQUARE ="SHOW_SQUARE";
    /**
     * Key of a boolean intent extra set to true on the default notification intent, and the suffix
     * of that event's analytics item name.
     */
    public final static String SHOW ="Show";
    public final static String DURATION ="duration";
    public final static String RATE ="rate";





    public final static String COUNTRY_USER ="COUNTRY_USER";
    public final static String PURCHASE ="PURCHASE";
    public final static String REWARDS ="REWARDS";
    public static final String MY_APP_PROMO ="MY_APP_PROMO";
    public static final String MY_APP_DURATION = "MY_APP_DURATION";
    public static final String MY_APP_DISMISS = "MY_APP_DISMISS";
    public static final String MY_APP_ID = "MY_APP_ID";
    public static final String MY_APP_END_TIME = "MY_APP_END_TIME";

    public static final String APP_START_TIME = "app_start_time";
    public static final String IS_KNIGHT = "IS_KNIGHT";
    public static final int DIALOG_STATS_BUY = 42237575;

    /**
     * Preference key read by setLanguage; the stored locale text is cut to its first two
     * characters to form the language, and when absent the system locale is used.
     */
    public static final String DEFAULTLIMBA_KEY = "defaultLimba";
    public static final String LIMBA_KEY = "LimbaK";

    public static  final String ID ="id";
    public  static  final String GAME_ID ="gameId";
    public static final String ENDED ="ENDED";
    public static final String UPDATED ="updated";
    public static final String CREATED ="created";
    public static final String SELECTED ="selected";

    public static final String PLAY_ID ="playId";
    public static final String UPDATE_PURCHASE ="UPDATE_PURCHASE";
    public static final String BUY = "Buy";
    public static final String BUY_STARTED = "BUY_STARTED";
    public static final String OWNED = "OWNED";
    public static final String BOUGHT = "BOUGHT";
    public static final String NEW = "NEW";
    public static final int PLAYED_GAMES_INIT_LIMIT = 10;
    public static final String LIMBA = "LimbaSel";
    public static final String INTRST = "Intrst";
    public static final String HELP = "Help";
    public static final int LIST_SIZE = 25;


    public static final String BACK = "Back";
    public static final String SELECT = "Select";
    public static final String CANCEL = "Cancel";
    public static final String CLICK = "Click";
    public static final String ERROR = "Error";
    public static final String MENU = "Menu";
    public static final String ADS_LOAD = "AdsLoad";
    public static final String ADS_CLICK = "AdsClick";

    public static final String INSTALL_TIME = "INSTALL_TIME";
    /**
     * Preference key for the install timestamp in epoch ms; the getTimeFromInstall methods read it
     * with the current time as default, which yields "0m" when it was never stored.
     */
    public static final String INSTALL_TIME_KEY = "INSTALL_TIME_KEY";
    public static final String FULL_SCREEN = "FULL_SCREEN";
    public static final String EXTRA_DATA = "extra_data";
    public static final String PRIMA = "MIIBIjAN";
}

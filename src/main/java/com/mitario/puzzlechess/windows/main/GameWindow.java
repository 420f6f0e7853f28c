/*
 * Runs the puzzle screen: a board where each accepted move leaves fewer pieces, and the game ends
 * once fewer than two pieces remain. configureForPageState must run first. It binds the views,
 * restores the saved game from the database by the id kept in preferences (or builds a new one),
 * and wires the board callbacks into the Game model, the message log, the top summary and the
 * timer. currentGame, countTimer and the cached gamesCount are shared by every handler. The game
 * row is rewritten on pause, at game end, on undo and on each star rating. Undo, hint, square
 * highlighting and new game are gated by a free period, purchases or reward counters in
 * preferences, which a rewarded ad refills. Background tasks search for solutions and hints and
 * write results back to the same Game.
 */
package com.mitario.puzzlechess.windows.main;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.MyFragment;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.custom.BoardView;
import com.mitario.puzzlechess.custom.CountTimer;
import com.mitario.puzzlechess.custom.CustomWindow;
import com.mitario.puzzlechess.custom.GameControlsView;
import com.mitario.puzzlechess.custom.GameTopSummaryView;
import com.mitario.puzzlechess.custom.OnSolutionsUpdate;
import com.mitario.puzzlechess.custom.PieceView;
import com.mitario.puzzlechess.game.Coordinate;
import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.game.Move;
import com.mitario.puzzlechess.game.pieces.Piece;
import com.mitario.puzzlechess.services.DbOpenHelper;
import com.mitario.puzzlechess.util.AdsUtil;
import com.mitario.puzzlechess.util.BoardUtils;
import com.mitario.puzzlechess.util.BuyUtil;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.PrefUtils;
import com.mitario.puzzlechess.util.TextUtil;

import java.util.ArrayList;

/**
 * One screen object keeps the game, the views and the ad for as long as the page is shown. Most
 * methods dereference fields that only configureForPageState assigns.
 */
public class GameWindow extends CustomWindow {

    /**
     * Fixed to the GAME page and read only as a label in the analytics events sent by this class.
     */
    private Enum backPageName = MyFragment.Window.GAME;
    private GameTopSummaryView topSummaryView;
    private PieceView pieceView;
    private Game currentGame;
    /**
     * Id of the game restored from preferences. A value of -1 or less means no saved game, which
     * makes configureForPageState take the fresh-game branch.
     */
    private Integer gameId;
    private Integer boardSize;
    private Integer piecesOnTheBoard;
    /**
     * Sum of points stored in the database, loaded in configureForPageState and after each new
     * game or retry. The top bar shows it plus the current game's points, e.g. 40 stored and 3
     * earned now shows 43.
     */
    private int totalPointsVal = -1;
    /**
     * Cache of the played-games count used by the feature gates. -1 means not loaded yet, and
     * playedGamesCount refills it from the database on its next call.
     */
    private int gamesCount = -1;
    /**
     * Chooses the knight variant passed to BoardUtils when a game is generated. Restored games
     * take it from the stored Game.
     */
    private boolean isKnight;

    /**
     * Counts elapsed play time. getTimePassed is stored through setDuration, and the restart paths
     * multiply it by 1000 before setStartDuration, so the two sides use seconds and milliseconds.
     */
    private CountTimer countTimer;
    private BoardView boardView;
    private GameControlsView controlsView;
    private TextView difficultyLevelTV;
    private TextView pointsEndTV;
    private TextView durationEndTV;
    private TextView backBtn;
    private TextView newGameSummary;
    private TextView retrySummary;
    private View endGameSummaryContainer;
    private View dialogContainer;

    /**
     * Holds a loaded ad until it is shown and dismissed. Null means no ad is ready, and any path
     * that needs one calls loadRewardAd instead.
     */
    private RewardedAd rewardedAd;

    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;

    /**
     * Passes the fullscreen layout and the launcher icon to CustomWindow. Every view and the game
     * state are set up later, in configureForPageState.
     */
    public GameWindow(MyFragment fragment, Enum pageName) {
        super(fragment, R.layout.activity_fullscreen, R.drawable.ic_launcher);
    }

    /**
     * Writes the elapsed time and the whole game row before leaving the page, then returns false
     * in every case.
     */
    @Override
    public boolean currentPageGoBack() {
        currentGame.setDuration(countTimer.getTimePassed());
        DbOpenHelper.updateGame(currentGame);

        return false;
    }

    /**
     * Saves progress so a later configureForPageState can resume it. The duration and row go to
     * the database, and the game id goes to the "gameId" preference read at setup. The message log
     * text is stored as well so onResume can show it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (currentGame != null) {
            currentGame.setDuration(countTimer.getTimePassed());
            Logs.logMsg("OnPause-Game from DB:" + currentGame);
            Logs.logMsg("Game saved. Rows affected:" + DbOpenHelper.updateGame(currentGame));
            // This id is what makes the next setup take the restore branch instead of generating a
            // new game.
            PrefUtils.saveToPrefsInt("gameId", currentGame.getGameId());
        }
        if (controlsView != null) {
            PrefUtils.saveToPrefs("messages", controlsView.getMessages());
        }
    }

    /**
     * Restores the message log saved in onPause. It also clears the games-count cache, because
     * games may have finished elsewhere while the page was paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        String messages = PrefUtils.loadFromPrefs("messages", "");
        if (controlsView != null)
            controlsView.setMessage(messages);
        gamesCount = -1;
    }

    /**
     * Shows a loaded rewarded ad. When the user earns the reward, the listener credits the feature
     * the user asked for: a dialog stores that feature name under "REWARDSREWARDS" before calling
     * here, and the reward item's type is only the fallback. If no ad is ready, the miss is logged
     * and a load starts, so the user must tap again after it arrives.
     */
    private void showRewardAds() {
        if (rewardedAd != null) {
            rewardedAd.show(fragment.getActivityOnScreen(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Stores the time of the last earned reward.
                    PrefUtils.saveToPrefsLong("AdsLoadIntrst", System.currentTimeMillis());
                    if (MainApplication.isDebug()) {
                        Toast.makeText(fragment.getActivityOnScreen(), "onRewarded! currency: " + rewardItem.getType() +
                                "  amount: " + rewardItem.getAmount(), Toast.LENGTH_SHORT).show();
                        Logs.logMsg("onRewarded! currency: " + rewardItem.getType() +
                                "  amount: " + rewardItem.getAmount());
                    }
                    // The dialog's saved choice wins over the ad's own reward type. For example, a
                    // hint dialog stores HINT_FEATURE, so the hint counter is filled even when the
                    // ad reports another type.
                    String type = PrefUtils.loadFromPrefs("REWARDSREWARDS", rewardItem.getType());
                    Logs.pushClickedEvents("RWRD", "MAIN", "REWARD", "rwd_" + type + "_" + rewardItem.getType() + "_" + rewardItem.getAmount());
                    if ("HINT_FEATURE".equals(type)) {
                        // The counter is set to the reward amount, not added to. With 2 hints left
                        // and an amount of 5, the counter becomes 5.
                        PrefUtils.saveToPrefsInt("REWARDSHINT_FEATURE", rewardItem.getAmount());
                        String itemName = getString(R.string.hint);
                        String messageTxt = String.format(getString(R.string.reward_msg_receive), rewardItem.getAmount(), itemName);
                        Toast.makeText(fragment.getActivityOnScreen(), messageTxt, Toast.LENGTH_SHORT).show();
                        Logs.logMsg(messageTxt + "HINT_FEATURE=" + PrefUtils.loadFromPrefsInt("REWARDSHINT_FEATURE", 0));
                    } else if ("UNDO_FEATURE".equals(type)) {
                        PrefUtils.saveToPrefsInt("REWARDSUNDO_FEATURE", rewardItem.getAmount());
                        String itemName = getString(R.string.undo);
                        String messageTxt = String.format(getString(R.string.reward_msg_receive), rewardItem.getAmount(), itemName);
                        Toast.makeText(fragment.getActivityOnScreen(), messageTxt, Toast.LENGTH_SHORT).show();
                        Logs.logMsg(messageTxt + "UNDO_FEATURE=" + PrefUtils.loadFromPrefsInt("REWARDSUNDO_FEATURE", 0));
                    } else if ("NEW".equals(type)) {
                        PrefUtils.saveToPrefsInt("REWARDSNEW", rewardItem.getAmount());
                        String itemName = getString(R.string.new_game);
                        String messageTxt = String.format(getString(R.string.reward_msg_receive), rewardItem.getAmount(), itemName);
                        Toast.makeText(fragment.getActivityOnScreen(), messageTxt, Toast.LENGTH_SHORT).show();
                        Logs.logMsg(messageTxt + "NEW=" + PrefUtils.loadFromPrefsInt("REWARDSNEW", 0));
                    } else if ("SHOW_SQUARE".equals(type)) {
                        PrefUtils.saveToPrefsInt("REWARDSSHOW_SQUARE", rewardItem.getAmount());
                        String itemName = getString(R.string.location);
                        String messageTxt = String.format(getString(R.string.reward_msg_receive), rewardItem.getAmount(), itemName);
                        Toast.makeText(fragment.getActivityOnScreen(), messageTxt, Toast.LENGTH_SHORT).show();
                        Logs.logMsg(messageTxt + "SHOW_SQUARE=" + PrefUtils.loadFromPrefsInt("REWARDSSHOW_SQUARE", 0));
                    }
                }
            });
            Logs.logMsg("!!!!!!!!!!!! REWARD VIDEO FAV is LOADED ****");
        } else {
            // Logs that no ad was ready and starts a load. Nothing is shown on this tap.
            Logs.pushClickedEvents("REWARD_FAV", "FEATURE", "NOT_LOADED_", "_NOT_LOAD");
            loadRewardAd();
        }
    }

    /**
     * Starts at most one load per call, and only while no ad is held. On success the ad is stored
     * together with a callback that clears it on dismissal, so the next call can fetch a new one.
     * A shown rewarded ad cannot be shown again.
     */
    private void loadRewardAd() {
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Built before the load starts so onAdLoaded can attach it to whichever ad arrives.
            final FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Code to be invoked when the ad showed full screen content.
                            Logs.logMsg("onAdShowedFullScreenContent. Send Analytics");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Code to be invoked when the ad dismissed full screen content.
                            Logs.logMsg("onAdDismissedFullScreenContent. Send Analytics");
                            // Dropping the used ad lets loadRewardAd request a new one. Without it
                            // the null check would block every later load.
                            rewardedAd = null;
                            PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                        }
                    };

            // The second argument is the ad unit id, taken from string resources.
            RewardedAd.load(fragment.getActivityOnScreen(), fragment.getString(R.string.ad_rwd_any),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            Logs.logMsg("reward loaded favReward");
                            // From this point showRewardAds and the dialogs see a ready ad.
                            rewardedAd = ad;
                            rewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                        }

                        // A failed load is only logged and reported, and rewardedAd stays null.
                        // The next showRewardAds or dialog tap tries again.
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Handle the error.
                            Logs.logE("Error loading rewards STATS GRAPH." + adError.getMessage());
                            Logs.pushClickedEvents("REWARDS", "Error", "NOT_LOADED_ANY", "NOT_LOAD_E:" + adError.getCode() + adError.getMessage());
                            super.onAdFailedToLoad(adError);
                        }
                    });
        }
    }

    /**
     * Builds the page. It finds every view, then either restores the saved game or gathers
     * settings for a new one, then attaches board, summary and star listeners. It creates the
     * timer, then starts a new game or resumes the restored one, and finally fills the top bar and
     * icons. The timer must exist before startNewGame runs, and currentGame is non-null by the
     * end.
     */
    @Override
    public void configureForPageState(final ViewGroup fs_container, final LayoutInflater inflater, Resources res) {
        final MyFragment fragment = this.fragment;

        topSummaryView = (GameTopSummaryView) fs_container.findViewById(R.id.top_summary);
        // Opens the help page after 500 ms when the install time is less than 15 s old. For
        // example, installed 10 s ago gives 10 s < 15 s, so help is shown. A missing install time
        // reads as 0 and never qualifies.
        long timeDiff = PrefUtils.loadFromPrefsLong("INSTALL_TIME", 0L);
        if (timeDiff > (System.currentTimeMillis() - 15000)) {
            topSummaryView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.putState("Intrst", true);
                    fragment.configurePage(MyFragment.Window.HELP, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
                }
            }, 500);
        }
        // Resets the "AdsLoad" flag to false each time the page is built.
        PrefUtils.saveToPrefsBoolean("AdsLoad", false);
        gameId = PrefUtils.loadFromPrefsInt("gameId", -1);
        // A pending "tries" state makes a restored game count one more attempt. The state is
        // consumed at once so later setups do not count it again.
        boolean tries = fragment.getStateAsBoolean("tries", false);
        controlsView = (GameControlsView) fs_container.findViewById(R.id.controls_game);
        controlsView.setOnItemClickListener(getListenerControls());
        endGameSummaryContainer = fs_container.findViewById(R.id.end_game_summary);
        dialogContainer = fs_container.findViewById(R.id.topContent);
        newGameSummary = (TextView) fs_container.findViewById(R.id.new_game_summary);
        retrySummary = (TextView) fs_container.findViewById(R.id.retry_summary);
        backBtn = (TextView) fs_container.findViewById(R.id.cancel);

        difficultyLevelTV = (TextView) fs_container.findViewById(R.id.difficulty_level);
        pointsEndTV = (TextView) fs_container.findViewById(R.id.points_end);
        durationEndTV = (TextView) fs_container.findViewById(R.id.time_end);
        starOne = (ImageView) fs_container.findViewById(R.id.img_very_easy);
        starTwo = (ImageView) fs_container.findViewById(R.id.img_easy);
        starThree = (ImageView) fs_container.findViewById(R.id.img_medium);
        starFour = (ImageView) fs_container.findViewById(R.id.img_hard);
        starFive = (ImageView) fs_container.findViewById(R.id.img_very_hard);

        boardView = (BoardView) fs_container.findViewById(R.id.board);
        pieceView = (PieceView) fs_container.findViewById(R.id.piece_to_move);

        // The fresh-game branch runs when a level was just chosen ("selected") or no valid id is
        // saved. Values from the fragment state win over preferences, and the defaults are a 4x4
        // board with 4 pieces. currentGame stays null here, so startNewGame builds the game
        // further down.
        if (PrefUtils.loadFromPrefsBoolean("selected", false) ||
                (gameId == null || gameId <= 0)) {
            boardSize = fragment.getStateAsInteger("boardSize", PrefUtils.loadFromPrefsInt("boardSize", 4));
            piecesOnTheBoard = fragment.getStateAsInteger("PIECES_ON_THE_BOARD", PrefUtils.loadFromPrefsInt("PIECES_ON_THE_BOARD", 4));
            // With no knight state given, the default depends on the clock. The millisecond part
            // 0..499 gives true and 500..999 gives false.
            isKnight = fragment.getStateAsBoolean("IS_KNIGHT", (System.currentTimeMillis() % 1000) < 500);
        } else {
            // Restore branch: the board size, piece count and variant come from the stored game,
            // not from preferences.
            currentGame = DbOpenHelper.getGame(gameId);
            boardSize = currentGame.getBoardSize();
            piecesOnTheBoard = currentGame.getPiecesCounter();
            isKnight = currentGame.isKnight();
            Logs.logMsg("FromDB-Game from DB:" + currentGame);
            // Replays the stored user moves onto the board so the restored position matches where
            // the player stopped.
            if (currentGame.getUserMoves() != null &&
                    currentGame.getUserMoves().size() > 0) {
                currentGame.doUserMoves();
            }
            // The tries counter rises before selectStars, which writes the whole game row,
            // including the new tries value, to the database.
            if (tries) {
                fragment.putState("tries", false);
                currentGame.addTries();
                selectStars(currentGame.getRate());
            }
        }
        // Cleared so the next setup restores the saved game unless a new level is chosen again.
        PrefUtils.saveToPrefsBoolean("selected", false);

        // Caps apply to both branches. For example, 11 pieces become 9 and a board size of 10
        // becomes 8.
        if (piecesOnTheBoard > 9)
            piecesOnTheBoard = 9;
        if (boardSize > 8)
            boardSize = 8;

        // Loaded once here. Move handling adds the current game's points to it instead of querying
        // the database again.
        totalPointsVal = DbOpenHelper.getUserTotalPoints();

        // Starts with an empty boardSize x boardSize grid. The real pieces are set after the game
        // is started or restored.
        boardView.setPieceSelView(pieceView);
        boardView.setEnvironment(boardSize, new Piece[boardSize][boardSize], true);
        // Board callbacks turn touches into Game calls. An accepted move is answered with true,
        // and a rejected one with false plus a redraw from the model.
        boardView.setOnChangeListener(new BoardView.OnChangeListener() {
            @Override
            public boolean onPieceMove(Coordinate fromPosition, Coordinate toPosition) {
                // addUserMove decides legality and changes the board. Everything in this branch
                // runs only for an accepted move.
                if (currentGame.addUserMove(fromPosition, toPosition)) {
                    // Fewer than two pieces left ends the game. The timer is cancelled before its
                    // time is read, and setEndSummary runs before updateGame so a raised best
                    // score is saved in the same write.
                    if (BoardUtils.getPiecesLeftCount(currentGame.getBoard()) < 2) {
                        String message = String.format(getString(R.string.points_end_game), currentGame.getUserPoints(), currentGame.getPoints());
                        controlsView.addMessage(message);
                        controlsView.addMessage(getString(R.string.great_game_end_title));

                        countTimer.cancel();
                        currentGame.setDuration(countTimer.getTimePassed());
                        setEndSummary();
                        DbOpenHelper.updateGame(currentGame);
                        selectStars(currentGame.getRate());

                        endGameSummaryContainer.setVisibility(View.VISIBLE);
                        Logs.pushClickedEvents("GAME", fromPosition.toDisplay() + "-" + toPosition.toDisplay(), "end",
                                currentGame.getBoardInfo());
                    } else {
                        // Not the last move: logs the move and, when highlighting is on, uses one
                        // square reward if any remain.
                        String message = currentGame.getUserLastMoveDisplay();
                        controlsView.addMessage(message);
                        // Each accepted, non-final move made with highlighting on takes one from
                        // the SHOW_SQUARE reward counter while it is above zero. For example, 3
                        // becomes 2.
                        if (isLocationOn(null)) {
                            Integer SHOW_SQUARE_count = PrefUtils.loadFromPrefsInt("REWARDSSHOW_SQUARE", 0);
                            if (SHOW_SQUARE_count > 0) {
                                PrefUtils.saveToPrefsInt("REWARDSSHOW_SQUARE", SHOW_SQUARE_count - 1);
                                if (MainApplication.isDebug())
                                    Toast.makeText(fragment.getActivityOnScreen(), "location rewards left:" + (SHOW_SQUARE_count - 1), Toast.LENGTH_SHORT).show();
                            }
                        }
                        Logs.pushClickedEvents("moves", "G:" + currentGame.getId(), currentGame.getUserLastMove().toString(), currentGame.getBoardInfo());
                    }

                    // Redraws from the model, not from the dragged piece. The highlighting flag is
                    // read again after the counter may have dropped to zero.
                    boardView.setEnvironment(currentGame.getBoardSize(), currentGame.getBoard(), isLocationOn(null));
                    // The top total is the stored total plus this game's points. Passing null for
                    // the timer leaves the running clock as it is.
                    setTopData(null, currentGame, totalPointsVal + currentGame.getUserPoints());
                    controlsView.setShowLocationIcon(isLocationOn(null));
                    return true;
                } else {
                    // A rejected move is reported and the board redrawn, which puts the dragged
                    // piece back where the model says it is.
                    String message = String.format(getString(R.string.not_valid_move_str), fromPosition.toDisplay(), toPosition.toDisplay());
                    controlsView.addMessage(message);
                    boardView.setEnvironment(currentGame.getBoardSize(), currentGame.getBoard(), isLocationOn(null));
                    Logs.pushClickedEvents("GAME", fromPosition.toDisplay() + "-" + toPosition.toDisplay(), "MOVE",
                            currentGame.getBoardInfo());
                    // Counts rejected moves across games in "movesid". The value read before the
                    // increment must exceed 5 and an ad must be loaded. From 0, the seventh
                    // rejected move reads 6 and opens the hint offer, then the counter resets to
                    // 0. Without an ad it keeps counting.
                    Integer moveId = PrefUtils.loadFromPrefsInt("movesid", 0);
                    PrefUtils.saveToPrefsInt("movesid", moveId + 1);
                    if (moveId > 5 && rewardedAd != null) {
                        showDialogHint("");
                        PrefUtils.saveToPrefsInt("movesid", 0);
                    }
                    return false;
                }
            }

            // Reports a selection or deselection and keeps the Game's selected piece in step. The
            // piece is stored only when it can be moved, and null otherwise. An empty square gives
            // a message that depends on whether a piece is already selected.
            @Override
            public void onPieceTouched(Piece piece, boolean canBeMoved) {
                String message;
                if (piece != null) {
                    if (Boolean.TRUE.equals(canBeMoved)) {
                        message = String.format(getString(R.string.you_selected), piece.toDisplay(String.format(getString(R.string.piece_val), piece.getValue())));
                    } else {
                        message = String.format(getString(R.string.you_deselected), piece.toDisplay());
                    }
                } else {
                    // Nothing is selected, so the touch hit an empty square. Otherwise the
                    // selected piece cannot reach this square.
                    if (currentGame.getPieceSelected() == null) {
                        message = "Nothing in this square.";
                    } else {
                        message = "You can not move " + currentGame.getPieceSelected().toDisplay() + " to this square";
                    }
                }
                Logs.logMsg("isSel:" + canBeMoved + " piece:" + (piece == null ? " null" : piece.toDisplay()));
                controlsView.addMessage(message);
                // The model's selection is what setup later restores into boardView.setSelection.
                currentGame.setPieceSelected(Boolean.TRUE.equals(canBeMoved) ? piece : null);
                Logs.pushClickedEvents("selected", piece == null ? "null" : piece.toDisplay(),
                        Boolean.TRUE.equals(canBeMoved) ? "SEL" : "notSel", currentGame.getBoardInfo());
            }

            // Lets the board write text into the same message log as the game.
            @Override
            public void onMessage(String text, boolean inUIThread) {
                controlsView.addMessage(text);
            }
        });
        // A tap on this container only logs an event.
        dialogContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.logMsg("click on dialog window.");
                sendEvent(currentGame, backPageName);
            }
        });
        // Starting a new game from the end summary does not check the new-game reward counter,
        // unlike the control bar's new-game button.
        newGameSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "onNewSummary");
                endGameSummaryContainer.setVisibility(View.GONE);
                sendEvent(currentGame, backPageName);
                startNewGame();
            }
        });
        // Retry from the summary: hides the overlay, then replays the same layout through
        // retryGame.
        retrySummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "onRetrySummary");
                endGameSummaryContainer.setVisibility(View.GONE);
                sendEvent(currentGame, backPageName);
                retryGame();
            }
        });
        // In debug builds only, a long press copies the game's JSON to the clipboard, wrapped in a
        // newline and a trailing comma, and shows it in a toast.
        if (MainApplication.isDebug()) {
            newGameSummary.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    String jsonObj = currentGame.getJsonObj();
                    ClipData clip = ClipData.newPlainText(jsonObj, "\n" + jsonObj + ",");
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(fragment.getActivity(), jsonObj, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
        // Closing the summary only hides the overlay. The game stays ended and the board stays on
        // screen.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "onBackSummary");
                endGameSummaryContainer.setVisibility(View.GONE);
                sendEvent(currentGame, backPageName);
            }
        });
        // A tap on the gray area around the summary acts like the back button: interstitial, hide,
        // log.
        endGameSummaryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "onGraySummary");
                endGameSummaryContainer.setVisibility(View.GONE);
                sendEvent(currentGame, backPageName);
            }
        });
        // Stars map to ratings 0..4, so the first star sets 0 and the fifth sets 4. selectStars
        // saves each choice to the database at once.
        starOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStars(0);
            }
        });
        starTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStars(1);
            }
        });
        starThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStars(2);
            }
        });
        starFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStars(3);
            }
        });
        starFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStars(4);
            }
        });

        // The timer runs for at most one hour and ticks every 1000 ms. It resumes
        // from the saved duration, in milliseconds, or from 0 when no game is loaded yet. It must
        // exist before startNewGame() below, which calls setStartDuration and start on it.
        countTimer = new CountTimer(TextUtil.HOUR_MS, 1000, currentGame != null ? currentGame.getDurationMs() : 0L, new CountTimer.OnTimeChangeListener() {
            // Each tick pushes the formatted time to the top bar.
            @Override
            public void onTimeChanged(String val, long time) {
                topSummaryView.setTimer(val);
            }
        });

        // A new game is generated only when the fresh-game branch left currentGame null. A
        // restored game is resumed instead.
        if (currentGame == null) {
            startNewGame();
        } else {
            // An ended game shows its summary and keeps the timer stopped, so its stored duration
            // is not extended.
            if (currentGame.isEnded()) {
                setEndSummary();
                endGameSummaryContainer.setVisibility(View.VISIBLE);
            } else {
                countTimer.start();
            }
            // Restores the selected square and the board before any touch can arrive.
            boardView.setSelection(currentGame.getPieceSelected() == null ? null : currentGame.getPieceSelected().getPosition());
            boardView.setEnvironment(currentGame.getBoardSize(), currentGame.getBoard(), isLocationOn(null));
            // Fewer than two known solutions means the search has not finished for this game, so
            // it runs again in the background.
            if (currentGame.getSolutionsCount() < 2)
                getBestSolution(currentGame);
        }
        // currentGame is set on both paths by now. The stored duration times 1000 gives
        // milliseconds, the unit formatMinSec gets from getDurationMs elsewhere.
        setTopData(currentGame.getDuration() * 1000L, currentGame, totalPointsVal);
        controlsView.setShowLocationIcon(isLocationOn(null));
        controlsView.setUndoIcon(isUndoOn());
        controlsView.setShowHintIcon(isHintOn());
        // Preloads an ad so the reward buttons in the feature dialogs usually find one ready.
        loadRewardAd();
        fragment.closePop();
    }

    /**
     * Reports the end of a game view under the given page name, or "GAME" when it is null.
     */
    private void sendEvent(Game game, Enum pageName) {
        Logs.pushClickedEvents("GAME", pageName == null ? "GAME" : pageName.name(), "ENDED", game.getBoardInfo());
    }

    /**
     * Fills the top bar from the game. A null timer or total leaves that field unchanged. While
     * the solution count is 0, the "calculating" text is shown until the background search
     * publishes a count.
     */
    private void setTopData(Long timer, Game game, Integer totalPoints) {

        topSummaryView.setTries("" + game.getTries());
        topSummaryView.setMaxPoints(String.valueOf(game.getPoints()));
        topSummaryView.setCurrentPoints(String.valueOf(game.getUserPoints()));
        topSummaryView.setSolutions(game.getSolutionsCount() > 0 ? String.valueOf(game.getSolutionsCount()) : getString(R.string.calculating));
        if (totalPoints != null)
            topSummaryView.setTotalPoints(String.valueOf(totalPoints));
        if (timer != null)
            topSummaryView.setTimer(TextUtil.formatMinSec(timer));
    }

    private void setEndSummary() {
        // When the player beats the best known score, the best score is raised to match. For
        // example, 12 user points against a stored best of 10 shows 12 of 12, not 12 of 10.
        if (currentGame.getUserPoints() > currentGame.getPoints()) {
            currentGame.setPoints(currentGame.getUserPoints());
            topSummaryView.setSolutions(String.valueOf(currentGame.getSolutionsCount()));
        }
        // The duration is formatted from milliseconds, and the summary stars are then refreshed
        // from the stored rating.
        String pointsDisp = String.format(getString(R.string.points_end_game), currentGame.getUserPoints(), currentGame.getPoints());
        String durationDisp = String.format(getString(R.string.time_end), TextUtil.formatMinSec(currentGame.getDurationMs()));
        pointsEndTV.setText(pointsDisp);
        durationEndTV.setText(durationDisp);

        selectStars(currentGame.getRate());
    }

    /**
     * The time is read before the timer is cancelled, then the whole row is written.
     */
    private void stopTimerAndSaveGameInDb() {
        currentGame.setDuration(countTimer.getTimePassed());
        countTimer.cancel();
        //saving score in db
        DbOpenHelper.updateGame(currentGame);
    }

    /**
     * Restarts the same layout. Moves and points are cleared, but the clock keeps running from the
     * time already spent. If no game exists, one is generated with a second parameter of |pieces -
     * size| + 1. For example, 4 pieces on a 6 board give 3.
     */
    private void retryGame() {
        String levelString;
        if (currentGame == null)
            currentGame = BoardUtils.getInstance().getGameData(piecesOnTheBoard, Math.abs(piecesOnTheBoard - boardSize) + 1, isKnight, boardSize);

        // Captured before stopTimerAndSaveGameInDb cancels the timer. Multiplied by 1000 further
        // down, so 95 s resumes at 95000 ms.
        int beginTimerWith = countTimer.getTimePassed();
        levelString = getString(R.string.retry).toUpperCase() + ": " + getString(R.string.retry_game);
        controlsView.addMessage(levelString);
        // Clearing the user data before the save means the database row no longer holds the old
        // moves.
        currentGame.resetUserGameData();
        boardView.setSelection(null);
        boardView.setEnvironment(currentGame.getBoardSize(), currentGame.getBoard(), isLocationOn(null));

        // Stops and saves, then reloads the stored total so the top bar reflects the reset game.
        stopTimerAndSaveGameInDb();
        int total = DbOpenHelper.getUserTotalPoints();
        totalPointsVal = total;
        setTopData(null, currentGame, total);

        countTimer.setStartDuration(beginTimerWith * 1000);
        countTimer.start();
        selectStars(currentGame.getRate());
        controlsView.setShowLocationIcon(isLocationOn(null));
        Logs.pushClickedEvents("GAME", backPageName.name(), "RETRY", currentGame.getBoardInfo());
    }

    /**
     * Builds and saves the next game, growing the difficulty with the id of the previous game.
     * After the new row is saved, the solution search starts, the totals reload and the timer
     * restarts from 0. This needs countTimer and all views set, so it is only called once
     * configureForPageState has created them.
     */
    private void startNewGame() {
        String levelString;
        // A finished game changes the played count, so the gate cache is cleared.
        gamesCount = -1;
        levelString = getString(R.string.new_game).toUpperCase();
        controlsView.setMessage(levelString);

        // Uses the previous game's id, or 1 when there is none, to pick the growth steps below.
        int gameIdInt = currentGame != null && currentGame.getId() != null ? currentGame.getGameId() : 1;
        // Fills a missing size value from the previous game when that game has one.
        if (piecesOnTheBoard == null)
            piecesOnTheBoard = currentGame == null || currentGame.getPiecesCounter() == null ? piecesOnTheBoard : currentGame.getPiecesCounter();
        if (boardSize == null)
            boardSize = currentGame == null || currentGame.getBoardSize() == null ? boardSize : currentGame.getBoardSize();
        // An id ending in 9 adds one piece. For example, id 19 gives 19 % 10 = 9 > 8, so 4 pieces
        // become 5.
        if (gameIdInt % 10 > 8)
            piecesOnTheBoard = piecesOnTheBoard + 1;
        // Only ids where id % 30 is 29 grow the board. For example, id 29 adds both a piece and a
        // row and column.
        if (gameIdInt % 30 > 28)
            boardSize = boardSize + 1;
        // Capped again after the increments, so 9 pieces and an 8x8 board are the upper limits.
        if (piecesOnTheBoard > 9)
            piecesOnTheBoard = 9;
        if (boardSize > 8)
            boardSize = 8;

        // Saved so that the next fresh-game setup starts from these grown values.
        PrefUtils.saveToPrefsInt("boardSize", boardSize);
        PrefUtils.saveToPrefsInt("PIECES_ON_THE_BOARD", piecesOnTheBoard);
        // Knight when the page state asks for it, or when id % 5 is 4. For example, id 14 gives 4
        // > 3, so a knight game is made.
        isKnight = fragment.getStateAsBoolean("IS_KNIGHT", false) || (gameIdInt % 5) > 3;
        // Here the piece count is passed for both the count and the second parameter, unlike the
        // fallback in retryGame.
        currentGame = BoardUtils.getInstance().getGameData(piecesOnTheBoard, piecesOnTheBoard, isKnight, boardSize);
        Logs.logMsg("Chess", "data:" + currentGame.getPiecesInitStr());
        currentGame.resetUserGameData();
        boardView.setSelection(null);
        boardView.setEnvironment(currentGame.getBoardSize(), currentGame.getBoard(), isLocationOn(null));
        //saving game in db
        int id = DbOpenHelper.saveGame(currentGame);
        // The database row id becomes the game's id and is saved to preferences so a restart
        // resumes this game.
        currentGame.setId(id);
        PrefUtils.saveToPrefsInt("gameId", id);

        // Starts the background search for solutions and the best score of the new layout.
        if (currentGame.getSolutionsCount() < 2)
            getBestSolution(currentGame);
        int total = DbOpenHelper.getUserTotalPoints();
        totalPointsVal = total;
        setTopData(null, currentGame, total);
        // A new game always starts its clock from zero.
        countTimer.setStartDuration(0);
        countTimer.start();
        selectStars(currentGame.getRate());
        controlsView.setShowLocationIcon(isLocationOn(null));
        controlsView.setUndoIcon(isUndoOn());
        controlsView.setShowHintIcon(isHintOn());
        Logs.pushClickedEvents("GAME", backPageName.name(), "NEW", total + currentGame.getBoardInfo());
    }

    /**
     * The first star is always lit. level n lights stars 1..n+1, so level 2 lights three stars.
     * Every call stores the rating and writes the whole game row, including calls that only redraw
     * a saved rating.
     */
    private void selectStars(int level) {
        starOne.setBackgroundResource(R.drawable.ic_favorite_selected);
        starTwo.setBackgroundResource(level >= 1 ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);
        starThree.setBackgroundResource(level >= 2 ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);
        starFour.setBackgroundResource(level >= 3 ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);
        starFive.setBackgroundResource(level >= 4 ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_not_selected);
        difficultyLevelTV.setText(TextUtil.getGameLevel(level));

        currentGame.setRate(level);
        DbOpenHelper.updateGame(currentGame);
        Logs.pushClickedEvents("STARS", backPageName.name(), "" + (level + 1), currentGame.getBoardInfo());
    }

    /**
     * Runs the best-path search for the starting layout of the current game on a background
     * thread. Each update is kept only while the game id it started with still matches the current
     * game. Matching updates raise the best points, store the better move list and save progress.
     * A mismatch cancels the task, so results for an abandoned game never reach the new one.
     */
    private void getBestSolution(final Game gameToCheck) {
        new AsyncTask<String, Integer, String>() {
            // Runs on the UI thread. values[0] is the solution count, and values[1] is a new best
            // score or -1 when the score did not rise.
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // A count of 0 or less is shown and stored as 1.
                if (values != null && values.length > 1) {
                    Logs.logMsg("betsSol - val1:" + values[0] + " | val2:" + values[1]);
                    if (topSummaryView != null) {
                        topSummaryView.setSolutions("" + (values[0] > 0 ? values[0] : 1));
                        if (values[1] > 0)
                            topSummaryView.setMaxPoints("" + values[1]);
                    }
                    currentGame.setSolutionsCount(values[0] > 0 ? values[0] : 1);
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                // The id is read once, so a later game change shows up as a mismatch in the
                // callback.
                final int gameId = gameToCheck.getId();
                try {
                    // The board is rebuilt from the initial pieces with no move applied, so the
                    // search always scores the whole puzzle, not the current position.
                    BoardUtils.getInstance().getBestPath(
                            BoardUtils.getItemsAfterMove(boardSize, null, currentGame.getPiecesInit()),
                            new OnSolutionsUpdate() {
                                @Override
                                public void onSolutionCountUpdated(ArrayList<Move> moves, int solutions, int bestPoints) {
                                    if (gameId == currentGame.getGameId()) {
                                        //saving game in db
                                        if (moves != null && moves.size() > 0) {
                                            // Publishes the new best score only when it beats the
                                            // stored one. Otherwise it sends -1, which the
                                            // progress handler ignores.
                                            publishProgress(solutions, currentGame.getPoints() < bestPoints ? bestPoints : -1);
                                            if (currentGame.getPoints() < bestPoints) {
                                                currentGame.setPoints(bestPoints);
                                                currentGame.setMoves(moves);
                                            }
                                            // Runs on the worker thread and updates only three
                                            // columns of the row matched by gameId.
                                            saveProgress(gameId, moves, solutions, bestPoints);
                                        }
                                    } else {
                                        // The player moved on to another game, so the search
                                        // stops. A cancelled AsyncTask skips onPostExecute.
                                        cancel(true);
                                    }
                                }
                            });
                } catch (Exception e) {
                    // A failure is only printed. The task still returns the id, so onPostExecute
                    // refreshes from whatever was stored.
                    e.printStackTrace();
                }
                return "" + gameId;
            }

            @Override
            protected void onPostExecute(String s) {
                // The final refresh applies only if the finished search belongs to the game still
                // on screen.
                if (s.equals("" + currentGame.getGameId())) {
                    if (topSummaryView != null) {
                        topSummaryView.setMaxPoints("" + currentGame.getPoints());
                        topSummaryView.setSolutions("" + currentGame.getSolutionsCount());
                    }
                }
            }
        }.execute();
    }

    /**
     * Partial update of the search results: best points, the move list serialized by BoardUtils,
     * and the solution count. Other columns are left unchanged.
     */
    private void saveProgress(int gameId, ArrayList<Move> moves, int solutions, int bestPoints) {
        final ContentValues cv = new ContentValues();
        cv.put("points", bestPoints);
        cv.put("moves", BoardUtils.getMoves(moves, false));
        cv.put("solutionsCount", solutions);
        DbOpenHelper.updateGame(gameId, cv);
    }

    /**
     * Square highlighting is on when it is requested and access is granted. A null click reads the
     * saved toggle, which defaults to true, while true or false forces the request. Access needs
     * one of: fewer than 10 played games, 0 points in this game, a purchase, or a reward left. For
     * example, 12 games, 3 points, no purchase and 0 rewards give false.
     */
    private boolean isLocationOn(Boolean click) {
        return (click == null ? (PrefUtils.loadFromPrefsBoolean("SHOW_SQUARE", true)) : Boolean.TRUE.equals(click))
                &&
                (playedGamesCount() < 10 || currentGame.getUserPoints() < 1
                        || BuyUtil.getLocationIsOn() ||
                        PrefUtils.loadFromPrefsInt("REWARDSSHOW_SQUARE", 0) > 0);
    }

    /**
     * Same rule as isLocationOn, for the new-game feature, using the "NEW" toggle, the unlimited
     * purchase and the REWARDSNEW counter.
     */
    private boolean isNewOn(Boolean click) {
        return (click == null ? PrefUtils.loadFromPrefsBoolean("NEW", true) : Boolean.TRUE.equals(click))
                &&
                (playedGamesCount() < 10 || currentGame.getUserPoints() < 1
                        || BuyUtil.isNewUnlimited() ||
                        PrefUtils.loadFromPrefsInt("REWARDSNEW", 0) > 0);
    }

    // cached until gamesCount is reset to -1
    private long playedGamesCount() {
        // The assignment inside the expression fills the cache on first use. A database count of 0
        // is cached too, because only -1 means not loaded.
        return gamesCount >= 0 ? gamesCount : (gamesCount = DbOpenHelper.getGamesPlayedCount());
    }

    /**
     * Undo is allowed during the first 10 games, after a purchase, with rewards left, or once per
     * game. The per-game flag key includes the game id and defaults to true, so each new game gets
     * one free undo until onUndoMove clears it.
     */
    private boolean isUndoOn() {
        return
                playedGamesCount() < 10 ||
                        BuyUtil.getUndoIsOn() ||
                        PrefUtils.loadFromPrefsBoolean("UNDO_FEATURE" + currentGame.getId(), true)
                        ||
                        PrefUtils.loadFromPrefsInt("REWARDSUNDO_FEATURE", 0) > 0;
    }

    /**
     * Same rule for hints. The per-game free hint flag is cleared when a hint text is actually
     * published.
     */
    private boolean isHintOn() {
        return
                playedGamesCount() < 10 ||
                        BuyUtil.isMagicUnlimited() ||
                        PrefUtils.loadFromPrefsBoolean("HINT_FEATURE" + currentGame.getId(), true)
                        ||
                        PrefUtils.loadFromPrefsInt("REWARDSHINT_FEATURE", 0) > 0;
    }

    /**
     * Offers the hint feature for purchase or for a rewarded ad. An empty msg uses the standard
     * text with the feature name and the count 5. An ad load is started first so the reward button
     * is more likely to find one ready.
     */
    private void showDialogHint(String msg) {
        loadRewardAd();

        // The Material alert theme is used only from API 21 up. Older devices get the default
        // dialog style.
        String alertMsg = TextUtils.isEmpty(msg) ? String.format(getString(R.string.features_buy_rwd_msg), getString(R.string.hint).toUpperCase(), 5) : msg;

        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new AlertDialog.Builder(fragment.getActivityOnScreen(), android.R.style.Theme_Material_Dialog_Alert) :
                new AlertDialog.Builder(fragment.getActivityOnScreen()))
                .setTitle(fragment.getString(R.string.premium_feature))
                .setMessage(alertMsg)
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    // Hands the hint purchase to BuyUtil. Access is checked again the next time
                    // isHintOn runs.
                    public void onClick(DialogInterface dialog, int which) {
                        Logs.pushClickedEvents("HINT_FEATURE", "Buy_HINT", "gameID:"+ String.valueOf(gameId), "HINT:" +BuyUtil.isMagicUnlimited());
                        BuyUtil.buyHint((MainApplication) fragment.getActivityOnScreen().getApplication());
                    }
                })
                .setNegativeButton(R.string.reward, new DialogInterface.OnClickListener() {
                    // Storing "HINT_FEATURE" before the ad is shown is what makes showRewardAds
                    // credit hints. Without an ad, the tap only starts a load.
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.saveToPrefs("REWARDSREWARDS", "HINT_FEATURE");
                        Logs.pushClickedEvents("HINT_FEATURE", "REWARDS_HINT", "gameID:"+ String.valueOf(gameId), "HINT:" +BuyUtil.isMagicUnlimited());
                        if (rewardedAd != null)
                            showRewardAds();
                        else {
                            loadRewardAd();
                            Logs.logMsg("Loading review ANY Hint");
                        }
                    }

                })
                .setNeutralButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            // Cancel logs the choice and closes the dialog without changing any
                            // counter.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logs.pushClickedEvents("HINT_FEATURE", "Cancel_HINT", "gameID:"+ String.valueOf(gameId), "HINT:" +BuyUtil.isMagicUnlimited());
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_info).show();
    }

    /**
     * Same offer as showDialogHint, for new games. The reward button stores "NEW" so the reward
     * fills REWARDSNEW.
     */
    private void showDialogNewAds(String msg) {
        loadRewardAd();

        String alertMsg = TextUtils.isEmpty(msg) ? String.format(getString(R.string.features_buy_rwd_msg), getString(R.string.new_game).toUpperCase(), 5) : msg;

        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new AlertDialog.Builder(fragment.getActivityOnScreen(), android.R.style.Theme_Material_Dialog_Alert) :
                new AlertDialog.Builder(fragment.getActivityOnScreen()))
                .setTitle(fragment.getString(R.string.premium_feature))
                .setMessage(alertMsg)
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logs.pushClickedEvents("NEW", "Buy_NEW", "gameID:"+ String.valueOf(gameId), "NEW:" +BuyUtil.isNewUnlimited());
                        BuyUtil.buyNewGame((MainApplication) fragment.getActivityOnScreen().getApplication());
                    }
                })
                .setNegativeButton(R.string.reward, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets which counter the next earned reward fills, before the ad can be
                        // shown.
                        PrefUtils.saveToPrefs("REWARDSREWARDS", "NEW");
                        Logs.pushClickedEvents("NEW", "REWARDS_NEW", "gameID:"+ String.valueOf(gameId), "NEW:" +BuyUtil.isNewUnlimited());
                        if (rewardedAd != null)
                            showRewardAds();
                        else {
                            loadRewardAd();
                            Logs.logMsg("Loading review ANY New");
                        }
                    }

                })
                .setNeutralButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logs.pushClickedEvents("NEW", "Cancel_NEW", "gameID:"+ String.valueOf(gameId),  "NEW:" +BuyUtil.isNewUnlimited());
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_info).show();
    }

    /**
     * Handlers for the control bar. Each feature handler checks its gate, uses up rewards where it
     * applies, and opens the buy-or-reward dialog on the second denied tap.
     */
    private GameControlsView.OnFeatureClickedListener getListenerControls() {
        return new GameControlsView.OnFeatureClickedListener() {

            // Starts a new game only with the unlimited purchase or a positive REWARDSNEW counter,
            // and otherwise offers the feature. The old game is saved before it is replaced.
            @Override
            public void onNewGame() {
                if (BuyUtil.isNewUnlimited() || PrefUtils.loadFromPrefsInt("REWARDSNEW", 0) > 0) {
                    AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "onNewGame");
                    stopTimerAndSaveGameInDb();
                    startNewGame();

                    // Without the purchase, each new game uses one reward. For example, 3 left
                    // become 2.
                    if (!BuyUtil.isNewUnlimited()) {
                        Integer EXIT_count = PrefUtils.loadFromPrefsInt("REWARDSNEW", 5);
                        PrefUtils.saveToPrefsInt("REWARDSNEW", EXIT_count - 1);
                    }
                } else {
                    showDialogNewAds("");
                }
            }

            // Debug builds only: copies the game's JSON to the clipboard, as the summary long
            // press does.
            @Override
            public void onNewGameLongClick() {
                if (MainApplication.isDebug()) {
                    ClipboardManager clipboard = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    String jsonObj = currentGame.getJsonObj();
                    ClipData clip = ClipData.newPlainText(jsonObj, "\n" + jsonObj + ",");
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(fragment.getActivity(), jsonObj, Toast.LENGTH_SHORT).show();
                }
            }

            // The interstitial is shown on every tap, whether or not a retry happens. With no user
            // moves, only a message is added.
            @Override
            public void onRetryGame() {
                String levelString;
                AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "onRetryGame");
                // The number of moves made so far decides between a retry and the "already at the
                // start" message.
                int size = currentGame.getUserMoves().size();
                if (size > 0) {
                    retryGame();
                } else {
                    levelString = getString(R.string.retry).toUpperCase() + ": " + getString(R.string.beginning_game);
                    controlsView.addMessage(levelString);
                }
                controlsView.setShowLocationIcon(isLocationOn(null));
                Logs.pushClickedEvents("Click", "RETRY" + BuyUtil.isMagicUnlimited(), "" + size, "gs:" + currentGame.getBoardInfo());
            }

            // Undoes one move when isUndoOn allows it. A successful undo uses a reward if any
            // remain, saves time and state, and clears the free undo of this game, so the icon can
            // switch off right after.
            @Override
            public void onUndoMove() {
                // The icon is refreshed before acting, so it matches the gate even when the tap is
                // denied.
                boolean isOn = isUndoOn();
                controlsView.setUndoIcon(isOn);
                if (isOn) {
                    // undoMove returns the taken-back move, or null when there is nothing left to
                    // undo, which ends the handler early.
                    Move move = currentGame.undoMove();
                    if (move == null) {
                        String message = getString(R.string.undo).toUpperCase() + ": " + getString(R.string.no_more_moves_msg);
                        controlsView.addMessage(message);
                        return;
                    } else {
                        String message = getString(R.string.undo).toUpperCase() + ": " + String.format(getString(R.string.put_back), move.getFrom().toDisplay(), move.getTo().toDisplay());
                        controlsView.addMessage(message);
                        Logs.logMsg("user moves after UNDO: from:" + move.getFrom() + "  move.getTo()" + move.getTo());
                        boardView.setEnvironment(currentGame.getBoardSize(), currentGame.getBoard(), isLocationOn(null));

                        // Takes one reward only while the counter is positive, so it never goes
                        // below zero here.
                        Integer undo_count = PrefUtils.loadFromPrefsInt("REWARDSUNDO_FEATURE", 0);
                        if (undo_count > 0) {
                            Logs.logMsg("remove one undo" + (undo_count - 1));
                            PrefUtils.saveToPrefsInt("REWARDSUNDO_FEATURE", undo_count - 1);
                        }
                        // The row is saved with the current time and the board after the undo.
                        currentGame.setDuration(countTimer.getTimePassed());
                        DbOpenHelper.updateGame(currentGame);
                        setTopData(null, currentGame, totalPointsVal);
                        controlsView.setShowLocationIcon(isLocationOn(null));
                        // Uses up this game's free undo. isUndoOn is then asked again for the new
                        // icon state.
                        PrefUtils.saveToPrefsBoolean("UNDO_FEATURE" + currentGame.getId(), false);
                        controlsView.setUndoIcon(isUndoOn());
                    }
                } else {
                    // Denied tap: the first one writes the offer text to the log. A second tap,
                    // while that text is still in the log, opens the buy-or-reward dialog.
                    String message = String.format(getString(R.string.features_buy_rwd_msg), getString(R.string.undo).toUpperCase(), 5);
                    // The log contents serve as the marker that the user has already seen the
                    // offer once.
                    if (controlsView.getMessages().contains(message)) {
                        loadRewardAd();

                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                new AlertDialog.Builder(fragment.getActivityOnScreen(), android.R.style.Theme_Material_Dialog_Alert) :
                                new AlertDialog.Builder(fragment.getActivityOnScreen()))
                                .setTitle(fragment.getString(R.string.premium_feature))
                                .setMessage(message)
                                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logs.pushClickedEvents("UNDO_FEATURE", "BUY_UNDO", "gameID:"+ String.valueOf(gameId),  "location:" + BuyUtil.getUndoIsOn());
                                        BuyUtil.buyUndo((MainApplication) fragment.getActivityOnScreen().getApplication());
                                    }
                                })
                                .setNegativeButton(R.string.reward, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        PrefUtils.saveToPrefs("REWARDSREWARDS", "UNDO_FEATURE");
                                        Logs.pushClickedEvents("UNDO_FEATURE", "REWARDS_UNDO", "gameID:"+ String.valueOf(gameId),  "location:" + BuyUtil.getUndoIsOn());
                                        if (rewardedAd != null)
                                            showRewardAds();
                                        else {
                                            loadRewardAd();
                                            Logs.logMsg("Loading review ANY Undo");
                                        }
                                    }

                                })
                                .setNeutralButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Logs.pushClickedEvents("UNDO_FEATURE", "Cancel_UNDO", "gameID:"+ String.valueOf(gameId),  "location:" + BuyUtil.getUndoIsOn());
                                                dialog.dismiss();
                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_info).show();
                    } else {
                        controlsView.addMessage(message);
                    }
                }
                Logs.pushClickedEvents("Click", "UNDO", "" + isOn, "Ftr_is_" + (BuyUtil.getUndoIsOn()));
            }

            // Finds a hint in the background when isHintOn allows it. A reward is used as soon as
            // the task starts, and the free hint of this game is cleared only when a text is
            // published. A denied tap follows the same two-step offer pattern as undo.
            @Override
            public void onHint() {
                // The icon is refreshed from the gate before the task starts or the offer appears.
                boolean isOn = isHintOn();
                controlsView.setShowHintIcon(isOn);
                if (isOn) {
                    // Publishing the hint moves the text to the UI thread, where the log and the
                    // free hint flag are updated.
                    AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
                        // Counts search callbacks, so the fallback fires after as many updates as
                        // there are pieces left.
                        int count = 0;

                        @Override
                        protected void onProgressUpdate(String... values) {
                            super.onProgressUpdate(values);
                            controlsView.addMessage(values[0]);
                            // The free per-game hint is marked used only when a hint text is
                            // actually published, before the icon is refreshed from it.
                            PrefUtils.saveToPrefsBoolean("HINT_FEATURE" + currentGame.getId(), false);
                            controlsView.setShowHintIcon(isHintOn());
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            // Each update either publishes the first move of the found line and
                            // cancels, or, once count equals the pieces left, falls back to the
                            // first stored best move. For example, with 3 pieces left and no line
                            // found, the third callback gives the fallback.
                            currentGame.getNextMoveHint(new OnSolutionsUpdate() {
                                @Override
                                public void onSolutionCountUpdated(ArrayList<Move> moves, int solutions, int bestPoints) {
                                    String levelString = getString(R.string.hint).toUpperCase();
                                    count++;
                                    // More than one piece left and a non-empty line means a real
                                    // next move can be suggested.
                                    if (BoardUtils.getPiecesLeftCount(currentGame.getBoard()) > 1 && moves.size() > 0) {

                                        levelString += ": " + moves.get(0).toDisplay();
                                        publishProgress(levelString);

                                        cancel(true);
                                    } else if (count == BoardUtils.getPiecesLeftCount(currentGame.getBoard())) {
                                        // If the stored best moves are missing or empty, the
                                        // exception is printed and no hint text is published.
                                        try {
                                            levelString += ": " + String.format(getString(R.string.hint_no_move), currentGame.getMoves().get(0).toDisplay());
                                            publishProgress(levelString);

                                            cancel(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            return "";
                        }

                        @Override
                        protected void onPostExecute(String s) {
                        }
                    };
                    asyncTask.execute();
                    // The reward is used as soon as the task starts, before any hint text is
                    // found.
                    Integer hint_count = PrefUtils.loadFromPrefsInt("REWARDSHINT_FEATURE", 0);
                    if (hint_count > 0) {
                        PrefUtils.saveToPrefsInt("REWARDSHINT_FEATURE", hint_count - 1);
                    }
                } else {
                    // Same two-step offer as undo: the first denied tap logs the text and the
                    // second opens showDialogHint with it.
                    String message = String.format(getString(R.string.features_buy_rwd_msg), getString(R.string.hint).toUpperCase(), 5);
                    if (controlsView.getMessages().contains(message)) {
                        showDialogHint(message);
                    } else
                        controlsView.addMessage(message);
                }
                Logs.pushClickedEvents("Click", "HINT" , "" + isOn, "Ftr_is_" + (BuyUtil.isMagicUnlimited()));
            }

            // Navigation handlers open other pages sliding in from the bottom, and the game stays
            // in memory.
            @Override
            public void onHistory() {
                fragment.configurePage(MyFragment.Window.HISTORY, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            }

            @Override
            public void onChallenge() {
                fragment.configurePage(MyFragment.Window.CHALLENGE_GAMES, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            }

            // Logs the purchased features and the board info before opening settings.
            @Override
            public void onSettings() {
                Logs.pushClickedEvents("Click", MyFragment.Window.SETTINGS.name(), "inv:" + BuyUtil.logAllFeatures(), "gs:" + currentGame.getBoardInfo());
                fragment.configurePage(MyFragment.Window.SETTINGS, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            }

            @Override
            public void onHelp() {
                fragment.configurePage(MyFragment.Window.HELP, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            }

            @Override
            public void onLevel() {
                fragment.configurePage(MyFragment.Window.LEVELS, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
            }

            // Toggles square highlighting. The board and the icon are set to the flipped value
            // first. The saved toggle changes, and a message is shown, only when
            // isLocationOn(true) grants access. Otherwise the offer text is logged, and a repeated
            // tap opens the dialog.
            @Override
            public void onShowLocation() {
                // The current saved toggle, defaulting to true, is the value that gets inverted.
                boolean isOn = PrefUtils.loadFromPrefsBoolean("SHOW_SQUARE", true);
                // Access is checked as if turning the feature on, whatever the current state is.
                boolean isOnClicked = isLocationOn(true);
                boardView.setFeatureMove(!isOn);
                controlsView.setShowLocationIcon(!isOn);
                // With access, the message names the new state: a currently enabled toggle reports
                // "disabled".
                if (isOnClicked) {
                    String stringId = getString(R.string.location).toUpperCase() + " " + getString(isOn ? R.string.disabled : R.string.enabled);
                    controlsView.addMessage(stringId);
                    PrefUtils.saveToPrefsBoolean("SHOW_SQUARE", !isOn);
                } else {
                    // Offer text for square highlighting. Its presence in the log decides between
                    // logging it and opening the dialog.
                    String message = String.format(getString(R.string.features_buy_rwd_msg), getString(R.string.location).toUpperCase(), 5);
                    // A second denied tap while the offer is still in the log opens the dialog.
                    // Its reward button stores "SHOW_SQUARE" so the earned reward fills that
                    // counter.
                    if (controlsView.getMessages().contains(message)) {
                        loadRewardAd();
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                new AlertDialog.Builder(fragment.getActivityOnScreen(), android.R.style.Theme_Material_Dialog_Alert) :
                                new AlertDialog.Builder(fragment.getActivityOnScreen()))
                                .setTitle(fragment.getString(R.string.premium_feature))
                                .setMessage(message)
                                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logs.pushClickedEvents("SHOW_SQUARE", "Buy_LOC", "gameID:"+ String.valueOf(gameId), "LOC:" +BuyUtil.getLocationIsOn());
                                        BuyUtil.buyLocation((MainApplication) fragment.getActivityOnScreen().getApplication());
                                    }
                                })
                                .setNegativeButton(R.string.reward, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        PrefUtils.saveToPrefs("REWARDSREWARDS", "SHOW_SQUARE");
                                        Logs.pushClickedEvents("SHOW_SQUARE", "REWARDS_LOC", "gameID:"+ String.valueOf(gameId), "LOC:" +BuyUtil.getLocationIsOn());
                                        if (rewardedAd != null)
                                            showRewardAds();
                                        else {
                                            loadRewardAd();
                                            Logs.logMsg("Loading review ANY Square");
                                        }
                                    }

                                })
                                .setNeutralButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Logs.pushClickedEvents("SHOW_SQUARE", "Cancel_LOC", "gameID:"+ String.valueOf(gameId), "LOC:" +BuyUtil.getLocationIsOn());
                                                dialog.dismiss();
                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_info).show();
                    } else
                        controlsView.addMessage(message);
                }
                Logs.pushClickedEvents("Click", "LCTN", "" + isOnClicked, "Ftr_is_" + BuyUtil.getLocationIsOn());
            }
        };
    }
}

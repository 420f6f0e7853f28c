/*
 * Base fragment that shows one page at a time, chosen by a value of the subclass's STATE enum,
 * inside one shared screen layout. configurePage drives each switch: it saves the outgoing page's
 * view hierarchy under a key built from the state's ordinal, records the new state and fires
 * stateChanging, has replaceView inflate the new layout, then runs the subclass hooks and
 * refreshes the action bar. replaceView alternates between two containers, swapping which id
 * counts as active whenever it animates, and sets up the ad banner once the new page is in place.
 * onResume sets the initial state on first use, decides from a stored timestamp whether to start
 * the like, rate and feedback prompts, and rebuilds the current page.
 */
package com.mitario.puzzlechess;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitario.puzzlechess.util.AdsUtil;
import com.mitario.puzzlechess.util.BuyUtil;
import com.mitario.puzzlechess.util.Constants;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.PrefUtils;
import com.mitario.puzzlechess.util.TextUtil;
import com.mitario.puzzlechess.util.UtilityFn;

/*
 * This fragment tracks its own state (referred to as page state) through the {@link #getCurrentState} and {@link #setState}.
 * When transitioning to a different state, a page can be loaded (via {@link #configurePage(Enum, ShiftStyle)}).
 * After the new screen has been placed in the {@link #getActiveContainer(boolean)}, {@link #configureForCustomWindow(Enum, ViewGroup)} is called.
 * 
 * Instead of updating the fragment's view, just update the ActiveContainer.
 */
public abstract class MyFragment<STATE extends Enum<STATE>> extends InitialFragment {

    /**
     * Runs the preconfigure hook for the initial window while the fragment is being constructed;
     * configurePage runs the same hook again when that state is actually loaded.
     */
    public MyFragment() {
        preconfigureForState(getInitialSelectedWindow());
    }

    /**
     * How replaceView moves pages: SHIFT_LEFT slides the old page out to the left and the new one
     * in from the right, SHIFT_RIGHT (the default branch) does the reverse, SHIFT_FROM_BOTTOM
     * slides the new page up over a still old page, SHIFT_FROM_TOP slides the old page down while
     * the new one fades in, and IMMEDIATE_REPLACEMENT swaps with no animation.
     */
    public enum ShiftStyle {
        SHIFT_LEFT,
        SHIFT_RIGHT,
        SHIFT_FROM_TOP,
        SHIFT_FROM_BOTTOM,
        IMMEDIATE_REPLACEMENT
    }

    /**
     * Called before the stored state changes, so getCurrentState still returns the old state
     * inside it. oldState is null on the very first resume, and both may be equal when called from
     * pageHasBeenRestored.
     */
    protected abstract void stateChanging(STATE oldState, STATE newState);

    public String getActionBarTitle(){
        return "";
    }

    public boolean currentPageGoBack(){
        return false;
    }

    public boolean handledOnBackPressed(){
        return false;
    }

    /**
     * Also true while no state has been set yet, because null never equals the initial window.
     */
    public final boolean canPageGoBack(){
        return getCurrentState() != getInitialSelectedWindow();
    }

    protected void preconfigureForState(STATE state){
    }

    /**
     * Keys are this prefix plus the state's ordinal, e.g. ordinal 2 gives
     * "page_heirarchy_state_for_pagestate_2", so reordering the enum constants changes which saved
     * hierarchy belongs to which page.
     */
    private static final String PAGE_STATE_PREFIX = "page_heirarchy_state_for_pagestate_";
    protected abstract int getLayoutResourceForState(STATE state);
    protected abstract void configureForCustomWindow(STATE state, ViewGroup contentWindow);
    protected void configureForCustomWindowAfterActionBarUpdated(STATE state, ViewGroup contentWindow) {
    }

    public static final Integer DIALOG_VERSION_UPDATE = 534895;

    /**
     * Milliseconds; configurePage passes it to replaceView, which gives it to both the outgoing
     * and incoming animators.
     */
    public static final int DEFAULT_VIEW_TRANSITION_TIME = 400;

    public static final String VERSION_UPDATE = "VERSION_UPDATE";
    public static final String LIKE_UPDATE = "LIKE_UPDATE";
    public static final String RATE_APP_GIVE = "RATE_APP_GIVE";

    public abstract STATE getInitialSelectedWindow();

    private STATE customWindowState = null; //only use this with getCurrentState and setState
    /**
     * A null state is ignored. Unlike setCustomWindowState, this never calls stateChanging; it
     * also replaces screenName, which labels ads and prompt analytics.
     */
    public void setState(STATE newState) {
        if (newState != null){
            screenName = newState.name() ;
            this.customWindowState = newState;
        }
    }
    /**
     * screenName keeps the last state's name, so ads and analytics still use it after the state is
     * cleared.
     */
    public void clearState() {
        this.customWindowState = null;
    }

    /**
     * Always the BUY_FEATURES page of the Window enum, whatever STATE the subclass uses.
     */
    public Window getBuyState() {
        return Window.BUY_FEATURES;
    }

    /**
     * Returns the state for the current page. Will return null the very first time the page is viewed
     * @return the state for the current window (or the desired state for the next window if the page is still loading)
     */
    public STATE getCurrentState(){
        return customWindowState;
    }
    /**
     * Notifies {@link #stateChanging} of a change from the initial window to the current state,
     * without configuring the page.
     */
    public void pageHasBeenRestored(){
        // The current state may still be null here, and stateChanging is called even when it
        // equals the initial window.
        stateChanging(getInitialSelectedWindow(), getCurrentState());
    }
    /**
     * stateChanging fires before the field is written and only when the two states differ, so
     * reloading the same page (refreshCurrentState) triggers no callback.
     */
    protected void setCustomWindowState(STATE newState){
        STATE currentState = getCurrentState();
        if (currentState != newState) {
            stateChanging(currentState, newState);
        }
        this.customWindowState = newState;
    }
    
    /**
     * Restore the state of all the fragment's children views when the fragment is about to be re-displayed
     * @param state the state of the fragment when it was last displayed
     */
    protected void restorePageViewHeirarchyState(STATE state){
    }


    /**
     * Resource ids of the two page containers; 0 means unset and is replaced by the defaults in
     * getActiveContainer(boolean). replaceView swaps them on every animated transition.
     */
    private int activeViewId , secondViewId;

    /**
     * Hides the remove-ads popup wherever it sits in the root view. Any exception, for example
     * when the fragment has no view and getActiveContainer returns null, is printed and ignored.
     */
    public void closePop(){

        try {
            ViewGroup mainContainer = getActiveContainer(true);
            RelativeLayout popup = (RelativeLayout) mainContainer.getRootView().findViewById(R.id.remove_ads_pop);

            if (popup != null) {
                popup.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Does nothing unless BuyUtil reports that ads are visible. Otherwise it shows the banner
     * container, wires the popup buttons, fills the promoted-apps container and loads the banner
     * with a screen label.
     */
    private void showAds(View rootView){
        if(BuyUtil.hasAdsVisible()) {
            final LinearLayout myAdsContainer = (LinearLayout) rootView.findViewById(R.id.my_ads_container);
            final LinearLayout adsContainer = (LinearLayout) rootView.findViewById(R.id.ads_container);

            adsContainer.setVisibility(View.VISIBLE);

            final RelativeLayout popupAds = (RelativeLayout) rootView.findViewById(R.id.remove_ads_pop);
            if (popupAds != null) {
                View removeAds = popupAds.findViewById(R.id.remove_ads);
                if (removeAds != null) {
                    // Hides the popup first, then starts the ad-removal purchase through the
                    // application object.
                    removeAds.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupAds != null) {
                                popupAds.setVisibility(View.GONE);
                            }
                            BuyUtil.buyAdsRemove((MainApplication) getActivityOnScreen().getApplication());
                        }
                    });
                }
                View closePop = popupAds.findViewById(R.id.close_pop);
                if (closePop != null) {
                    closePop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupAds != null) {
                                popupAds.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            AdsUtil.setMyApps(this, myAdsContainer, LinearLayout.LayoutParams.WRAP_CONTENT);


            // Label order: the current state's name (e.g. GAME gives "GAME"); else, when the tag
            // parses to a positive number, the string resource with that id; else screenName.
            String screen = " ";

            int resId = UtilityFn.getStringAsInt(getTag().toString());
            if (getCurrentState() != null) {
                screen = getCurrentState().toString();
            }
            else if (resId>0 ){
                screen = getString(resId);
            }
            else {
                screen = screenName;
            }

            AdsUtil.setAdsBanner(getActivity(), adsContainer, myAdsContainer, screen, popupAds);
        }
    }
    
    /**
     * Retaining the instance keeps customWindowState, screenName and the swapped container ids
     * when the activity is recreated, so onResume reloads the same page rather than the initial
     * one.
     */
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Every state's page is later placed in containers that getActiveContainer looks up by id
     * inside this layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return (ViewGroup) inflater.inflate(R.layout.screen_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public static void showErrorDialog(final MyActivity context, final int dialogId, String tag, String body){
    }

    // Looks up views within this fragment's root view
    @Override
    protected View findViewById(int id){
        // Null before the view is created or after it is destroyed.
        View root = getView();
        return root != null ? root.findViewById(id) : null;
    }

    /**
     * Loads the layout for the given state into the active container and configures it
     */
    public final void configurePage(STATE state, ShiftStyle shiftStyle){
        try {
            // The interstitial and the "AdsLoad" flag are handled before anything else, on every
            // page load including refreshes and resumes.
            AdsUtil.showInterstitial(getActivityOnScreen(), state.name());
            PrefUtils.saveToPrefsBoolean("AdsLoad", true);

            ViewGroup mainGroup = getActiveContainer();
            View oldScreen = mainGroup.getChildAt(0);
            // Saves the outgoing page under the old state before the state changes; a first load
            // has no child yet, so the save happens at the end instead.
            if (oldScreen != null) {
                savePageViewHierarchyState(getCurrentState());
            }

            STATE oldState = getCurrentState();
            setState(state);//loading a new window - setting the state before calling preconfigureForState ensures we can do research about the current window (i.e. if settings need to be created)
            // Runs with the new state already stored, so the hook can read it through
            // getCurrentState.
            preconfigureForState(state);

            // setState has already stored the new state, so the page being left is put back for
            // setCustomWindowState to compare against.
            customWindowState = oldState;
            setCustomWindowState(state);//set the window state first, so when the callbacks are reached they may set the other propoerties
            //optionally animate to the next screen
            replaceView(getLayoutResourceForState(state), DEFAULT_VIEW_TRANSITION_TIME, shiftStyle);

            //restore the previous page state
            restorePageViewHeirarchyState(getCurrentState());
            // After an animated replaceView the ids have been swapped, so getActiveContainer() now
            // returns the container that received the new page.
            configureForCustomWindow(state, getActiveContainer());

            // The hook returns false by default, so nothing is cleared unless a subclass opts in
            // for this state.
            if (clearSelectedWindowAfterConfigure(state)) {
                clearAllState();
            }
            // On a first load nothing was saved at the start, so the freshly configured page is
            // stored under the new state right away.
            if (oldScreen == null) {
                savePageViewHierarchyState(getCurrentState());
            }
            // The action bar and menu are refreshed only after the page is configured, so the last
            // hook sees the updated bar.
            getActivityOnScreen().updateActionBar();
            getActivityOnScreen().invalidateOptionsMenu();
            configureForCustomWindowAfterActionBarUpdated(state, getActiveContainer());
        }
        catch (Exception e){
            e.printStackTrace();
            if (MainApplication.isDebug()) {
                MyFragment.showErrorDialog(getActivityOnScreen(), 0, "Application Error", "Unknown system error:" + e);
            }
            else {
                try {
                    Logs.pushClickedEvents("Error", state.name() , "loadPage", e.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Subclasses return true for states whose stored state should be cleared right after the page
     * is configured.
     */
    protected boolean clearSelectedWindowAfterConfigure(STATE state) {
        return false;
    }

    /**
     * The new layout goes straight into the active container, with no animation, when that
     * container is empty or IMMEDIATE_REPLACEMENT is asked for. Otherwise the new page goes into
     * the second container, the container ids are swapped, and both pages animate together; the
     * old page is removed when the animation ends.
     */
    public void replaceView(int newLayout, int transitionTime, ShiftStyle shiftstyle){
        final ViewGroup primaryContainer = getActiveContainer(true);
        final ViewGroup secondViewContainer = getActiveContainer(false) ;
        // Inflated against the active container for layout params but not attached, so it can be
        // added to either container.
        final View newView = getActivity().getLayoutInflater().inflate(newLayout, primaryContainer, false);
        final View oldView = primaryContainer.getChildAt(0);

        if ((primaryContainer.getChildCount() == 0) || shiftstyle == ShiftStyle.IMMEDIATE_REPLACEMENT){
        	primaryContainer.removeAllViews();
            primaryContainer.addView(newView);
            secondViewContainer.removeAllViews();

            showAds(primaryContainer.getRootView());

            return;
        }
        // After this swap the second container becomes the active one, and the old page stays in
        // the container that is now second until the animation ends.
        int tmpId = activeViewId;
        activeViewId = secondViewId;
        secondViewId = tmpId;
        secondViewContainer.removeAllViews();
        secondViewContainer.addView(newView);

        // Distances come from the old page's laid-out size; with a width of 1080, SHIFT_LEFT moves
        // the old page from x 0 to -1080 and the new page from 1080 to 0.
        int containerWidth = oldView.getWidth();
        int containerHeight = oldView.getHeight();

        ObjectAnimator newAnimation;
        ObjectAnimator oldAnimation;

        if (shiftstyle == ShiftStyle.SHIFT_LEFT){
            oldAnimation  = ObjectAnimator.ofFloat(oldView, "x", 0f, -containerWidth);
            newAnimation = ObjectAnimator.ofFloat(newView, "x", containerWidth, 0f);
        }
        else if (shiftstyle == ShiftStyle.SHIFT_FROM_BOTTOM){
            // The old page animates from 0 to 0, so it stays in place while the new page rises
            // from one full height below.
            oldAnimation  = ObjectAnimator.ofFloat(oldView, "y", 0f, 0f);
            newAnimation = ObjectAnimator.ofFloat(newView, "y", containerHeight, 0f);
        }
        else if (shiftstyle == ShiftStyle.SHIFT_FROM_TOP){
            oldAnimation  = ObjectAnimator.ofFloat(oldView, "y", 0f, containerHeight);
            // Only the old page moves here; the new page appears through its alpha going from 0 to
            // 1.
            newAnimation = ObjectAnimator.ofFloat(newView, View.ALPHA, 0f, 1f);
        }
        else { //default to shift right
            oldAnimation  = ObjectAnimator.ofFloat(oldView, "x", 0f, containerWidth);
            newAnimation = ObjectAnimator.ofFloat(newView, "x", -containerWidth, 0f);
        }

        oldAnimation.setDuration(transitionTime);
        newAnimation.setDuration(transitionTime);

        // Attached to both animators, so onAnimationEnd runs once for each; the second run finds
        // the container already empty and sets up the ads again.
        Animator.AnimatorListener listener =  new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the id swap, the second container is the one still holding the old page.
                // The null check covers a view destroyed during the animation.
                if (getActiveContainer(false) != null) {
                    getActiveContainer(false).removeAllViews();
                }

                // primaryContainer was captured before the swap, but its root view is the same
                // fragment root, so the banner views are found there.
                showAds(primaryContainer.getRootView());
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        AnimatorSet set = new AnimatorSet();
        set.playTogether(oldAnimation, newAnimation);

        oldAnimation.addListener(listener);
        newAnimation.addListener(listener);
        set.start();
    }

    /**
     * Always uses the fixed main_container id, so after an odd number of animated transitions it
     * is not the container holding the current page; getActiveContainer follows the swaps.
     */
    public ViewGroup getMainContainer(){
        View root = getView();
        return root == null ? null : (ViewGroup) root.findViewById(R.id.main_container);
    }

    public ViewGroup getActiveContainer(){
        return getActiveContainer(true);
    }



    /**
     * Returns the active container when first is true and the transition container otherwise; null
     * when the fragment has no view.
     */
    public ViewGroup getActiveContainer(boolean first){
        View root = getView();
        if ( activeViewId == 0) activeViewId = R.id.main_container;
        if ( secondViewId == 0) secondViewId = R.id.container_for_remove_view_transitions;


        return root == null ? null : (first ? (ViewGroup) root.findViewById(activeViewId) : (ViewGroup) root.findViewById(secondViewId));
    }

    //save the current state of all the fragment-level view elements
    protected void savePageViewHierarchyState(STATE state){
        SparseArray<Parcelable> viewTreeState = new SparseArray<Parcelable>();
        getActiveContainer().getChildAt(0).saveHierarchyState(viewTreeState);
        putState(PAGE_STATE_PREFIX + state.ordinal(), viewTreeState);
    }

    /**
     * Stores null under the state's key, dropping any hierarchy saved for that page.
     */
    public void clearPageViewHierarchyForState(STATE state){
        putState(PAGE_STATE_PREFIX + state.ordinal(), null);
    }

    /**
     * The base restore hook is empty, so this has effect only when a subclass overrides
     * restorePageViewHeirarchyState.
     */
    public void restorePageViewHeirarchyStateForCurrentState(){
        restorePageViewHeirarchyState(getCurrentState());
    }

    protected void clearPageViewHeirarchyState(STATE state){
        putState(PAGE_STATE_PREFIX + state.ordinal(), null);
    }



    /**
     * getDeclaringClass is used so constants declared with their own bodies still resolve to the
     * enum type; the cast follows from the bound STATE extends Enum<STATE>.
     */
    @SuppressWarnings("unchecked")
    private STATE[] getPossiblePageStates(){
        return (STATE[]) getInitialSelectedWindow().getDeclaringClass().getEnumConstants();
    }

    /**
     * Only maintain the hierarchy state for one state
     * @param stateToKeep the state whose hierarchy state is kept
     */
    protected void clearALLPageViewHeirarchyStatesExcept(STATE stateToKeep){
        for(STATE state : getPossiblePageStates()){
            if (state != stateToKeep) {
                clearPageViewHeirarchyState(state);
            }
        }
    }

    /**
     * Reloads the current page with no animation; the state does not change, so stateChanging is
     * not called, but the page's hierarchy is saved first and the restore hook runs again.
     */
    public void refreshCurrentState(){
        configurePage(getCurrentState(), ShiftStyle.IMMEDIATE_REPLACEMENT);
    }

    public void refreshCurrentState(ShiftStyle shiftstyle){
        configurePage(getCurrentState(), shiftstyle);
    }

    /**
     * Pages used by getBuyState; independent of each subclass's own STATE enum.
     */
    public enum Window {
        MAIN,
        LEVELS,
        SETTINGS,
        BUY_FEATURES,
        GAME,
        HISTORY,
        HELP,
        PUBLIC_GAMES,
        CHALLENGE_GAMES
    }

    @Override
    public void onResume() {

        super.onResume();

        boolean isMainPage = getActivityOnScreen() instanceof MainActivity;


        // Set directly rather than through setState, so stateChanging sees a null old state and
        // screenName stays "INITIAL" on this first load.
        if(customWindowState == null){
            stateChanging(null, getInitialSelectedWindow());
            customWindowState = getInitialSelectedWindow();
        }

        long likeTime = PrefUtils.loadFromPrefsLong(LIKE_UPDATE, 0L);
        // 0 means no time was ever stored; the first resume only records the current time, so the
        // first prompt comes a week later.
        if (likeTime <1){
            likeTime = System.currentTimeMillis();
            PrefUtils.saveToPrefsLong(LIKE_UPDATE, likeTime);
        }
        else{
            String isOffline = UtilityFn.isNetworkAvailable(getActivity());
            // The prompt check runs only when the returned string is empty.
            if(TextUtils.isEmpty(isOffline)) {
                Logs.logMsg("likeTime"+likeTime+" dif:" + ((System.currentTimeMillis()-Constants.DAY_MS)));
                // The prompt waits a week. Showing it stores now plus 1 day, so the next
                // prompt comes about 8 days later. A "No" stores now plus 7 days, about 14 days,
                // and the feedback email stores now plus 90 days, about 97 days.
                if (likeTime < (System.currentTimeMillis()-Constants.WEEK_MS)) {
                    showDialogLike();
                }
            }
        }

        // The page is rebuilt on every resume; if an old page is still shown, its hierarchy is
        // saved first.
        configurePage(getCurrentState(), ShiftStyle.IMMEDIATE_REPLACEMENT);
    }

    /**
     * Logs the showing with the country stored in prefs (the system locale's country by default),
     * the time stored under RATE_APP_GIVE and the Android id. "Rate" opens the store page and
     * stores "give" under RATE_APP_FIVE; "No" only logs.
     */
    public void askRateGive20Magic() {
        Logs.pushClickedEvents("DLG", "Show", "AskRateGiveMagic_" + customWindowState,
                PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_"
                        + TextUtil.getTimeFromMilsec(PrefUtils.loadFromPrefsLong(RATE_APP_GIVE,0L)) + "_"
                        + MainApplication.getAndroidId());

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActiveContainer().getContext());
        builder.setMessage(R.string.rate_five_msg).setCancelable(true).setTitle(R.string.rate_five_ttl).setPositiveButton(getString(R.string.rate_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The store link is built from the application context's package name.
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + MainApplication.getAppContext().getPackageName()));
                        startActivity(intent);
                        Logs.pushClickedEvents("DLG", "Click", "AskRateGiveMagic_" + String.valueOf(customWindowState),
                                "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_"
                                        + MainApplication.getAndroidId());

                        PrefUtils.saveToPrefs("RATE_APP_FIVE", "give");

                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logs.pushClickedEvents("DLG", "Click", "AskRateGiveMagic_" + String.valueOf(customWindowState), "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getAndroidId());

                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Replaced by setState with the state's name; used as the ads screen label's last fallback and
     * as the label in every prompt's analytics event.
     */
    private String screenName = "INITIAL";
    private boolean hasMenu = false;

    /**
     * Dialog callbacks that do nothing by default; subclasses override them along with
     * respondsToDialog.
     */
    public void positiveActionDialogClick( int dialogId, String... extras) {
    }

    public void negativeActionDialogClick(int dialogId, String... extras) {
    }
    public boolean respondsToDialog(int dialogId){
        return false;
    }
    /**
     * The one-day deferral is stored before the dialog shows, so closing it without choosing still
     * delays the next prompt. "Yes" leads to the rate dialog, "No" to the feedback dialog.
     */
    private void showDialogLike(){

        Logs.pushClickedEvents("LIKE", screenName, "showLk", "showLike");
        AlertDialog.Builder builder;

        // The Material alert theme exists only from Lollipop (API 21), so older devices get the
        // default builder theme.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActiveContainer().getContext());
        }
        else {
            builder = new AlertDialog.Builder(getActiveContainer().getContext(), android.R.style.Theme_Material_Dialog_Alert);
        }

        long additionalDays =  Constants.DAY_MS;
        PrefUtils.saveToPrefsLong(LIKE_UPDATE, System.currentTimeMillis()+additionalDays);

        builder.setMessage(getString(R.string.like_q))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logs.pushClickedEvents("LIKE", screenName, "clickY", "YES");
                        showDialogRate();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logs.pushClickedEvents("LIKE", screenName, "clickNO", "NO");
                        showDialogFeedback();

                        // Written after showDialogFeedback returns, while the feedback dialog is
                        // still open, so a later email click's 90-day value replaces this week.
                        long additionalDays =  Constants.WEEK_MS;
                        PrefUtils.saveToPrefsLong(LIKE_UPDATE, System.currentTimeMillis()+additionalDays);
                    }
                })
                .show();
    }
    /**
     * Offers the store page, cancel, or sharing a store link; no choice here changes LIKE_UPDATE,
     * so the one-day deferral from showDialogLike stands.
     */
    private void showDialogRate(){
        Logs.pushClickedEvents("RATE", screenName, "showRt", "showRate");
        AlertDialog.Builder builder;
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActiveContainer().getContext());
        }
        else {
            builder = new AlertDialog.Builder(getActiveContainer().getContext(), android.R.style.Theme_Material_Dialog_Alert);
        }
        builder.setTitle(getString(R.string.rate_header))
                .setMessage(getString(R.string.rate_app))
                .setPositiveButton(R.string.rate_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logs.pushClickedEvents("RATE", screenName, "clickST", "STORE");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Logs.logMsg("pkg:"+getActivity().getPackageName());
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logs.pushClickedEvents("RATE", screenName, "clickCNCL", "CANCEL");
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.tell_friend, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logs.pushClickedEvents("RATE", screenName, "clickTelF", "TELL_FRND");
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        String pkg = getActivity().getPackageName();
                        String link = "https://play.google.com/store/apps/details?id=" + pkg;
                        // The game_link string resource is appended to the store link before
                        // sharing.
                        link = link + getString(R.string.game_link);

                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n" + getString(R.string.email_body) + link + "\n" + getString(R.string.msg_end));
                        startActivity(sharingIntent);
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Reached only from the "No" answer. "Email" opens a plain-text share with device details and
     * defers the prompt by 90 days; "Cancel" only logs, leaving the week stored by the "No"
     * handler.
     */
    private void showDialogFeedback(){
        Logs.pushClickedEvents("FDBK", screenName, "showFDBK", "showFDBK");
        AlertDialog.Builder builder;
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActiveContainer().getContext());
        }
        else {
            builder = new AlertDialog.Builder(getActiveContainer().getContext(), android.R.style.Theme_Material_Dialog_Alert);
        }
        builder.setTitle(getString(R.string.feedback))
                .setMessage(getString(R.string.feedback_msg))
                .setPositiveButton(R.string.email, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logs.pushClickedEvents("FDBK", screenName, "clickEm", "clickEmail");
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback));

                        String manufacturer = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n" + "Game Version: 1.2.47" + " \n" + "Android version: " + Build.VERSION.RELEASE + "\n Device: " + manufacturer+"-"+model);
                        // 90 days of milliseconds are added to the current time, so the next
                        // prompt can come about 97 days later.
                        long additionalDays =  Constants.DAY_MS*90;
                        PrefUtils.saveToPrefsLong(LIKE_UPDATE, System.currentTimeMillis()+additionalDays);
                        startActivity(sharingIntent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Logs.pushClickedEvents("FDBK", screenName, "clickCncl", "ClickCancel");
                    }
                })
                .show();
    }
}

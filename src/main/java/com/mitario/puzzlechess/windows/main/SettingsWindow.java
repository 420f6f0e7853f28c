/*
 * Builds and wires the settings page: challenge and full-screen checkboxes backed by preferences,
 * purchase buttons, promotional app lists, a language spinner, a version label and debug-only
 * purchase toggles. configureForPageState does all the wiring once the layout is inflated; spinner
 * choices flow through myOnItemSelectedListener into setLanguage, which swaps the app locale and
 * may refresh the page. The "LimbaK" preference is shared state: setLanguageSpin preselects it and
 * the listener treats that same position as no change. currentPageGoBack returns to the page
 * passed to the constructor.
 */
package com.mitario.puzzlechess.windows.main;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.MyFragment;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.custom.CustomWindow;
import com.mitario.puzzlechess.util.AdsUtil;
import com.mitario.puzzlechess.util.BuyUtil;
import com.mitario.puzzlechess.util.Logs;
import com.mitario.puzzlechess.util.PrefUtils;

import java.util.Locale;

public class SettingsWindow extends CustomWindow {

    /**
     * Page to return to; when it is MyFragment.Window.GAME the transition slides from the top
     * instead of to the right.
     */
    private Enum backPageName;
    /**
     * Creation time in milliseconds, read by setLanguage to skip the page refresh during the first
     * second after the window is built.
     */
    public Long initialTime;
    /**
     * Kept so the selection listener can check by identity that the callback came from this
     * spinner.
     */
    private Spinner languageSpinner;

    public SettingsWindow(MyFragment fragment, Enum backPageName) {
        super(fragment, R.layout.activity_sets, R.drawable.ic_launcher);
        initialTime = System.currentTimeMillis();
        this.backPageName = backPageName;
    }

    /**
     * Always returns true after asking the fragment to show backPageName.
     */
    public boolean currentPageGoBack(){
        fragment.configurePage(backPageName, (backPageName.equals(MyFragment.Window.GAME)) ?
                MyFragment.ShiftStyle.SHIFT_FROM_TOP : MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    public void configureForPageState(ViewGroup viewGroup, LayoutInflater inflater, Resources resources) {
        // The challenge checkbox is hidden but still gets its saved state and listener below.
        final CheckBox chlngBox = (CheckBox)viewGroup.findViewById(R.id.checkBox_chlng);
        chlngBox.setVisibility(View.GONE);

        final CheckBox cbFullScr = (CheckBox)viewGroup.findViewById(R.id.cb_full_screen);

        Button buyAll = (Button)viewGroup.findViewById(R.id.buy_all_unl);
        Button buyAds = (Button)viewGroup.findViewById(R.id.buy_ads);
        // The remove-ads button is shown only while BuyUtil reports ads as visible.
        buyAds.setVisibility((BuyUtil.hasAdsVisible()) ? View.VISIBLE : View.GONE);

        //set myapps
        LinearLayout llMyApp = (LinearLayout) viewGroup.findViewById(R.id.my_apps_math);
        // Each promotional container gets its own AdsUtil.setMyApps call with a different integer
        // argument.
        AdsUtil.setMyApps(fragment, llMyApp, 31);
        LinearLayout llMyApp_CS = (LinearLayout) viewGroup.findViewById(R.id.my_apps_cs);
        AdsUtil.setMyApps(fragment, llMyApp_CS, 33);
        LinearLayout llMyApp_CONV = (LinearLayout) viewGroup.findViewById(R.id.my_apps_conv);
        AdsUtil.setMyApps(fragment, llMyApp_CONV, 35);
        LinearLayout llMyApp_FIN = (LinearLayout) viewGroup.findViewById(R.id.my_apps_fin);
        AdsUtil.setMyApps(fragment, llMyApp_FIN, 38);

        languageSpinner = (Spinner) viewGroup.findViewById(R.id.spinner1Set);
        // Saved spinner index, defaulting to 0; in setLanguage index 0 means the device language
        // rather than an entry of the code array.
        int selLmb = PrefUtils.loadFromPrefsInt("LimbaK", 0);
        setLanguageSpin(languageSpinner, R.array.limba_array, selLmb);

        // Both checkboxes get their saved state before their listeners are attached, so restoring
        // them saves nothing and logs no event.
        chlngBox.setChecked(PrefUtils.loadFromPrefsBoolean("isChallenge", false));
        cbFullScr.setChecked(PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", true));

        // Each toggle saves "isChallenge", subscribes to or unsubscribes from the "challenge"
        // messaging topic to match, then logs the new state.
        chlngBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    PrefUtils.saveToPrefsBoolean("isChallenge", isChecked);
                                                    if (isChecked) {
                                                        FirebaseMessaging.getInstance().subscribeToTopic("challenge");
                                                    } else {
                                                        FirebaseMessaging.getInstance().unsubscribeFromTopic("challenge");
                                                    }
                                                    // sendEvent logs both checkboxes under the same
                                                    // "isChallenge" field; only the label, such as
                                                    // "CHK_true" or "FULL_SCRN_false", tells them apart.
                                                    sendEvent("CHK_" + isChecked);
                                                }
                                            }
        );
        cbFullScr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                 @Override
                                                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                     PrefUtils.saveToPrefsBoolean("FULL_SCREEN", isChecked);
                                                     sendEvent("FULL_SCRN_" + isChecked);
                                                 }
                                             }
        );
        View.OnClickListener oclBuyAll = new View.OnClickListener() {
            public void onClick(View v) {
                // The purchase helpers take the application object cast to MainApplication, taken
                // from the activity currently on screen.
                BuyUtil.buyAllFeatures((MainApplication)fragment.getActivityOnScreen().getApplication());
            }
        };
        View.OnClickListener oclBuyAds = new View.OnClickListener() {
            public void onClick(View v) {
                BuyUtil.buyAdsRemove((MainApplication)fragment.getActivityOnScreen().getApplication());
            }
        };
        buyAll.setOnClickListener(oclBuyAll);
        buyAds.setOnClickListener(oclBuyAds);

        // Buy-all is hidden when either the permanent unlock or the subscription is owned, and
        // shown only when neither is.
        buyAll.setVisibility((BuyUtil.hasAllFeaturesForever() || BuyUtil.hasAllSubscription()) ? View.GONE : View.VISIBLE);

        setVersion(viewGroup);
        setBuyTesting(viewGroup);
    }

    private void setVersion(ViewGroup viewGroup) {
        try {
            // Any failure while reading versionName is printed and leaves the label with its
            // layout text.
            String version = fragment.getActivityOnScreen().getPackageManager().getPackageInfo(fragment.getActivityOnScreen().getPackageName(), 0).versionName;
            TextView tv_version = (TextView) viewGroup.findViewById(R.id.textViewVersion);
            tv_version.setText("Version " + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a click event under category "GAME" and action "SETS", with lb as the label.
     */
    private void sendEvent(String lb) {
        String what = "isChallenge";
        Logs.pushClickedEvents("GAME", "SETS", what, lb);
    }

    /**
     * Turns a spinner position into a saved language choice and a locale change; it reads context
     * through the outer fragment rather than the stored fields.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;

        public myOnItemSelectedListener(Activity context
                , ArrayAdapter<String> adapt
        ) {
            mLocalContext = context;
            mLocalAdapter = adapt;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The position saved as "LimbaK" is the one setLanguageSpin shows, not a choice.
            if (pos == PrefUtils.loadFromPrefsInt("LimbaK", 0)) {
                return;
            }
            // For example, with saved index 2 the callback for position 2 returns early, while
            // picking 3 logs the change, saves 3, calls setLanguage(3) and shows an interstitial.
            Locale currentLocale = fragment.getActivityOnScreen().getResources().getConfiguration().locale;
            int selected = pos;
            // Positions in the spinner's display array must line up with R.array.cod_array,
            // because the same index picks the language code.
            String iso = fragment.getResources().getStringArray(R.array.cod_array)[selected];
            Logs.pushClickedEvents("Select", currentLocale + "_to_" + iso,
                    "LimbaSel", "" + selected);

            // Saving before the locale switch means any later callback for this same position is
            // ignored by the check above.
            PrefUtils.saveToPrefsInt("LimbaK", selected);
            if (parent == languageSpinner) {
                setLanguage(selected);
            }
            // The interstitial is requested on every accepted change, even when parent is not
            // languageSpinner.
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "Settings");
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Fills the spinner from the given string array, preselects sel and only then attaches the
     * selection listener.
     */
    private void setLanguageSpin(Spinner spin, int limbaArray, int sel) {
        ArrayAdapter<CharSequence> adapt = ArrayAdapter.createFromResource(
                fragment.getActivityOnScreen(), limbaArray, R.layout.simple_spinner_dropdown_item);
        adapt.setDropDownViewResource(R.layout.simple_spinner_item);

        // The adapter is cast to the raw ArrayAdapter type to fit the listener's
        // ArrayAdapter<String> parameter.
        myOnItemSelectedListener onS = new myOnItemSelectedListener(fragment.getActivityOnScreen(), (ArrayAdapter) adapt);
        spin.setAdapter(adapt);
        // The selection is set before the listener is attached. The spinner still delivers a
        // selection callback after layout, which onItemSelected ignores as the saved position.
        spin.setSelection(sel);
        spin.setOnItemSelectedListener(onS);
    }

    /**
     * Resolves a language code, saves it and applies it to the fragment's resources.
     */
    private void setLanguage(int pos) {
        final Configuration config;
        final Locale locale;

        // Starts from the device locale cut to its first two characters, for example "en_US"
        // becomes "en"; the length check keeps substring from going past the end.
        String lmba = Resources.getSystem().getConfiguration().locale.toString();
        if (lmba.length() > 1) lmba = lmba.substring(0, 2);
        // Any position above 0 replaces the device code with the matching entry of the code array.
        if (pos > 0) {
            lmba = fragment.getResources().getStringArray(R.array.cod_array)[pos];
        }
        // The code is stored under "defaultLimba", apart from the index stored under "LimbaK".
        PrefUtils.saveToPrefs("defaultLimba", lmba);

        locale = new Locale(lmba);
        Locale.setDefault(locale);
        // A fresh Configuration carrying only the new locale is passed to updateConfiguration, and
        // the JVM default locale is changed too.
        config = new Configuration();
        config.locale = locale;
        fragment.getResources().updateConfiguration(config, fragment.getResources().getDisplayMetrics());

        //if time > 1 sec reload
        if (initialTime < (System.currentTimeMillis() - 1000)) {
            fragment.refreshCurrentState();
        }
    }


    /**
     * Shows the purchase test panel only in debug builds; each checkbox shows whether its SKU
     * counts as bought and writes the toggled state back.
     */
    private void setBuyTesting(ViewGroup viewSet) {
        viewSet.findViewById(R.id.buy_container).setVisibility(MainApplication.isDebug() ? View.VISIBLE : View.GONE);
        if (MainApplication.isDebug()) {
            CheckBox check = (CheckBox) viewSet.findViewById(R.id.checkBox_buy_ads);
            // Every checkbox repeats the same pattern: read the owned state for its SKU string,
            // then on toggle save that SKU with the current time and the new checked value.
            check.setChecked(BuyUtil.isFeatureBought(getString(R.string.sku_ads_unl)));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The debug check is repeated inside the callback, so a toggle writes purchase
                    // data only while MainApplication.isDebug() holds at that moment.
                    if (MainApplication.isDebug()) BuyUtil.saveData(getString(R.string.sku_ads_unl), System.currentTimeMillis(), b);
                }
            });

            check = (CheckBox) viewSet.findViewById(R.id.checkBox_buy_loc);
            check.setChecked(BuyUtil.isFeatureBought(getString(R.string.sku_loc_unl)));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (MainApplication.isDebug()) BuyUtil.saveData(getString(R.string.sku_loc_unl), System.currentTimeMillis(), b);
                }
            });

            check = (CheckBox) viewSet.findViewById(R.id.checkBox_buy_undo);
            check.setChecked(BuyUtil.isFeatureBought(getString(R.string.sku_undo_unl)));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (MainApplication.isDebug()) BuyUtil.saveData(getString(R.string.sku_undo_unl), System.currentTimeMillis(), b);
                }
            });

            check = (CheckBox) viewSet.findViewById(R.id.checkBox_buy_mag);
            check.setChecked(BuyUtil.isFeatureBought(getString(R.string.sku_magic_unl)));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (MainApplication.isDebug()) BuyUtil.saveData(getString(R.string.sku_magic_unl), System.currentTimeMillis(), b);
                }
            });

            check = (CheckBox) viewSet.findViewById(R.id.checkBox_buy_new);
            check.setChecked(BuyUtil.isFeatureBought(getString(R.string.sku_new_game)));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (MainApplication.isDebug()) BuyUtil.saveData(getString(R.string.sku_new_game), System.currentTimeMillis(), b);
                }
            });

            check = (CheckBox) viewSet.findViewById(R.id.checkBox_buy_all);
            check.setChecked(BuyUtil.isFeatureBought(getString(R.string.sku_all_unl)));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (MainApplication.isDebug()) BuyUtil.saveData(getString(R.string.sku_all_unl), System.currentTimeMillis(), b);
                }
            });

            check = (CheckBox) viewSet.findViewById(R.id.checkBox_buy_all_sub);
            check.setChecked(BuyUtil.isFeatureBought(getString(R.string.sku_all_y)));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (MainApplication.isDebug()) BuyUtil.saveData(getString(R.string.sku_all_y), System.currentTimeMillis(), b);
                }
            });
        }
    }

}

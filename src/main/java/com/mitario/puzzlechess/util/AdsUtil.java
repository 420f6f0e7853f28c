/*
 * Chooses ad unit ids, loads an adaptive banner with an AdColony fallback, and fills a container
 * with a promotion card for one of four sibling apps. getAdsId picks a unit id from how long ago
 * the first listed game was created. setAdsBanner gives that id to an AdView whose listener swaps
 * views, toggles the off and popup layouts, and counts loads in preferences. setMyApps walks a
 * selector down the four apps, skips installed ones, stops on a stored dismissal, and on a tap
 * opens the app or its store page with a referrer built by getTrackingInfo.
 */
package com.mitario.puzzlechess.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.mitario.puzzlechess.MainApplication;
import com.mitario.puzzlechess.MyActivity;
import com.mitario.puzzlechess.MyFragment;
import com.mitario.puzzlechess.R;
import com.mitario.puzzlechess.game.Game;
import com.mitario.puzzlechess.services.DbOpenHelper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class AdsUtil {
    /**
     * Preference key for the banner load counter that onAdLoaded reads (default 1) and then saves
     * back incremented.
     */
    private static final String ADS_COUNT = "ADS_COUNT";
    /**
     * Preference key whose value, default 1, is appended to the banner analytics labels; this file
     * only reads it.
     */
    private static final String ADS_OPENED = "ADS_OPENED";

    /**
     * Returns the banner id when isBanner is true, else the interstitial id. The general id is the
     * default and is kept when no game is listed or the first game is newer than DAY_MS. For
     * example, a game created just over WEEK_MS ago but under MONTH_MS ago gets the week ids.
     */
    public static String getAdsId(Context context, boolean isBanner){
        // Only element 0 of this list is used, as the game whose creation time picks the bucket.
        ArrayList<Game> game = DbOpenHelper.getGamesPlayed(1, null, "ASC");
        Logs.logE("first generated numbers ID:" + ((game.size() > 0)?game.get(0).getCreated():0));
        String myAd = context.getString(isBanner? R.string.admob_id_all:R.string.admob_inter_all);
        if( game.size() > 0) {
            Logs.logE("game:" + game.get(0).toString());
            // The checks run from the oldest threshold down; the first match picks the longest bucket.
            if(game.get(0).getCreated() < System.currentTimeMillis() - Constants.YEAR_MS){// more than year
                Logs.logE("ads for year:");
                myAd = context.getString((isBanner)? R.string.admob_b_y : R.string.admob_i_y);
            } else if (game.get(0).getCreated()< System.currentTimeMillis() - Constants.MONTH_MS){// more than month
                Logs.logE("ads for month:");
                myAd = context.getString((isBanner)? R.string.admob_b_m : R.string.admob_i_m);
            } else if (game.get(0).getCreated() < System.currentTimeMillis() - Constants.WEEK_MS){// more than week
                Logs.logE("ads for week:");
                myAd = context.getString((isBanner)? R.string.admob_b_w : R.string.admob_i_w);
            } else if (game.get(0).getCreated() < System.currentTimeMillis() - Constants.DAY_MS){// more than day
                Logs.logE("ads for day:");
                myAd = context.getString((isBanner)? R.string.admob_b_z : R.string.admob_i_z);
            }
        }
        return myAd;
    }

    private static AdSize getFullWidthAdaptiveSize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts physical pixels to density-independent width, since the adaptive size takes dp;
        // e.g. 1080 px at density 2.625 gives 411.43, truncated to 411.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public static void setAdsBanner(final Activity context, final LinearLayout layoutAds, final LinearLayout layoutOff,
                                    final String pageName, final RelativeLayout layoutPopup) {
        // Each call builds a new AdView and replaces whatever layoutAds held, so repeated calls
        // never stack banners.
        AdView mAdView1 = new AdView(context);
        // Set the ad size and ad unit ID for the banner
        mAdView1.setAdSize(getFullWidthAdaptiveSize(context));
        mAdView1.setAdUnitId(getAdsId(context, true));
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        layoutAds.removeAllViews();
        layoutAds.addView(mAdView1);
        // The locale is captured once here and prefixes every analytics label sent by the listener
        // below.
        final Locale locale = context.getResources().getConfiguration().locale;
        mAdView1.setAdListener(new AdListener() {
             // Read once when the listener is created, so closed and opened events report the
             // value as it was at setup; onAdFailedToLoad reads it fresh instead.
             Integer adsOpened = PrefUtils.loadFromPrefsInt(ADS_OPENED, 1);
            @Override
            public void onAdClosed() {
                Logs.pushClickedEvents("Rclm", "onAdClosedBnr", locale.toString() + "_" +
                        pageName + adsOpened, "");
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
                Integer adsOpened = PrefUtils.loadFromPrefsInt(ADS_OPENED, 1);
                Logs.pushClickedEvents("Rclm", "failToLoadBnr" + adsOpened, locale.toString() + "_" +
                        pageName + adsOpened, "" + adError);

                // On an AdMob failure a BANNER-sized AdColony view is requested from the
                // configured zone; only if that also fails is the ad area given up.
                AdColony.requestAdView(context.getResources().getString(R.string.adcollony_zone_id_bz), new AdColonyAdViewListener() {
                    @Override
                    public void onRequestFilled(AdColonyAdView ad) {
                        // A filled AdColony view replaces the failed AdView inside the same
                        // container.
                        layoutAds.removeAllViews();
                        layoutAds.addView(ad);
                        Logs.pushClickedEvents("AdsAcl_B", "onRequestFilled_B", locale.toString() + "_ACL", Logs.getTimeFromInstall());
                    }
                    @Override
                    public void onRequestNotFilled(AdColonyZone zone) {
                        super.onRequestNotFilled(zone);
                        // With neither network filled, the fallback layout is shown in place of
                        // the ad area and the popup, if one was passed, is hidden.
                        layoutOff.setVisibility(View.VISIBLE);
                        layoutAds.setVisibility(View.GONE);
                        if (layoutPopup != null) {
                            layoutPopup.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onOpened(AdColonyAdView ad) {
                        // Code to execute when the ad view is opened
                        super.onOpened(ad);
                        Logs.pushClickedEvents("AdsAcl_B", "onOpened_B", locale.toString() + "_ACL", Logs.getTimeFromInstall());
                    }

                    @Override
                    public void onClosed(AdColonyAdView ad) {
                        // Code to execute when the ad view is closed
                        super.onClosed(ad);
                        Logs.pushClickedEvents("AdsAcl_B", "onClosed_B", locale.toString() + "_ACL", Logs.getTimeFromInstall());
                    }

                    @Override
                    public void onClicked(AdColonyAdView ad) {
                        // Code to execute when the ad view is clicked
                        super.onClicked(ad);
                        Logs.pushClickedEvents("AdsAcl_B", "onClicked_B", locale.toString() + "_ACL", Logs.getTimeFromInstall());
                    }

                    @Override
                    public void onLeftApplication(AdColonyAdView ad) {
                        // Code to execute when the user has been sent to the Play Store
                        super.onLeftApplication(ad);
                        Logs.pushClickedEvents("AdsAcl_B", "onLeftApplication_B", locale.toString() + "_ACL",Logs.getTimeFromInstall());
                    }
                }, AdColonyAdSize.BANNER);
            }

            @Override
            public void onAdOpened() {
                Logs.pushClickedEvents("Rclm", "onAdOpenedBnr", locale.toString() + "_" +
                        pageName + adsOpened, "");
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                layoutOff.setVisibility(View.GONE);
                layoutAds.setVisibility(View.VISIBLE);
                Integer adsCount = PrefUtils.loadFromPrefsInt(ADS_COUNT, 1);
                // The popup appears only when the AdsLoad flag is set, a popup exists and the
                // counter is 1 modulo 8, so on loads 1, 9, 17 and so on; the default of 1 makes
                // the very first load qualify.
                if (PrefUtils.loadFromPrefsBoolean("AdsLoad", false) && layoutPopup != null
                        && adsCount % 8 == 1) {
                    layoutPopup.setVisibility(View.VISIBLE);
                    Logs.pushClickedEvents("AdsLoad", "Show_POP_RECL", "RECL:" + adsCount, "");
                } else if (layoutPopup != null) {
                    layoutPopup.setVisibility(View.GONE);
                }
                // Saved after the check so the next load tests the following number; without it
                // the popup would show on every load or never.
                PrefUtils.saveToPrefsInt(ADS_COUNT, adsCount + 1);

                Logs.pushClickedEvents("Rclm", "onAdLoadedBnr", locale.toString() + "_" + pageName +
                        adsCount.toString(), "");
                super.onAdLoaded();
            }
        });
        // Loading starts only after the listener is set, so no callback can arrive before it is in
        // place.
        mAdView1.loadAd(adBuilder.build());
    }

    public static String getMD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the string in the platform default charset; a null argument throws inside the
            // try and ends with a null result.
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR with 0x100 forces three hex digits and the substring keeps the last two,
                // giving a leading zero; e.g. byte 0x0A becomes 0x10A, "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            Logs.logMsg("Device MD5 test: " + sb.toString().toUpperCase());
            return sb.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the digest or the string work throws, so callers must handle null.
        return null;
    }

    public static void showInterstitial(MyActivity context, String from) {
        // The ads flag and the last click time are read only for the log line; the call below is
        // made whatever they hold.
        boolean isAds = BuyUtil.hasAdsVisible();
        Long show = PrefUtils.loadFromPrefsLong("AdsClick", 0L);
        Logs.logMsg("counter:" + (System.currentTimeMillis() - show) / 1000 + " ads are: " + isAds + " interstitial is ");
        context.showInterstitial(from);
    }

    public static void setMyApps(final MyFragment context, final LinearLayout offerContainer, int selector) {
            // The container is cleared first, so even an early return leaves it empty.
            offerContainer.removeAllViews();

        Random rand = new Random();
        // Computed from the selector as passed, before a negative value is replaced, so a random
        // selector does not by itself force the random mode.
        boolean showRandom = selector > 15  || MainApplication.isDebug();
        // A negative selector becomes a value from 0 to 19, since nextInt(99) gives 0 to 98.
        if(selector<0) selector = rand.nextInt(99) % 20;
            Logs.logMsg("selector:" + selector);
        String myApp = "com.mitario.game.math.simple";
        int icon = 0;

        String title = "";
        String msg = "";
        PackageManager pm = context.getActivityOnScreen().getPackageManager();
        boolean showMathGame = !isAppInstalled("com.mitario.game.math.simple", pm) || showRandom;
        // The remainder routes the cascade: 0 to 12 try the math app, and if it is skipped
        // (installed and not random), the same remainder falls to the next app's limit.
        if(showMathGame && selector%20 < 13){
            icon = R.drawable.ic_math;
            title = context.getString(R.string.math_ttl);
            int[] vars = new int[] {
                    R.string.math_msg1,
                    R.string.math_msg2,
                    R.string.math_msg3,
            };
            task:{
                // nextInt(99) gives 99 values, so modulo 3 picks each of the three messages 33
                // times out of 99.
                int a = rand.nextInt(99) % vars.length;
                msg = context.getString(vars[a]);
            }
        } else {
            // myApp is updated as the cascade passes each app, even if that app is then skipped,
            // so the dismissal check below uses the last package reached.
            myApp = "com.mitario.lottogen";
            boolean showLoto = !isAppInstalled("com.mitario.lottogen",
                    context.getActivityOnScreen().getPackageManager()) || showRandom;
            // Remainders 13 and 14 land here directly, and 0 to 12 do so when the math app was
            // skipped.
            if(showLoto && selector%20 < 15){
                icon = R.drawable.ic_loto_usa;
                title = context.getString(R.string.loto_ttl);
                int[] vars = new int[] {
                        R.string.loto_msg1,
                        R.string.loto_msg2,
                        R.string.loto_msg3,
                };
                task: {
                    int a = rand.nextInt(99) % vars.length;
                    msg = context.getString(vars[a]);
                }
            }else {
                myApp = "com.mitario.converter_free";
                boolean showConv = !isAppInstalled("com.mitario.converter_free",
                        context.getActivityOnScreen().getPackageManager()) || showRandom;

                // Remainders 15 and 16 reach this app directly; lower ones only when both earlier
                // apps were skipped.
                if(showConv && selector%20 < 17){
                    icon = R.drawable.ic_conv;
                    title = context.getString(R.string.conv_ttl);
                    int[] vars = new int[] {
                            R.string.conv_msg1,
                            R.string.conv_msg2,
                            R.string.conv_msg3,
                    };
                    task:{
                        int a = rand.nextInt(99) % vars.length;
                        msg = context.getString(vars[a]);
                    }
                }else {
                    myApp = "com.mitario.financial_calc_free";
                    boolean showFinan = !isAppInstalled("com.mitario.financial_calc_free",
                            context.getActivityOnScreen().getPackageManager()) || showRandom;

                    // A remainder of 19 fails this test as well, so no app is picked, icon stays 0
                    // and no card is added.
                    if(showFinan && selector%20 < 19){
                        icon = R.drawable.ic_fin;
                        title = context.getString(R.string.fin_ttl);
                        int[] vars = new int[] {
                                R.string.fin_msg1,
                                R.string.fin_msg2,
                                R.string.fin_msg3,
                        };
                        task:{
                            int a = rand.nextInt(99) % vars.length;
                            msg = context.getString(vars[a]);
                        }
                    }
                }
            }
        }

        // A stored 0 means no time was saved. A nonzero time that is earlier than now, the
        // dismissal saved by the close button below, ends the method before anything is inflated.
        long dismissedUntil = PrefUtils.loadFromPrefsLong("MY_APP_DISMISS" + myApp, 0L);
        if(dismissedUntil != 0L){
            if(dismissedUntil < System.currentTimeMillis()){
                Logs.logE("USER dismissed the promo myAPP.");
                return;
            }
        }
        // All three of icon, title and message must be set; they are only when one branch above
        // matched.
        if(icon != 0 && title != null && title.length() >0
                && msg != null && msg.length() > 0){

        LayoutInflater inflater = LayoutInflater.from(context.getActivityOnScreen());
        // Inflated without a parent; it is attached to offerContainer at the end.
        RelativeLayout layoutMyApp = (RelativeLayout)inflater.inflate(R.layout.promote_layout, null);
        TextView titleP = layoutMyApp.findViewById(R.id.promote_ttl);
        TextView msgP = layoutMyApp.findViewById(R.id.promote_msg);
        titleP.setText(title);
        msgP.setText(msg);
        layoutMyApp.findViewById(R.id.icon_promote).setBackground(context.getResources().getDrawable(icon));
        View close = layoutMyApp.findViewById(R.id.close_promote);
        final String pkgName = myApp;

        // The close button is offered only outside random or debug mode; by this point the
        // selector has been made non-negative.
        if(!showRandom && selector >= -1) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offerContainer.removeAllViews();
                    // Stores the current time per package, which the dismissal check at the top of
                    // later calls reads.
                    PrefUtils.saveToPrefsLong("MY_APP_DISMISS" + pkgName, System.currentTimeMillis());
                    Logs.pushClickedEvents("MY_APP_PROMO", "MY_APP_DISMISS" + pkgName, context.getClass().getSimpleName(),
                            "select_content");
                }
            });
            close.setVisibility(View.VISIBLE);
        }else {
            close.setVisibility(View.GONE);
        }
        layoutMyApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the package has no launch entry,
                // which sends the tap to the store link instead.
                Intent launchIntent = context.getActivityOnScreen().getPackageManager().getLaunchIntentForPackage(pkgName);
                if (launchIntent != null) {
                    Logs.pushClickedEvents("MY_APP_PROMO_ON", "Click_" + pkgName, context.getInitialSelectedWindow().name(), "view_item");
                    context.getActivityOnScreen().startActivity(launchIntent);//null pointer check in case package name was not found
                } else /*LINK*/ {
                    Logs.pushClickedEvents("MY_APP_PROMO", "Click_" + pkgName, context.getInitialSelectedWindow().name(), "view_item");
                    // The market scheme opens the store app's page for the package; the referrer
                    // is appended if building it succeeds, else the plain link is used.
                    String link = "market://details?id=" + pkgName;
                    try {
                        String trackingInfo = getTrackingInfo("cpc", context.getCurrentState().name(), "", "local");
                        link = link + trackingInfo;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    context.startActivity(intent);
                }
            }
        });
        offerContainer.addView(layoutMyApp);
        }
    }

    private static String getTrackingInfo(String medium, String term, String content, String campaign){

        // Dots become underscores, so the source reads com_mitario_chess_puzzle; the first replace
        // finds nothing to remove in this string.
        String utm_source = "utm_source%3D" + "com.mitario.chess_puzzle".replaceAll("com\\.logan19gp\\.","").replaceAll("\\.","_");
        String utm_medium = "utm_medium%3D" + medium;
        String utm_content = "utm_content%3D" + content;
        String utm_term = "utm_term%3D" + term;
        String utm_campaign = "utm_campaign%3D" + campaign;
        // %3D and %26 are URL-encoded '=' and '&', so the whole referrer stays one query value.
        // Source is always included and empty or null parts are skipped; e.g. ("cpc", "X", "",
        // "local") gives
        // &referrer=utm_source%3Dcom_mitario_chess_puzzle%26utm_medium%3Dcpc%26utm_term%3DX%26utm_campaign%3Dlocal.
        String link = "&referrer=" + utm_source
                + ((medium != null && medium.length() > 0)? "%26"+utm_medium:"")
                + ((term != null && term.length() > 0)? "%26"+utm_term:"")
                + ((content != null && content.length() > 0)? "%26"+utm_content:"")
                + ((campaign != null && campaign.length() > 0)? "%26"+utm_campaign:"");
        Logs.logE("tracking:"+link);
        return link;
    }

    /**
     * Returns false for a null manager, an unknown package (getApplicationInfo throws, which is
     * swallowed) or an installed but disabled app.
     */
    private static boolean isAppInstalled(String uri, PackageManager pm){
        if(pm == null) return false;
        boolean installed = false;
        try {
            if(pm.getApplicationInfo(uri, 0) == null) return false;
            // The enabled flag is the result, so a disabled copy counts as not installed and the
            // promotion can still show.
            installed = pm.getApplicationInfo(uri, 0).enabled;
            Logs.logMsg("package:" + uri + " is installed = " + installed);
        } catch (Exception e) {
        }
        return installed;
    }
}

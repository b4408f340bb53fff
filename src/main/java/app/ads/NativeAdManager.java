/*
 * Picks and shows one native ad from five network adapters, chosen at random in proportion to
 * per-network weights read from the server entry native_ctrl. init must run first. It checks
 * timing, device and screen limits, parses the config into the weights and shared AdConfig values,
 * builds an adapter for each weighted network that AdAvailability reports ready, and adds a
 * full-window RelativeLayout to the activity's decor view. show fills that container from one
 * ready adapter and sets the showing flag; hide clears the flag and empties the container. All
 * state is held in static fields, and onPause, onResume and destroy forward the activity
 * lifecycle.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import co.garlara.sdk.MyApplication;
import co.garlara.sdk.ads.AdNativeType;
import co.garlara.sdk.ads.AdSize;
import co.garlara.sdk.ads.AdType;
import co.garlara.sdk.p.BaseApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NativeAdManager {
    /**
     * Full-window layer added by init, and the parent of whichever adapter show picks. While it is
     * null, show logs and returns and hide does nothing.
     */
    static RelativeLayout container = null;

    /**
     * One adapter per network. Each stays null unless init found both a weight and AdAvailability
     * readiness for that network.
     */
    private static AdmobNativeAdapter admobAdapter = null;
    private static FacebookNativeAdapter facebookAdapter = null;
    private static InmobiNativeAdapter inmobiAdapter = null;
    private static ApplovinNativeAdapter applovinAdapter = null;
    private static AvocarrotNativeAdapter avocarrotAdapter = null;
    /**
     * Relative weights taken from native_ctrl; -1 marks a network that is off because its key was
     * missing or not numeric. They are kept through destroy and are overwritten by the next init
     * that gets as far as parsing.
     */
    private static int admobWeight = -1;
    private static int facebookWeight = -1;
    private static int inmobiWeight = -1;
    private static int applovinWeight = -1;
    private static int appnextWeight = -1;
    private static int avocarrotWeight = -1;
    /**
     * True from the moment show commits to a pick until hide runs, or until show finds nothing to
     * display. It blocks a second show on top of the first.
     */
    static boolean showing = false;

    // Entries are written as {key=value}{key=value}...
    static Map<String, String> parseConfig(Context ctx, String adname) {
        // Example: {exe=on}{admob=3} gives exe→on and admob→3. Text outside braces is skipped and
        // keys and values are trimmed. Only the first '=' splits, so a value may contain more '='
        // signs, and a repeated key keeps its last value. A null or blank config yields an empty
        // map, never null.
        String config = AdUtils.getServerConfig(ctx, adname);
        Map<String, String> adids = new HashMap<String, String>();

        if (config == null || "".equals(config.trim())) {
            return adids;
        }
        config = config.trim();
        while (true) {
            int startindex = config.indexOf('{');
            if (startindex < 0) {
                break;
            }
            // The '}' that closes the entry is the first one after its '{'; stops when none follows.
            int endindex = config.indexOf('}', startindex);
            if (endindex <= 0) {
                break;
            } else {
                String temp = config.substring(startindex + 1, endindex);
                if (!TextUtils.isEmpty(temp)) {
                    // indexOf greater than 0 rejects both an entry with no '=' and one with an
                    // empty key such as {=5}.
                    if (temp.indexOf("=") > 0) {
                        int splitindex = temp.indexOf("=");
                        String key = temp.substring(0, splitindex).trim();
                        String value = temp.substring(splitindex + 1).trim();
                        adids.put(key, value);
                    }
                }
                // Drops everything up to and including this '}', so each pass of the loop consumes
                // one entry.
                config = config.substring(endindex + 1);
            }
        }
        return adids;
    }

    /**
     * Each existing adapter is told to hide, because show does not record which one it picked.
     */
    public static void hide() {
        if (container != null) {
            showing = false;
            container.setVisibility(View.GONE);
            container.removeAllViews();
            if (admobAdapter != null) {
                admobAdapter.hide();
            }
            if (facebookAdapter != null) {
                facebookAdapter.hide();
            }
            if (inmobiAdapter != null) {
                inmobiAdapter.hide();
            }
            if (applovinAdapter != null) {
                applovinAdapter.hide();
            }
            if (avocarrotAdapter != null) {
                avocarrotAdapter.hide();
            }
        }
    }

    /**
     * The four ints are passed unchanged to the chosen adapter's prepare and show calls.
     */
    public static void show(final int top, final int left, final int right, final int bottom) {
        if (container == null) {
            AdLogger.log("Show Failed: not Init yet", "NativeAD");
            return;
        }
        if (showing) {
            AdLogger.log("Show Failed: It's already show now !!!", "NativeAD");
            return;
        } else {
            // Set before any adapter is chosen, so a second show during this one is refused.
            showing = true;
        }
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        // A network counts only when it has a weight, an adapter and isReady(), so an unready
        // network takes no share of the range.
        int totalWeight = 0;
        if (admobWeight != -1 && admobAdapter != null && admobAdapter.isReady()) {
            totalWeight += admobWeight;
        }
        if (facebookWeight != -1 && facebookAdapter != null && facebookAdapter.isReady()) {
            totalWeight += facebookWeight;
        }
        if (inmobiWeight != -1 && inmobiAdapter != null && inmobiAdapter.isReady()) {
            totalWeight += inmobiWeight;
        }
        if (applovinWeight != -1 && applovinAdapter != null && applovinAdapter.isReady()) {
            totalWeight += applovinWeight;
        }
        if (avocarrotWeight != -1 && avocarrotAdapter != null && avocarrotAdapter.isReady()) {
            totalWeight += avocarrotWeight;
        }
        // Weighted random pick among the ready adapters
        double tw = new Random().nextDouble();
        // tw lies in [0, totalWeight). The checks below add the weights again in a fixed order
        // (facebook, admob, inmobi, applovin, avocarrot) and pick the first network whose running
        // sum reaches tw. Example: with facebook 2 and admob 3 ready, the total is 5. tw 3.1
        // passes facebook (sum 2) and picks admob (sum 5), while tw 1.4 picks facebook, so the two
        // win 2/5 and 3/5 of the time.
        tw = totalWeight * tw;

        // Reset before the pick. Only the admob branch sets it again, so after show it is true
        // only when admob was chosen and the banner was hidden.
        AdConfig.nativeHidBanner = false;
        double minw = 0;
        if (facebookWeight != -1 && facebookAdapter != null && facebookAdapter.isReady()) {
            minw += facebookWeight;
            if (minw >= tw) {
                AdLogger.log("Show: FB", "NativeAD");
                // SQUARE and LONG types sit at the bottom of the container, and every type is
                // aligned left. In each branch the adapter is prepared before addView and shown
                // after it.
                LayoutParams adParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (AdConfig.nativeType == AdNativeType.SQUARE || AdConfig.nativeType == AdNativeType.LONG) {
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                facebookAdapter.prepare(top, left, right, bottom, container);
                container.addView(facebookAdapter, adParams);
                // Unlike the other adapters, facebook's show also receives the container.
                facebookAdapter.show(top, left, right, bottom, container);
                return;
            }
        }
        if (admobWeight != -1 && admobAdapter != null && admobAdapter.isReady()) {
            minw += admobWeight;
            if (minw >= tw) {
                AdLogger.log("Show: AM,auto Hide Banner", "NativeAD");
                AdConfig.nativeHidBanner = true;
                ActivityHolder.hideBanner();
                LayoutParams adParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (AdConfig.nativeType == AdNativeType.SQUARE || AdConfig.nativeType == AdNativeType.LONG) {
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                admobAdapter.prepare(top, left, right, bottom, container);
                container.addView(admobAdapter, adParams);
                admobAdapter.show(top, left, right, bottom);
                return;
            }
        }
        if (inmobiWeight != -1 && inmobiAdapter != null && inmobiAdapter.isReady()) {
            minw += inmobiWeight;
            if (minw >= tw) {
                AdLogger.log("Show: IM", "NativeAD");
                LayoutParams adParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (AdConfig.nativeType == AdNativeType.SQUARE || AdConfig.nativeType == AdNativeType.LONG) {
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                inmobiAdapter.prepare(top, left, right, bottom, container);
                container.addView(inmobiAdapter, adParams);
                inmobiAdapter.show(top, left, right, bottom);
                return;
            }
        }
        if (applovinWeight != -1 && applovinAdapter != null && applovinAdapter.isReady()) {
            minw += applovinWeight;
            if (minw >= tw) {
                AdLogger.log("Show: AL", "NativeAD");
                LayoutParams adParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (AdConfig.nativeType == AdNativeType.SQUARE || AdConfig.nativeType == AdNativeType.LONG) {
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                applovinAdapter.prepare(top, left, right, bottom, container);
                container.addView(applovinAdapter, adParams);
                applovinAdapter.show(top, left, right, bottom);
                return;
            }
        }
        if (avocarrotWeight != -1 && avocarrotAdapter != null && avocarrotAdapter.isReady()) {
            minw += avocarrotWeight;
            if (minw >= tw) {
                AdLogger.log("Show: AV", "NativeAD");
                LayoutParams adParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (AdConfig.nativeType == AdNativeType.SQUARE || AdConfig.nativeType == AdNativeType.LONG) {
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                avocarrotAdapter.prepare(top, left, right, bottom, container);
                container.addView(avocarrotAdapter, adParams);
                avocarrotAdapter.show(top, left, right, bottom);
                return;
            }
        }
        // Reached only when no ready adapter exists, since with totalWeight 0 the range is empty;
        // nothing shows, so a later show() may try again.
        AdLogger.log("Show Failed: No ad available !!", "NativeAD");
        showing = false;
        // Hiding the container again keeps an empty full-window layer from staying visible.
        container.setVisibility(View.GONE);
    }

    /**
     * Each guard returns before the container is created, so a failed init leaves show refusing.
     * The checks run in this order: native type set, AdConfig.adDelay elapsed since first start,
     * device SDK at least HONEYCOMB, screen at least 320 in both width and height, then the server
     * config.
     */
    public static void init(Activity mContext) {
        if (AdConfig.nativeType == null) {
            AdLogger.log("Init Failed: native type is null !!!", "NativeAD");
            return;
        }

        long firstStart = MyApplication.getInstance().getConfig().getFirstStartTime();
        long curTime = System.currentTimeMillis();
        // A first start time of 0 or less is treated like a delay that has not yet passed, so init
        // stops here.
        if (firstStart <= 0 || curTime - firstStart <= AdConfig.adDelay) {
            AdLogger.log("Init Failed: Ad should delay for :" + AdConfig.adDelay + "!!!", "NativeAD");
            return;
        }

        if (BaseApplication.getInstance().getConfig().getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
            AdLogger.log("Init Failed: Client Device SDK Version is :" + BaseApplication.getInstance().getConfig().getSdkVersion() + "!!!",
                    "NativeAD");
            return;
        }

        if (AdSize.getScreenWidth() < 320 || AdSize.getScreenHeight() < 320) {
            AdLogger.log("Init Failed: Small Screen !!", "NativeAD");
            return;
        }
        Map<String, String> config = parseConfig(mContext, "native_ctrl");
        if (config.size() == 0 || TextUtils.isEmpty(config.get("exe"))) {
            AdLogger.log("Init Failed: Server lost information about native_ctrl !!", "NativeAD");
            return;
        }
        String open = config.get("exe");
        // Switched on by exe set to true or on in any letter case, or by a value AdUtils.isNumeric
        // accepts that parses above 0. exe=0, off or anything else stops init.
        if (open.equalsIgnoreCase("true") || open.equalsIgnoreCase("on")
                || (AdUtils.isNumeric(open) && Integer.parseInt(open) > 0)) {
        } else {
            AdLogger.log("Init Failed: Server have close the native AD !!", "NativeAD");
            return;
        }
        // withBanner and withNgs default to 0, and each network weight defaults to -1, when its
        // key is missing or not numeric. For example, {admob=5}{facebook=x} gives admob 5 and
        // facebook -1.
        AdConfig.withBanner = (!TextUtils.isEmpty(config.get("withBanner")) && AdUtils.isNumeric(config.get("withBanner"))) ? Integer
                .parseInt(config.get("withBanner")) : 0;
        AdConfig.withNgs = (!TextUtils.isEmpty(config.get("withNgs")) && AdUtils.isNumeric(config.get("withNgs"))) ? Integer
                .parseInt(config.get("withNgs")) : 0;
        admobWeight = (!TextUtils.isEmpty(config.get("admob")) && AdUtils.isNumeric(config.get("admob"))) ? Integer
                .parseInt(config.get("admob")) : -1;
        facebookWeight = (!TextUtils.isEmpty(config.get("facebook")) && AdUtils.isNumeric(config.get("facebook"))) ? Integer
                .parseInt(config.get("facebook")) : -1;
        inmobiWeight = (!TextUtils.isEmpty(config.get("inmobi")) && AdUtils.isNumeric(config.get("inmobi"))) ? Integer
                .parseInt(config.get("inmobi")) : -1;
        applovinWeight = (!TextUtils.isEmpty(config.get("applovin")) && AdUtils.isNumeric(config.get("applovin"))) ? Integer
                .parseInt(config.get("applovin")) : -1;
        appnextWeight = (!TextUtils.isEmpty(config.get("appnext")) && AdUtils.isNumeric(config.get("appnext"))) ? Integer
                .parseInt(config.get("appnext")) : -1;
        avocarrotWeight = (!TextUtils.isEmpty(config.get("avocarrot")) && AdUtils.isNumeric(config.get("avocarrot"))) ? Integer
                .parseInt(config.get("avocarrot")) : -1;

        if (admobWeight == -1 && facebookWeight == -1 && inmobiWeight == -1 && applovinWeight == -1
                && appnextWeight == -1 && avocarrotWeight == -1) {
            AdLogger.log("Init Failed: Weight is all close !!", "NativeAD");
            return;
        }
        // Adapter fields are not reset beforehand, so an adapter from an earlier init stays when
        // this pass does not build a new one.
        if (admobWeight != -1 && AdAvailability.isAdReady(AdType.Native, "admob")) {
            admobAdapter = new AdmobNativeAdapter(mContext);
        }
        if (facebookWeight != -1 && AdAvailability.isAdReady(AdType.Native, "facebook")) {
            facebookAdapter = new FacebookNativeAdapter(mContext);
        }
        if (inmobiWeight != -1 && AdAvailability.isAdReady(AdType.Native, "inmobi")) {
            inmobiAdapter = new InmobiNativeAdapter(mContext);
        }
        if (applovinWeight != -1 && AdAvailability.isAdReady(AdType.Native, "applovin")) {
            applovinAdapter = new ApplovinNativeAdapter(mContext);
        }
        if (avocarrotWeight != -1 && AdAvailability.isAdReady(AdType.Native, "avocarrot")) {
            avocarrotAdapter = new AvocarrotNativeAdapter(mContext);
        }

        if (admobAdapter == null && facebookAdapter == null && inmobiAdapter == null && applovinAdapter == null
                && avocarrotAdapter == null) {
            AdLogger.log("Init Failed: Weight or ID is all close !!", "NativeAD");
            return;
        }
        // Added to the decor view with FILL_PARENT in both directions, so it covers the whole
        // window until attachTo moves it.
        container = new RelativeLayout(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        ((ViewGroup) mContext.getWindow().getDecorView()).addView(container, params);
    }

    /**
     * Moves the container from its current parent to parent. Any exception, such as the one from a
     * null container before init, is swallowed and the method then does nothing more.
     */
    public static void attachTo(ViewGroup parent) {
        try {
            ((ViewGroup) container.getParent()).removeView(container);
            parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
        } catch (Exception e) {
        }
    }

    public static boolean isReady() {

        // Clears nativeHidBanner as a side effect before any adapter is asked whether it is ready.
        AdConfig.nativeHidBanner = false;
        return container != null && (admobAdapter != null && admobAdapter.isReady())
                || (facebookAdapter != null && facebookAdapter.isReady())
                || (applovinAdapter != null && applovinAdapter.isReady())
                || (avocarrotAdapter != null && avocarrotAdapter.isReady())
                || (inmobiAdapter != null && inmobiAdapter.isReady());

    }

    /**
     * Only the admob and inmobi adapters receive pause; the other adapters get no lifecycle calls
     * here.
     */
    public static void onPause() {
        if (admobAdapter != null) {
            admobAdapter.onPause();
        }
        if (inmobiAdapter != null) {
            inmobiAdapter.onPause();
        }
    }

    /**
     * Only admob gets a destroy call; the other adapters are just dropped. The container goes with
     * the activity, so show() refuses until init runs again; the weights are kept.
     */
    public static void destroy(Activity context) {
        try {
            if (admobAdapter != null) {
                admobAdapter.destroy();
            }
            ((ViewGroup) context.getWindow().getDecorView()).removeView(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after the try, so every reference is dropped even when destroy or removeView
        // throws.
        admobAdapter = null;
        facebookAdapter = null;
        inmobiAdapter = null;
        applovinAdapter = null;
        avocarrotAdapter = null;
        container = null;
    }

    /**
     * Mirrors onPause: only the admob and inmobi adapters are resumed.
     */
    public static void onResume() {
        if (admobAdapter != null) {
            admobAdapter.onResume();
        }
        if (inmobiAdapter != null) {
            inmobiAdapter.onResume();
        }
    }

}

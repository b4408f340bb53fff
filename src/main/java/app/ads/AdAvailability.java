/*
 * Decides whether an ad network can serve a given ad type right now. isAdReady first asks
 * isSdkPresent whether the network's SDK is on the classpath; that check probes one marker class
 * per network and caches the outcome in a public static int. Only then does isAdReady check that
 * the network's config is set for this ad type: a non-empty ID string, a minimum number of entries
 * in an ID array from AdConfig, or, for applovin, a manifest meta-data key read through AdUtils.
 * Any type and network pair without a branch returns false.
 */
package app.ads;

import android.os.Build;
import android.text.TextUtils;

import co.garlara.sdk.ads.AdType;

public class AdAvailability {


    /**
     * Each *Loaded field caches the class probe for one network: 0 means not yet checked, 1
     * present and -1 absent. They are public and static, so any code can set one back to 0 to
     * force a new probe.
     */
    public static int admobLoaded = 0;
    public static int facebookLoaded = 0;
    public static int inmobiLoaded = 0;
    public static int mobileCoreLoaded = 0;
    public static int baiduLoaded = 0;
    public static int vungleLoaded = 0;
    public static int unityLoaded = 0;
    public static int adColonyLoaded = 0;
    public static int applovinLoaded = 0;
    public static int ampiriLoaded = 0;
    public static int appnextLoaded = 0;
    public static int avocarrotLoaded = 0;
    public static int adjustLoaded = 0;

    /**
     * Returns true only when the SDK check passes and the config this type needs on this network
     * is set. Thresholds differ per type: with "inmobi", Banner needs at least 2 inmobiIds, Ngs at
     * least 3 and Native at least 4.
     */
    public static boolean isAdReady(AdType type, String network) {

        // Runs first, so config is never read for a network whose SDK classes are absent; for
        // "self" it always passes.
        if (!isSdkPresent(network)) {
            return false;
        }

        // Icon and Push requests match none of these branches and fall through to the final false.
        if (AdType.Ngs == type) {

            if ("admob".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.ngsAdmobId) || AdConfig.ngsAdmobIds.length >= 0;
            } else if ("facebook".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.ngsFacebookId);
            } else if ("fbn".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.ngsFbnId);
            } else if ("inmobi".equals(network)) {
                return AdConfig.inmobiIds.length >= 3;
            } else if ("baidu".equals(network)) {
                return AdConfig.baiduIds.length >= 3;
            } else if ("applovin".equals(network)) {
                // Applovin readiness comes from the applovin.sdk.key meta-data entry rather than
                // from AdConfig; the same test repeats under Native and Video.
                return !TextUtils.isEmpty(AdUtils.readMetaData("applovin.sdk.key"));
            } else if ("ampiri".equals(network)) {
                return AdConfig.ampiriIds.length >= 2;
            } else if ("appnext".equals(network)) {
                // Appnext needs API level 14 or later; Ngs needs one appnext ID, while Video needs
                // at least two.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AdConfig.appnextIds.length > 0;
            } else if ("avocarrot".equals(network)) {
                return AdConfig.avocarrotIds.length >= 2;
            } else if ("self".equals(network)) {
                // The "self" network needs no SDK or ID, so Ngs and Banner always report it ready;
                // Native and Video have no "self" branch.
                return true;
            }

        } else if (AdType.Banner == type) {

            if ("admob".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.bannerAdmobId) || AdConfig.bannerAdmobIds.length >= 0;
            } else if ("facebook".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.bannerFacebookId);
            } else if ("fbn".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.bannerFbnId);
            } else if ("inmobi".equals(network)) {
                return AdConfig.inmobiIds.length >= 2;
            } else if ("baidu".equals(network)) {
                return AdConfig.baiduIds.length >= 2;
            } else if ("ampiri".equals(network)) {
                return AdConfig.ampiriIds.length >= 1;
            } else if ("avocarrot".equals(network)) {
                return AdConfig.avocarrotIds.length >= 2;
            } else if ("self".equals(network)) {
                return true;
            }

        } else if (AdType.Native == type) {

            if ("applovin".equals(network)) {
                return !TextUtils.isEmpty(AdUtils.readMetaData("applovin.sdk.key"));
            } else if ("admob".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.nativeAdmobId);
            } else if ("facebook".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.fbNative);
            } else if ("inmobi".equals(network)) {
                return AdConfig.inmobiIds.length >= 4;
            } else if ("avocarrot".equals(network)) {
                return AdConfig.avocarrotIds.length >= 2;
            }

        } else if (AdType.Video == type) {

            if ("unity".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.unityId);
            } else if ("vungle".equals(network)) {
                return !TextUtils.isEmpty(AdConfig.vungleId);
            } else if ("adcolony".equals(network)) {
                // AdColony needs both an app ID and a zone ID, and API level 14 or later.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                        && !TextUtils.isEmpty(AdConfig.adcolonyAppId)
                        && !TextUtils.isEmpty(AdConfig.adcolonyZoneId);
            } else if ("applovin".equals(network)) {
                return !TextUtils.isEmpty(AdUtils.readMetaData("applovin.sdk.key"));
            } else if ("ampiri".equals(network)) {
                return AdConfig.ampiriIds.length >= 3;
            } else if ("appnext".equals(network)) {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AdConfig.appnextIds.length > 1;
            }

            return false;
        }

        return false;
    }


    /**
     * Names are compared with equals, so matching is case-sensitive. "mobilecore" and "Adjust" are
     * probed here, but isAdReady has no branch for them, and any unlisted name returns false.
     */
    public static boolean isSdkPresent(String network) {

        if ("admob".equals(network)) {

            // The first call probes the marker class and stores 1 or -1; later calls only read the
            // cached value, so an absent SDK is not probed again until the field is reset. Every
            // branch below follows this pattern.
            if (admobLoaded == 0) {

                admobLoaded = AdUtils.classExists("com.google.android.gms.ads.AdActivity") ? 1 : -1;
            }
            return admobLoaded == 1;
        } else if ("inmobi".equals(network)) {

            if (inmobiLoaded == 0) {
                inmobiLoaded = AdUtils.classExists("com.inmobi.ads.InMobiBanner") ? 1 : -1;
            }
            return inmobiLoaded == 1;
        } else if ("facebook".equals(network) || "fbn".equals(network)) {
            if (facebookLoaded == 0) {
                facebookLoaded = AdUtils.classExists("com.facebook.ads.AdSettings") ? 1 : -1;
            }
            return facebookLoaded == 1;
        } else if ("applovin".equals(network)) {
            if (applovinLoaded == 0) {
                applovinLoaded = AdUtils.classExists("com.applovin.sdk.AppLovinSdk") ? 1 : -1;
            }
            return applovinLoaded == 1;
        } else if ("baidu".equals(network)) {
            if (baiduLoaded == 0) {
                baiduLoaded = AdUtils.classExists("com.baidu.mobads.AdView") ? 1 : -1;
            }
            return baiduLoaded == 1;
        } else if ("mobilecore".equals(network)) {
            if (mobileCoreLoaded == 0) {
                mobileCoreLoaded = AdUtils.classExists("com.ironsource.mobilcore.InstallationTracker") ? 1 : -1;
            }
            return mobileCoreLoaded == 1;
        } else if ("vungle".equals(network)) {
            if (vungleLoaded == 0) {
                vungleLoaded = AdUtils.classExists("com.vungle.publisher.VunglePub") ? 1 : -1;
            }
            return vungleLoaded == 1;
        } else if ("unity".equals(network)) {
            if (unityLoaded == 0) {
                unityLoaded = AdUtils.classExists("com.unity3d.ads.android.UnityAds") ? 1 : -1;
            }
            return unityLoaded == 1;
        } else if ("adcolony".equals(network)) {
            if (adColonyLoaded == 0) {
                adColonyLoaded = AdUtils.classExists("com.jirbo.adcolony.AdColony") ? 1 : -1;
            }
            return adColonyLoaded == 1;
        } else if ("ampiri".equals(network)) {
            if (ampiriLoaded == 0) {
                ampiriLoaded = AdUtils.classExists("com.ampiri.sdk.banner.VideoAd") ? 1 : -1;
            }
            return ampiriLoaded == 1;
        } else if ("appnext".equals(network)) {
            if (appnextLoaded == 0) {
                appnextLoaded = AdUtils.classExists("com.appnext.ads.fullscreen.RewardedVideo") ? 1 : -1;
            }
            return appnextLoaded == 1;
        } else if ("avocarrot".equals(network)) {
            if (avocarrotLoaded == 0) {
                avocarrotLoaded = AdUtils.classExists("com.avocarrot.androidsdk.AvocarrotCustom") ? 1 : -1;
            }
            return avocarrotLoaded == 1;
        } else if ("Adjust".equals(network)) {
            if (adjustLoaded == 0) {
                adjustLoaded = AdUtils.classExists("com.adjust.sdk.Adjust") ? 1 : -1;
            }
            return adjustLoaded == 1;
        } else if ("self".equals(network)) {
            return true;
        }

        return false;
    }
}

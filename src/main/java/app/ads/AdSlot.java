/*
 * Tracks one ad placement's load state and forwards its events to an optional AdCloseListener and
 * to AdManager. state goes from 0 to 1 in cacheAd and to 2 in onLoadSuccess; onLoadFailed and
 * onAdShown set it back to 0. canLoad and isReady both require a priority other than -1, so a slot
 * does nothing until one is assigned.
 */
package app.ads;

import android.text.TextUtils;

import co.garlara.sdk.ads.AdType;

import java.util.HashMap;
import java.util.Map;

public class AdSlot {

    public int priority = -1;
    public int failCount = 0;
    // 0: idle, 1: cacheAd requested, 2: loaded
    public int state = 0;

    public AdType adType;
    public AdCloseListener listener = null;
    public String adKey = "";
    public Map<String, String> extras = new HashMap<>();
    public String logPrefix = "";

    /**
     * Three failures in a row block loading: after onLoadFailed runs three times with no success
     * in between, failCount is 3 and this returns false even while the slot is idle.
     */
    public boolean canLoad() {
        return state == 0 && failCount < 3 && priority != -1;
    }

    public boolean isReady() {
        return priority != -1 && 2 == state;
    }

    public void onLoadSuccess() {
        log("Load Success");
        // A success resets the count of consecutive failures.
        failCount = 0;
        state = 2;

        if (listener != null) {
            listener.onAdReceive();
        }
    }

    public void onLoadFailed(AdError error) {
        log("Load Failed:" + error.message);
            failCount++;
        state = 0;

        if (listener != null) {
            listener.onAdFailed(error);
        }
    }

    public void cacheAd() {
        log("CacheAd:" + adKey);
        state = 1;
    }

    /**
     * Sets state to whatever value is passed and always notifies the listener; the log line is
     * written only when msg is non-empty.
     */
    public void changeMode(final int mode, final String msg) {

        if (!TextUtils.isEmpty(msg)) {
            log("Mode Changed:" + mode + " " + msg);
        }
        state = mode;

        if (listener != null) {
            listener.onAdModeChanged();
        }
    }

    public void onAdShown() {
        log("Show AD");
        AdManager.notifyShow();
        // Showing uses up the loaded ad, returning the slot to idle so canLoad can allow the next
        // load.
        state = 0;
    }

    public void onAdClicked() {
        AdManager.notifyClick();

        if (listener != null) {
            listener.onAdClick();
        }
    }

    /**
     * Closing leaves state unchanged; onAdShown is what resets it.
     */
    public void onAdClosed() {
        log("Close AD");
        AdManager.notifyClose();
    }

    public void onRewarded() {
        log("Reward AD");

        // Reward only while a reward is pending, then clear the flag
        if (AdManager.rewardListener != null && AdManager.rewardPending) {
            AdManager.rewardListener.reward();
        }

        AdManager.rewardPending = false;
    }

    public AdSlot(AdType adType, String logPrefix) {
        this.adType = adType;
        this.logPrefix = logPrefix;
    }

    /**
     * Each ad type is logged under its own tag, with logPrefix placed before the message.
     */
    public void log(String message) {
        switch (adType) {
            case Ngs:
                AdLogger.log(logPrefix + " " + message, "NgsAD");
                break;
            case Video:
                AdLogger.log(logPrefix + " " + message, "VideoAD");
                break;
            case Native:
                AdLogger.log(logPrefix + " " + message, "NativeAD");
                break;
            case Banner:
                AdLogger.log(logPrefix + " " + message, "BannerAD");
                break;
            case Icon:
                AdLogger.log(logPrefix + " " + message, "IconAD");
                break;
            case Push:
                AdLogger.log(logPrefix + " " + message, "PushAD");
                break;
        }
    }
}

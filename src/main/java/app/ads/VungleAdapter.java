/*
 * Wraps the Vungle publisher SDK as a video network of AdNetwork and reports the SDK's events to
 * one Video AdSlot. initAdapter must create that slot before setIds, cacheVideo, adVideo or any
 * listener callback runs, because each of them reads the slot from adStatuses.
 */
package app.ads;

import co.garlara.sdk.ads.AdType;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleAdapter extends AdNetwork {
    /**
     * The single shared instance; the private constructor keeps any other instance from being
     * made.
     */
    public static VungleAdapter instance = new VungleAdapter();

    private EventListener eventListener = new EventListener() {
        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {
            // Closed is reported before clicked.
            adStatuses.get(AdType.Video).onAdClosed();
            if (wasCallToActionClicked) {
                adStatuses.get(AdType.Video).onAdClicked();
            }
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            // Only a video watched to its end earns the reward
            if (isCompletedView) {
                adStatuses.get(AdType.Video).onRewarded();
            }
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            // Only a change to playable counts as a load; a change to unplayable reports nothing.
            if (isAdPlayable) {
                adStatuses.get(AdType.Video).onLoadSuccess();
            }
        }

        @Override
        public void onAdUnavailable(String reason) {
            // The SDK's reason string becomes the error message, with code 0.
            adStatuses.get(AdType.Video).onLoadFailed(new AdError(reason, 0));
        }
    };

    private VungleAdapter() {
        name = "vungle";
        shortName = "VG";
    }

    @Override
    public void adVideo() {
        // When no ad is playable nothing happens, and no failure is reported. onAdShown is marked
        // before playback starts.
        if (VunglePub.getInstance().isAdPlayable()) {
            adStatuses.get(AdType.Video).onAdShown();
            VunglePub.getInstance().playAd();
        }
    }

    @Override
    protected void cacheVideo() {
        AdType key = AdType.Video;
        if (getCanLoadAd(key)) {
            // The SDK is initialised with the slot's adKey on every cache attempt, so setIds must
            // have run before this.
            VunglePub.getInstance().init(mActivity, adStatuses.get(key).adKey);
            VunglePub.getInstance().setEventListeners(eventListener);
            adStatuses.get(key).cacheAd();
        }
    }

    @Override
    protected void initAdapter() {
        adStatuses.put(AdType.Video, new AdSlot(AdType.Video, getShortName()));
    }

    @Override
    public void onPause() {
        VunglePub.getInstance().onPause();
    }

    @Override
    public void onResume() {
        VunglePub.getInstance().onResume();
    }

    @Override
    public void setIds(String ids) {
        // The ids argument is not read; the key always comes from AdConfig.vungleId.
        adStatuses.get(AdType.Video).adKey = AdConfig.vungleId;
    }
}

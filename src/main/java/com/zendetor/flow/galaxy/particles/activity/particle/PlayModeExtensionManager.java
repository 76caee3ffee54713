/*
 * Owns the rewarded video ad and the current play-mode extension. A reward switches to BIG_BANG
 * through scheduleNewExtension, which notifies the listener and starts a daemon Timer that returns
 * to NO_EXTENSION after the mode's getMillisToDisable() ms. A loaded event that arrives while an
 * extension is active is held in isRewardedLoadEventInQueue and published through the handler once
 * the timer ends the mode. Another video is requested after each close and each reward.
 */
package com.zendetor.flow.galaxy.particles.activity.particle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zendetor.flow.galaxy.particles.PlayModeExtension;

import java.util.Timer;
import java.util.TimerTask;

final class PlayModeExtensionManager implements RewardedVideoAdListener {
    public interface PlayModeExtensionEventListener {
        void onExtensionRewardedVideoLoaded();
        void onExtensionRewardedVideoClosed();
        void onExtensionChange(PlayModeExtension oldExtension, PlayModeExtension newExtension);
    }

    /**
     * Message what value; the handler ignores it and always checks the queued flag.
     */
    private static final int CONSUME_QUEUED_REWARDED_LOADED_EVENT_IF_EXISTS = 0;
    private RewardedVideoAd rewardedVideoAd;
    private PlayModeExtension playModeExtension = PlayModeExtension.NO_EXTENSION;
    private PlayModeExtensionEventListener playModeExtensionEventListener;
    private Timer timer;
    private boolean isRewardedLoadEventInQueue;
    /**
     * Start time of the current mode; isExtensionActive measures elapsed time from it.
     */
    private long modeStartMillis;
    /**
     * Bound to the looper of the constructing thread, the activity's UI thread in
     * ParticlesActivity, so a queued loaded event reaches the listener there instead of on the
     * timer thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            consumeQueuedRewardedLoadedEventIfExists();
            return true;
        }

        private void consumeQueuedRewardedLoadedEventIfExists() {
            if (isRewardedLoadEventInQueue) {
                isRewardedLoadEventInQueue = false;
                publishRewardedVideoAdLoadedEvent();
            }
        }
    });

    public PlayModeExtensionManager(Context context) {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    public void loadRewardedAds() {
        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    public void showRewardedAds() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    public void scheduleNewExtension(PlayModeExtension playModeExtension) {
        // The listener is told the old and new modes before the field changes.
        publishModeChangeEvent(this.playModeExtension, playModeExtension);
        this.playModeExtension = playModeExtension;
        modeStartMillis = System.currentTimeMillis();
        // Daemon timer that ends the new mode after its getMillisToDisable() ms. The previous
        // mode's timer is cancelled, so its task cannot end the new mode early.
        if (timer != null)
            timer.cancel();
        timer = new Timer(true);
        timer.schedule(newTimerTask(), playModeExtension.getMillisToDisable());
    }

    public void setPlayModeExtensionEventListener(PlayModeExtensionEventListener listener) {
        this.playModeExtensionEventListener = listener;
    }

    public PlayModeExtension getPlayModeExtension() {
        return playModeExtension;
    }

    private TimerTask newTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so this mode-change event is published there, unlike
                // the loaded event, which is handed to the handler.
                modeStartMillis = System.currentTimeMillis();
                publishModeChangeEvent(playModeExtension, PlayModeExtension.NO_EXTENSION);
                playModeExtension = PlayModeExtension.NO_EXTENSION;
                handler.sendEmptyMessage(CONSUME_QUEUED_REWARDED_LOADED_EVENT_IF_EXISTS); // Publish a queued loaded event on the handler's thread
            }
        };
    }

    private void publishModeChangeEvent(PlayModeExtension oldMode, PlayModeExtension newMode) {
        if (playModeExtensionEventListener != null)
            playModeExtensionEventListener.onExtensionChange(oldMode, newMode);
    }

    private boolean isExtensionActive() {
        // Example: with D = getMillisToDisable(), a load arriving 0.5*D after BIG_BANG started
        // counts as active and is queued; NO_EXTENSION is never active.
        long currentTime = System.currentTimeMillis() - modeStartMillis;
        return currentTime < playModeExtension.getMillisToDisable() && playModeExtension != PlayModeExtension.NO_EXTENSION;
    }

    private void publishRewardedVideoAdLoadedEvent() {
        if (playModeExtensionEventListener != null)
            playModeExtensionEventListener.onExtensionRewardedVideoLoaded();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Holds the gift back while an extension runs; the timer task later releases it through
        // the handler.
        if (isExtensionActive()) {
            isRewardedLoadEventInQueue = true;
        } else {
            publishRewardedVideoAdLoadedEvent();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (playModeExtensionEventListener != null)
            playModeExtensionEventListener.onExtensionRewardedVideoClosed();
        // A fresh video is requested so the gift can appear again.
        loadRewardedAds();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward starts BIG_BANG at once and requests the next video.
        scheduleNewExtension(PlayModeExtension.BIG_BANG);
        loadRewardedAds();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // A failed load is only logged; nothing here retries it.
        Log.d(getClass().getPackage().getName(), "Failed rewarded ads");
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}

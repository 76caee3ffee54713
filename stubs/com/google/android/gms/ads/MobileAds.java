/*
 * Stand-in for Google Mobile Ads' MobileAds (an ad service, not rebuilt here). By default no ad is
 * served: every load answers its listener's failed-to-load call with a no-fill code on the main
 * thread, as the real service does after a network round. Only a test's own call to
 * setServing(true) makes loads answer loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static boolean serving;

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    public static void setServing(boolean serving) {
        MobileAds.serving = serving;
    }

    /** Posts to the main thread either loaded.run() or failed.run(), by the switch. */
    public static void answer(final Runnable loaded, final Runnable failed) {
        final boolean served = serving;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                (served ? loaded : failed).run();
            }
        });
    }
}

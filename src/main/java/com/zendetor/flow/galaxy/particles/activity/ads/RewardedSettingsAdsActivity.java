/*
 * Shows a loading screen while a background thread polls SettingsActivity.getRewardedAdsStatus()
 * about once a second, then swaps in a failed or loaded layout. The poller sends its final status
 * as a Message to the handler, so every layout switch happens on the thread that built the
 * activity. The loaded layout's unlock and cancel buttons end the activity with RESULT_OK or
 * RESULT_CANCELED for the caller.
 */
package com.zendetor.flow.galaxy.particles.activity.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zendetor.flow.galaxy.particles.R;
import com.zendetor.flow.galaxy.particles.activity.settings.SettingsActivity;

public class RewardedSettingsAdsActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key whose string value is placed between the unlock and feature strings in the
     * loaded layout's text.
     */
    public static final String EXTRA_FEATURE_NAME = "feature.name";

    /**
     * Built while the activity is constructed, so it is bound to the main looper and the poller's
     * result is applied on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            SettingsActivity.RewardedAdsStatus adsStatus = (SettingsActivity.RewardedAdsStatus) msg.obj;
            switch (adsStatus) {
                case FAILED:
                    setContentViewFailed();
                    break;
                case LOADING:
                    setContentViewLoading();
                    break;
                case LOADED:
                    setContentViewLoaded();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading layout is shown at once because the poller needs at least one second before
        // it reports.
        setContentViewLoading();
        new Thread(new AdsStatusChecker()).start();
    }

    /**
     * The status is read before each one-second sleep, so even an immediate LOADED is reported
     * after about 1000 ms; while LOADING persists, reads happen near 0, 1000, ... 7000 ms and the
     * loop stops once 8000 ms have passed.
     */
    private class AdsStatusChecker implements Runnable {
        public void run() {
            long initialMillis = System.currentTimeMillis();
            SettingsActivity.RewardedAdsStatus status;
            long duration;
            while (true) {

                status = SettingsActivity.getRewardedAdsStatus();

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // An interrupt only cuts one sleep short; the 8000 ms limit is measured by the
                    // clock, not by counting passes.
                    e.printStackTrace();
                }

                duration = System.currentTimeMillis() - initialMillis;
                if (status != SettingsActivity.RewardedAdsStatus.LOADING || duration >= 8000L) {
                    break;
                }
            }

            // A poll that ends at 8000 ms still LOADING reports FAILED; a status read before then
            // is kept.
            if (status == SettingsActivity.RewardedAdsStatus.LOADING) {
                status = SettingsActivity.RewardedAdsStatus.FAILED;
            }

            Message message = new Message();
            // The enum travels in obj and is cast back in handleMessage.
            message.obj = status;
            handler.sendMessage(message);
        }
    }

    public void setContentViewFailed() {
        setContentView(R.layout.activity_show_ads_part_failed);
    }

    public void setContentViewLoading() {
        setContentView(R.layout.activity_show_ads_part_loading);
    }

    public void setContentViewLoaded() {
        setContentView(R.layout.activity_show_ads_part_loaded);
        // Listeners are attached only here because the unlock and cancel views exist only in the
        // loaded layout.
        findViewById(R.id.unlock).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        String feat = getIntent().getStringExtra(EXTRA_FEATURE_NAME);
        String unlock = getResources().getString(R.string.unlock);
        String feature = getResources().getString(R.string.feature);
        ((TextView) findViewById(R.id.feature_info)).setText(String.format("%s %s %s", unlock, feat, feature));
    }

    @Override
    public void onClick(View v) {
        // Each button sets the result read by the starting activity's onActivityResult, then
        // finishes; other view ids do nothing.
        switch (v.getId()) {
            case R.id.cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.unlock:
                setResult(Activity.RESULT_OK);
                finish();
        }
    }
}

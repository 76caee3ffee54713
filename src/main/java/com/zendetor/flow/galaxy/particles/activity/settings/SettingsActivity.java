/*
 * Runs the wallpaper settings screen. Two seek bars save speed and particle-count percentages to
 * default shared preferences when a drag ends. A button opens the system live-wallpaper preview
 * for MainWallpaperService, and both settings start behind lock overlays. Clicking a lock records
 * which feature was picked and launches RewardedSettingsAdsActivity; an OK result shows the
 * preloaded rewarded video, whose reward callback stores the unlock flag and hides that overlay.
 * The ad SDK is set up only while some feature is still locked, and a static load status tells the
 * click path whether to request a new ad.
 */
package com.zendetor.flow.galaxy.particles.activity.settings;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zendetor.flow.galaxy.particles.R;
import com.zendetor.flow.galaxy.particles.activity.ads.RewardedSettingsAdsActivity;
import com.zendetor.flow.galaxy.particles.live.wallpaper.MainWallpaperService;
import com.zendetor.flow.galaxy.particles.widgets.GalaxySeekBar;

public class SettingsActivity extends Activity implements View.OnClickListener, RewardedVideoAdListener, GalaxySeekBar.OnSpeedProgressChangeListener {

    /**
     * The two unlock keys serve both as preference keys for the unlocked flags and as the feature
     * codes passed between onClick, the ad flow and onRewarded.
     */
    private static final String EXTRA_UNLOCKED_SPEED = "extra.unlocked.speed";
    private static final String EXTRA_UNLOCKED_PARTICLES_COUNT = "extra.unlocked.particles.count";
    public static final String EXTRA_SPEED_VALUE = "extra.speed.value";
    public static final String EXTRA_PARTICLES_COUNT_PERCENTAGE_VALUE = "extra.particles.count.percentage.value";

    private GalaxySeekBar speedSeekBar, particlesCountPercentageSeekBar;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Request code that marks results coming back from RewardedSettingsAdsActivity, as opposed to
     * the wallpaper preview's code 0.
     */
    private final int REQUEST_CODE_SHOW_ADS = 100;

    /**
     * Set on each lock click before the ad flow starts and read in onRewarded to pick which unlock
     * key is written.
     */
    private String selectedToUnlockFeatureExtraCode;

    public enum RewardedAdsStatus {FAILED, LOADED, LOADING}

    /**
     * Static, so the load state outlives any single activity instance within the process and is
     * readable through the public accessors.
     */
    private static RewardedAdsStatus REWARDED_ADS_STATUS = RewardedAdsStatus.LOADING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        this.speedSeekBar = (GalaxySeekBar) findViewById(R.id.speed_seek_bar);
        this.particlesCountPercentageSeekBar = (GalaxySeekBar) findViewById(R.id.particles_count_percentage_seek_bar);

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is kept and reused for every later write in this class, with a synchronous
        // commit each time.
        this.editor = sharedPreferences.edit();
        editor.commit();

        // Must run after sharedPreferences is assigned, since loadAllSeekBarValues throws when it
        // is null.
        loadAllSeekBarValues();
        initializeListeners();

        // Also hides the overlay of each feature already unlocked; the result is false unless both
        // are unlocked.
        boolean activitiesLocked = !(tryToUnlockAllLayouts());

        // With both features unlocked no ad instance is created and rewardedVideoAd stays null,
        // which the lifecycle overrides check for.
        if (activitiesLocked) {
            // Use an activity context to get the rewarded video instance.
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            this.rewardedVideoAd.setRewardedVideoAdListener(this);

            loadRewardedVideoAd();
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.live_wallpaper_anim);
        findViewById(R.id.live_wallpaper_image_view).startAnimation(animation);


        findViewById(R.id.live_wallpaper_image_view).setOnClickListener(this);

    }

    private final void loadAllSeekBarValues() {
        if (this.sharedPreferences == null) {
            throw new IllegalStateException("SharedPreferences is null");
        }

        // Falls back to 50 for either bar when no value has been saved yet.
        final int speedValue = this.sharedPreferences.getInt(EXTRA_SPEED_VALUE, 50);
        this.speedSeekBar.setProgress(speedValue);

        final int particlesCountPercentageValue = this.sharedPreferences.getInt(EXTRA_PARTICLES_COUNT_PERCENTAGE_VALUE, 50);
        this.particlesCountPercentageSeekBar.setProgress(particlesCountPercentageValue);


    }

    private final void initializeListeners() {
        findViewById(R.id.speed_lock_layout).setOnClickListener(this);
        findViewById(R.id.particles_count_lock_layout).setOnClickListener(this);
        findViewById(R.id.exit_view).setOnClickListener(this);

        // The seek bars are looked up in onCreate before this call, so a null here means the
        // layout lacks one of the ids.
        if (this.speedSeekBar == null || this.particlesCountPercentageSeekBar == null) {
            throw new IllegalStateException("One of GalaxySeekBars is null");
        }
        this.speedSeekBar.setOnSpeedProgressChangeListener(this);
        this.particlesCountPercentageSeekBar.setOnSpeedProgressChangeListener(this);
    }


    private void loadRewardedVideoAd() {
        // Status stays LOADING until the SDK calls back with onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailedToLoad.
        setRewardedAdsStatus(RewardedAdsStatus.LOADING);
        this.rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    /**
     * Values are stored only when the touch ends, not on every progress step; ids other than the
     * two seek bars are ignored.
     */
    @Override
    public void onProgressStopTrackingTouch(int seekBarId, int percentValue) {
        switch (seekBarId) {
            case R.id.speed_seek_bar:
                this.editor.putInt(EXTRA_SPEED_VALUE, percentValue);
                this.editor.commit();
                break;
            case R.id.particles_count_percentage_seek_bar:
                this.editor.putInt(EXTRA_PARTICLES_COUNT_PERCENTAGE_VALUE, percentValue);
                this.editor.commit();
                break;
        }
    }

    /**
     * Example: speed unlocked and particle count locked gives a count of 1, so the method returns
     * false and onCreate sets up ads. onRewarded also calls it to hide a freshly unlocked overlay.
     */
    private final boolean tryToUnlockAllLayouts() {
        final boolean speedLayoutUnlocked = this.sharedPreferences.getBoolean(EXTRA_UNLOCKED_SPEED, false);
        final boolean particlesCountLayoutUnlocked = this.sharedPreferences.getBoolean(EXTRA_UNLOCKED_PARTICLES_COUNT, false);

        int numberOfUnlockedLayoutsCount = 0;

        if (speedLayoutUnlocked) {
            findViewById(R.id.speed_lock_layout).setVisibility(View.GONE);
            numberOfUnlockedLayoutsCount++;
        }
        if (particlesCountLayoutUnlocked) {
            findViewById(R.id.particles_count_lock_layout).setVisibility(View.GONE);
            numberOfUnlockedLayoutsCount++;
        }

        return numberOfUnlockedLayoutsCount == 2;

    }

    public static RewardedAdsStatus getRewardedAdsStatus() {
        return REWARDED_ADS_STATUS;
    }

    public static void setRewardedAdsStatus(RewardedAdsStatus rewardedAdsStatus) {
        REWARDED_ADS_STATUS = rewardedAdsStatus;
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.speed_lock_layout:
                setSelectedToUnlockFeatureExtraCode(EXTRA_UNLOCKED_SPEED);

                openUnlockFeatureActivityByFeatureExtraCode(EXTRA_UNLOCKED_SPEED);
                break;
            case R.id.particles_count_lock_layout:
                setSelectedToUnlockFeatureExtraCode(EXTRA_UNLOCKED_PARTICLES_COUNT);

                openUnlockFeatureActivityByFeatureExtraCode(EXTRA_UNLOCKED_PARTICLES_COUNT);
                break;
            case R.id.exit_view:
                finish();
                break;
            // On Jelly Bean and later this opens the preview of this app's wallpaper service
            // directly; older devices get the generic live-wallpaper chooser. Request code 0 falls
            // into the default branch of onActivityResult, so its result is ignored.
            case R.id.live_wallpaper_image_view:
                Intent intent = new Intent();
                //check if the device's version is Jelly Bean or higher
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    final String packageName = getPackageName();
                    final String className = MainWallpaperService.class.getCanonicalName();
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(packageName, className));
                } else {
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                }
                startActivityForResult(intent, 0);
                break;
        }
    }

    public String getSelectedToUnlockFeatureExtraCode() {
        return selectedToUnlockFeatureExtraCode;
    }

    public void setSelectedToUnlockFeatureExtraCode(String selectedToUnlockFeatureExtraCode) {
        this.selectedToUnlockFeatureExtraCode = selectedToUnlockFeatureExtraCode;
    }

    /**
     * The feature name shown by the ad screen is taken from the on-screen label text, not from the
     * key.
     */
    private void openUnlockFeatureActivityByFeatureExtraCode(final String featureExtraCode) {
        String featureName;
        switch (featureExtraCode) {
            case EXTRA_UNLOCKED_PARTICLES_COUNT:
                featureName = ((TextView) findViewById(R.id.particles_count)).getText().toString();
                break;
            case EXTRA_UNLOCKED_SPEED:
                featureName = ((TextView) findViewById(R.id.speed)).getText().toString();
                break;
            default:
                featureName = ((TextView) findViewById(R.id.speed)).getText().toString();
                break;
        }

        // Retrying a failed load here gives the ad time to arrive while the user is on the ad
        // screen; showRewardedAds later checks whether it did.
        if (getRewardedAdsStatus() == RewardedAdsStatus.FAILED) {
            loadRewardedVideoAd();
        }

        Intent goToShowRewardedAdsActivityIntent = new Intent(SettingsActivity.this, RewardedSettingsAdsActivity.class);
        goToShowRewardedAdsActivityIntent.putExtra(RewardedSettingsAdsActivity.EXTRA_FEATURE_NAME, featureName);
        startActivityForResult(goToShowRewardedAdsActivityIntent, REQUEST_CODE_SHOW_ADS);
    }

    /**
     * If no ad has loaded by the time the ad screen returns, nothing is shown and nothing is
     * unlocked.
     */
    private void showRewardedAds() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as leaving the ad screen with back, ends the unlock attempt
        // without showing a video.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SHOW_ADS:
                showRewardedAds();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        setRewardedAdsStatus(RewardedAdsStatus.LOADED);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Writes true under whichever unlock key the last lock click selected, so the choice
        // survives restarts through preferences.
        editor.putBoolean(getSelectedToUnlockFeatureExtraCode(), true);
        editor.commit();
        tryToUnlockAllLayouts();
        // Marking the status FAILED makes the next lock click request a fresh ad through
        // openUnlockFeatureActivityByFeatureExtraCode.
        setRewardedAdsStatus(RewardedAdsStatus.FAILED);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        setRewardedAdsStatus(RewardedAdsStatus.FAILED);
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * The ad instance only exists while some feature is locked, hence the null checks in these
     * three lifecycle forwards.
     */
    @Override
    public void onResume() {
        if (this.rewardedVideoAd != null)
            this.rewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (this.rewardedVideoAd != null)
            this.rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (this.rewardedVideoAd != null)
            this.rewardedVideoAd.destroy(this);
        super.onDestroy();
    }
}

/*
 * Opens SettingsActivity through the start screen's settings button and checks its two seek bars,
 * their lock overlays, the live wallpaper picker intent and the exit view. The rewarded unlock
 * flow is driven through RewardedSettingsAdsActivity by clicking its buttons and handing its
 * result code back to settings. Settings are reopened from the start screen after an unlock to
 * show that the lock state is stored and not only held by the open activity. MobileAds.setServing
 * decides whether a rewarded video loads, and @After turns it off.
 */
package com.zendetor.flow.galaxy.particles.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.zendetor.flow.galaxy.particles.Host;
import com.zendetor.flow.galaxy.particles.R;
import com.zendetor.flow.galaxy.particles.activity.MainActivity;
import com.zendetor.flow.galaxy.particles.activity.ads.RewardedSettingsAdsActivity;
import com.zendetor.flow.galaxy.particles.live.wallpaper.MainWallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void stopServingAds() {
        MobileAds.setServing(false);
    }

    /** Settings as the start screen's settings button opens them, with the ad answers in. */
    private SettingsActivity fromStartScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings_button).performClick();
        // The intent is the one the settings button started, so settings get exactly the extras
        // the start screen sends.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idling the main looper delivers the ad answers that setup posted.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static int progress(Activity activity, int seekBar) {
        // Reads the bar's private mProgress field by reflection.
        return ReflectionHelpers.getField(activity.findViewById(seekBar), "mProgress");
    }

    @Test
    public void barsShowAndStoreTheirValuesUnderTheirLocksAndTheImageOpensTheLiveWallpaper() throws Exception {
        preferences.edit().putInt(SettingsActivity.EXTRA_SPEED_VALUE, 30).commit();
        SettingsActivity settings = fromStartScreen();
        // The stored speed 30 is shown, while particles count falls back to 50 when nothing is
        // stored.
        assertEquals(30, progress(settings, R.id.speed_seek_bar));
        assertEquals(50, progress(settings, R.id.particles_count_percentage_seek_bar));
        // Both features start locked.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.speed_lock_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.particles_count_lock_layout).getVisibility());

        View bar = settings.findViewById(R.id.particles_count_percentage_seek_bar);
        // The bar needs a size to map a touch; x 300 of 400 px is three quarters of its range.
        bar.layout(0, 0, 400, 40);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 20, 0));
        // A touch-down alone stores the new value, here 75.
        assertEquals(75, preferences.getInt(SettingsActivity.EXTRA_PARTICLES_COUNT_PERCENTAGE_VALUE, 0));

        settings.findViewById(R.id.live_wallpaper_image_view).performClick();
        Intent wallpaper = shadowOf(settings).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.getAction());
        ComponentName component = wallpaper.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // getServiceInfo throws NameNotFoundException if the component is not a declared service,
        // so this also proves the manifest entry.
        assertEquals(MainWallpaperService.class.getName(), app.getPackageManager().getServiceInfo(component, 0).name);

        settings.findViewById(R.id.exit_view).performClick();
        assertTrue(settings.isFinishing());
    }

    /** The unlock screen that a tapped lock opens, once its status checker has answered. */
    private RewardedSettingsAdsActivity unlockScreen(SettingsActivity settings, int lock) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so answer can take it later with
        // getNextStartedActivity.
        settings.findViewById(lock).performClick();
        Intent intent = shadowOf(settings).peekNextStartedActivity();
        RewardedSettingsAdsActivity screen = Robolectric.buildActivity(RewardedSettingsAdsActivity.class, intent).setup().get();
        // The screen first shows the loading text; the wait ends when its status checker has
        // switched it to the failed or loaded layout.
        Host.waitFor(() -> !app.getString(R.string.loading).equals(screenText(screen)));
        return screen;
    }

    /** The text of the failed or loading screen; null for the loaded one. */
    private static String screenText(Activity screen) {
        // The failed and loading layouts are a bare TextView as the first content child; any other
        // root is taken as the loaded layout.
        View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return content instanceof TextView ? ((TextView) content).getText().toString() : null;
    }

    private void answer(SettingsActivity settings, RewardedSettingsAdsActivity screen, int button) {
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        // Passes the unlock screen's result code back to settings as onActivityResult would
        // receive it.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void aTappedLockUnlocksItsFeatureOnlyAfterTheVideo() throws Exception {
        MobileAds.setServing(true);
        SettingsActivity settings = fromStartScreen();

        RewardedSettingsAdsActivity screen = unlockScreen(settings, R.id.particles_count_lock_layout);
        assertEquals("unlock Particles count feature", ((TextView) screen.findViewById(R.id.feature_info)).getText().toString());
        // Cancel leaves the particles count lock in place.
        answer(settings, screen, R.id.cancel);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.particles_count_lock_layout).getVisibility());

        // Unlocking speed removes only the speed lock.
        answer(settings, unlockScreen(settings, R.id.speed_lock_layout), R.id.unlock);
        assertEquals(View.GONE, settings.findViewById(R.id.speed_lock_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.particles_count_lock_layout).getVisibility());

        settings = fromStartScreen();
        // Reopened settings keep the unlock, so it was stored.
        assertEquals(View.GONE, settings.findViewById(R.id.speed_lock_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.particles_count_lock_layout).getVisibility());

        answer(settings, unlockScreen(settings, R.id.particles_count_lock_layout), R.id.unlock);
        settings = fromStartScreen();
        assertEquals(View.GONE, settings.findViewById(R.id.particles_count_lock_layout).getVisibility());
        // With both features unlocked the reopened settings hold no rewarded video.
        assertNull(ReflectionHelpers.getField(settings, "rewardedVideoAd"));
    }

    @Test
    public void withoutAVideoTheUnlockScreenSaysSo() throws Exception {
        SettingsActivity settings = fromStartScreen();
        // Without ad serving the shared status is FAILED, and the unlock screen shows the failed
        // text instead of the loaded layout.
        assertEquals(SettingsActivity.RewardedAdsStatus.FAILED, SettingsActivity.getRewardedAdsStatus());
        assertEquals(app.getString(R.string.failed), screenText(unlockScreen(settings, R.id.speed_lock_layout)));
    }
}

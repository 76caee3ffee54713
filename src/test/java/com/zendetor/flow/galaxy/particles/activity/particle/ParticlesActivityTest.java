/*
 * Opens ParticlesActivity with intents produced by the real start screen and drives its
 * OpenGLRenderer by hand: the surface callbacks are called on the test thread with the no-op GL,
 * and the script inputs are read back through Host. Tests cover the missing-GL path, how pointers
 * and lifted points become force centres, interstitial loading tied to the resumed state, the
 * rewarded Big Bang extension from gift to timer expiry, and the back button's rating dialog. The
 * rating count is kept in default preferences, so it carries across the separate activity
 * instances one test opens. MobileAds.setServing decides whether ads load in this host, and @After
 * turns it off after every test.
 */
package com.zendetor.flow.galaxy.particles.activity.particle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zendetor.flow.galaxy.particles.Host;
import com.zendetor.flow.galaxy.particles.PlayMode;
import com.zendetor.flow.galaxy.particles.PlayModeExtension;
import com.zendetor.flow.galaxy.particles.R;
import com.zendetor.flow.galaxy.particles.activity.MainActivity;
import com.zendetor.flow.galaxy.particles.activity.ads.RewardedExtensionDescribeActivity;
import com.zendetor.flow.galaxy.particles.renderer.OpenGLRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ParticlesActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stopServingAds() {
        MobileAds.setServing(false);
    }

    /** The intent with which the start screen's circles open the particle screen. */
    private Intent fromStartScreen(boolean mono, int color) {
        // Stored before MainActivity is built, since it reads mono and colour when created and
        // passes them on as extras.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(MainActivity.EXTRA_MODE_MONO, mono)
                .putInt(MainActivity.EXTRA_PLAY_1_COLOR, color).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.play_view).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        return shadowOf(main).getNextStartedActivity();
    }

    private ParticlesActivity open(Intent intent) {
        // Must come before setup, since the activity checks the GL ES version while being created
        // and otherwise toasts and finishes.
        Host.reportGlEs2();
        return Robolectric.buildActivity(ParticlesActivity.class, intent).setup().get();
    }

    /** The activity's renderer, with its surface made 960 x 575 as the GL thread would. */
    private static OpenGLRenderer renderer(ParticlesActivity activity) {
        // Robolectric runs no GL thread, so the surface callbacks are called here; a height of 575
        // makes script y = 575 - touch y, e.g. touch y 100 becomes 475.
        OpenGLRenderer renderer = ReflectionHelpers.getField(activity, "openGLRenderer");
        renderer.onSurfaceCreated(Host.GL, null);
        renderer.onSurfaceChanged(Host.GL, 960, 575);
        return renderer;
    }

    /** A touch event whose pointers, ids 0, 1, ..., stand at the given x,y pairs. */
    private static MotionEvent event(int action, float... xy) {
        // One pointer per x,y pair; an odd trailing value is dropped by the integer division.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, precision 1 on both axes, and no flags or edge bits.
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void withoutGlEs2ItSaysSoAndFinishes() {
        // No reportGlEs2 here, so the host reports no GL ES 2.0.
        ParticlesActivity activity = Robolectric.buildActivity(ParticlesActivity.class, fromStartScreen(false, 0)).setup().get();
        assertEquals("OpenGL ES 2.0 is not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rendersTheStartScreensChoiceAndTakesPointersThenLiftedPointsAsForceCentres() {
        ParticlesActivity activity = open(fromStartScreen(true, 0xff0000ff));
        OpenGLRenderer renderer = renderer(activity);
        // Fresh preferences give mode 1; mono on with blue makes the renderer single-coloured
        // blue.
        assertEquals(PlayMode.mode_1, ReflectionHelpers.getField(renderer, "mMode"));
        assertFalse(ReflectionHelpers.<Boolean>getField(renderer, "mMultiColor"));
        assertEquals(0xff0000ff, (int) ReflectionHelpers.getField(renderer, "mMonoColor"));
        // A second activity opened with mono off gets a multi-coloured renderer.
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer(open(fromStartScreen(false, 0xff0000ff))), "mMultiColor"));

        View control = activity.findViewById(R.id.control_layout);
        control.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer 0 at (100, 100) becomes the centre (100, 575 - 100 = 475).
        assertArrayEquals(new float[]{100, 475}, Host.touches(renderer, 1), 0);
        control.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 200));
        // The second pointer at (300, 200) adds (300, 375).
        assertArrayEquals(new float[]{100, 475, 300, 375}, Host.touches(renderer, 2), 0);
        control.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 200));
        // The lifted pointer is still in the event, so the centres are both pointers plus the
        // lifted point (300, 375), three in all.
        assertArrayEquals(new float[]{100, 475, 300, 375, 300, 375}, Host.touches(renderer, 3), 0);
        // The lifted point stays while the finger moves less than 15 dp, then goes.
        control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 100));
        // The finger is 10 px from where it was, under the 15 dp limit at this host's density, so
        // the lifted point stays while the released pointer is gone.
        assertArrayEquals(new float[]{110, 475, 300, 375}, Host.touches(renderer, 2), 0);
        control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 100));
        // At 20 px the limit is passed and only the finger's own centre is left.
        assertArrayEquals(new float[]{120, 475}, Host.touches(renderer, 1), 0);
    }

    @Test
    public void aLoadedInterstitialWaitsBehindTheStartAgainButtonAndLoadsOnlyWhileResumed() throws Exception {
        MobileAds.setServing(true);
        ActivityController<ParticlesActivity> controller = Robolectric.buildActivity(ParticlesActivity.class, fromStartScreen(false, 0));
        Host.reportGlEs2();
        ParticlesActivity activity = controller.setup().get();
        View startAgain = activity.findViewById(R.id.start_again_button);

        // While paused, showAds must not load an interstitial.
        controller.pause();
        activity.showAds(0);
        Thread.sleep(200);
        // A condition already true idles the main looper for one 20 ms step, running whatever the
        // load posted after the 200 ms sleep.
        Host.waitFor(() -> true);
        assertEquals(View.GONE, startAgain.getVisibility());

        controller.resume();
        activity.showAds(0);
        // Once resumed, a loaded interstitial shows itself only as the start-again button.
        Host.waitFor(() -> startAgain.getVisibility() == View.VISIBLE);
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitial");
        assertTrue(interstitial.isLoaded());
        startAgain.performClick();
        // Clicking the button shows the loaded ad, which ends its loaded state, sets isClosedAds
        // and hides the button.
        assertFalse(interstitial.isLoaded());
        assertTrue(activity.isClosedAds);
        assertEquals(View.GONE, startAgain.getVisibility());
    }

    /** Particle 0 starts the bang's spiral, 1650 px right of the touch (y up). */
    private static float[] firstParticle(OpenGLRenderer renderer) {
        // Reads the first two floats of the script's position allocation: particle 0's x and y.
        float[] position = new float[2];
        Host.script(renderer).get_position().copyTo(position);
        return position;
    }

    @Test
    public void theGiftsVideoGrantsAMinuteOfBigBangWhoseEveryOtherTouchDownBangs() throws Exception {
        MobileAds.setServing(true);
        ParticlesActivity activity = open(fromStartScreen(false, 0));
        OpenGLRenderer renderer = renderer(activity);
        View gift = activity.findViewById(R.id.extension_gift_view);
        // The gift appears once a rewarded video has loaded, with a 250 ms vibration.
        Host.waitFor(() -> gift.getVisibility() == View.VISIBLE);
        assertEquals(250, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        gift.performClick();
        Intent describe = shadowOf(activity).getNextStartedActivity();
        // The describe screen is built from the intent the gift started, then its result is handed
        // back by receiveResult as onActivityResult would receive it.
        Activity describeActivity = Robolectric.buildActivity(RewardedExtensionDescribeActivity.class, describe).setup().get();
        describeActivity.findViewById(R.id.unlock).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(describeActivity).getResultCode());
        assertTrue(describeActivity.isFinishing());
        shadowOf(activity).receiveResult(describe, Activity.RESULT_OK, null);

        PlayModeExtensionManager manager = ReflectionHelpers.getField(activity, "extensionManager");
        assertEquals(PlayModeExtension.BIG_BANG, manager.getPlayModeExtension());
        assertEquals(60000, PlayModeExtension.BIG_BANG.getMillisToDisable());
        // Waits until the renderer has the distribution changer the extension installs.
        Host.waitFor(() -> ReflectionHelpers.getField(renderer, "particlesDistributionChanger") != null);
        // The next video loaded meanwhile is not offered during the extension.
        assertEquals(View.GONE, gift.getVisibility());

        View control = activity.findViewById(R.id.control_layout);
        control.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // The first touch-down bangs: 100 + 1650 = 1750 in x and 575 - 100 = 475 in y, within 6
        // px.
        assertEquals(1750, firstParticle(renderer)[0], 6);
        assertEquals(475, firstParticle(renderer)[1], 6);
        control.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 100));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 500, 100));
        // The second touch-down does not bang, so particle 0 keeps the earlier 1750 although the
        // touch moved to x 500.
        assertEquals(1750, firstParticle(renderer)[0], 6);
        control.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 500, 100));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 500, 100));
        // The third bangs again: 500 + 1650 = 2150.
        assertEquals(2150, firstParticle(renderer)[0], 6);

        // The minute is up: the timer's task ends the extension and offers the waiting video.
        ReflectionHelpers.<TimerTask>callInstanceMethod(manager, "newTimerTask").run();
        assertEquals(PlayModeExtension.NO_EXTENSION, manager.getPlayModeExtension());
        Host.waitFor(() -> gift.getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancelInTheDescribeScreenShowsNoVideo() throws Exception {
        MobileAds.setServing(true);
        ParticlesActivity activity = open(fromStartScreen(false, 0));
        View gift = activity.findViewById(R.id.extension_gift_view);
        Host.waitFor(() -> gift.getVisibility() == View.VISIBLE);
        gift.performClick();
        Intent describe = shadowOf(activity).getNextStartedActivity();
        Activity describeActivity = Robolectric.buildActivity(RewardedExtensionDescribeActivity.class, describe).setup().get();
        describeActivity.findViewById(R.id.cancel).performClick();
        // Cancel finishes the describe screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(describeActivity).getResultCode());
        shadowOf(activity).receiveResult(describe, Activity.RESULT_CANCELED, null);
        PlayModeExtensionManager manager = ReflectionHelpers.getField(activity, "extensionManager");
        assertEquals(PlayModeExtension.NO_EXTENSION, manager.getPlayModeExtension());
        // No extension starts and the loaded video stays offered.
        assertEquals(View.VISIBLE, gift.getVisibility());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The dialog's button handlers act through posted messages, so the main looper is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backFinishesTwiceThenAsksForARatingUntilNever() {
        Intent intent = fromStartScreen(false, 0);
        // Each press opens a new activity on the same intent; the first two backs finish without a
        // dialog.
        for (int press = 0; press < 2; press++) {
            ParticlesActivity activity = open(intent);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        ParticlesActivity third = open(intent);
        third.onBackPressed();
        // The third back shows the dialog instead of finishing; its neutral button finishes the
        // activity.
        assertFalse(third.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(third.isFinishing());

        ParticlesActivity fourth = open(intent);
        // After the neutral answer the fourth back asks again.
        fourth.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative answer ends the asking: the fifth back finishes, and no new dialog replaces
        // the old one.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        ParticlesActivity fifth = open(intent);
        fifth.onBackPressed();
        assertTrue(fifth.isFinishing());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateOpensTheStorePageAndStopsTheDialog() {
        // A stored count of 2 makes the first back show the dialog, as the third back does above.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("dialog.open.count", 2).commit();
        ParticlesActivity activity = open(fromStartScreen(false, 0));
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive answer opens the store page for the app's own package.
        assertEquals("market://details?id=com.zendetor.flow.galaxy.particles", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // After rating, back finishes without a new dialog.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}

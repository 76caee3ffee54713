/*
 * Checks the start screen, MainActivity, and the in-house ad fetcher AdvTypeChanger against a
 * local HTTP server built from the files under stubs/adserver. The server is reached through the
 * JVM proxy properties, so ad requests naming their host are answered locally. Choices live in the
 * default shared preferences, which the tests both seed before building the activity and read back
 * after each action. Each test gets its own server on a free port in @Before, and @After clears
 * the proxy properties before stopping it.
 */
package com.zendetor.flow.galaxy.particles.activity;

import static com.zendetor.flow.galaxy.particles.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.sun.net.httpserver.HttpServer;
import com.zendetor.flow.galaxy.particles.Host;
import com.zendetor.flow.galaxy.particles.PlayMode;
import com.zendetor.flow.galaxy.particles.R;
import com.zendetor.flow.galaxy.particles.activity.particle.ParticlesActivity;
import com.zendetor.flow.galaxy.particles.activity.settings.SettingsActivity;
import com.zendetor.flow.galaxy.particles.ads.my.AdvListener;
import com.zendetor.flow.galaxy.particles.ads.my.AdvTypeChanger;
import com.zendetor.flow.galaxy.particles.widgets.ColorPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Ad answers in the form fetch records them: name, image URL and package joined by "|", the
     * name keeping its trailing space as served.
     */
    private static final String PRIMARY_AD = "Galaxy Particles |http://adv-server.example/adv/primary.png|com.example.primary.ad";
    private static final String FAILED_AD = "Flow Galaxy |http://adv-server.example/adv/failed.png|com.example.failed.ad";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same default store MainActivity reads, so values committed here before buildActivity act
     * as earlier choices.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private HttpServer adServer;

    @Before
    public void startAdServer() throws Exception {
        // Port 0 lets the system choose a free port; the port actually bound is read back below.
        adServer = AdServer.start(new File("stubs/adserver"), 0);
        // HTTP connections that honour these JVM proxy properties reach the local server whatever
        // host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(adServer.getAddress().getPort()));
    }

    @After
    public void stopAdServer() {
        // Clearing the properties keeps later tests from being sent to a stopped server;
        // AppStartTest also waits for an ad image only while http.proxyHost is set.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        adServer.stop(0);
    }

    @Test
    public void restoresAndStoresTheChoicesAndOpensTheNextScreens() {
        // commit writes synchronously, so the activity built next already sees mode 2, mono on and
        // green.
        preferences.edit().putInt(MainActivity.EXTRA_MODE, MainActivity.MODE_2)
                .putBoolean(MainActivity.EXTRA_MODE_MONO, true)
                .putInt(MainActivity.EXTRA_PLAY_1_COLOR, 0xff00ff00).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch mode1 = activity.findViewById(R.id.mode_1_switch);
        Switch mode2 = activity.findViewById(R.id.mode_2_switch);
        Switch mono = activity.findViewById(R.id.mode_mono_switch);
        ColorPicker picker = activity.findViewById(R.id.color_picker);

        assertFalse(mode1.isChecked());
        assertTrue(mode2.isChecked());
        assertTrue(mono.isChecked());
        // The picker is visible because mono is stored as on, and shows the stored colour.
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(0xff00ff00, picker.getSelectedColor());

        // The switches act as a pair, both ways.
        mode1.setChecked(true);
        // Checking one mode switch unchecks the other and stores its mode at once.
        assertFalse(mode2.isChecked());
        assertEquals(MainActivity.MODE_1, preferences.getInt(MainActivity.EXTRA_MODE, 0));
        mode2.setChecked(true);
        assertFalse(mode1.isChecked());
        assertEquals(MainActivity.MODE_2, preferences.getInt(MainActivity.EXTRA_MODE, 0));

        // The colour is stored when the drag ends, not before.
        picker.layout(0, 0, 1200, 40);
        touch(picker, MotionEvent.ACTION_DOWN, 600);
        assertEquals(0xff00ff00, preferences.getInt(MainActivity.EXTRA_PLAY_1_COLOR, 0));
        touch(picker, MotionEvent.ACTION_UP, 600);
        // Lifting the finger stores the colour under it, here 0xff00ffff.
        assertEquals(0xff00ffff, preferences.getInt(MainActivity.EXTRA_PLAY_1_COLOR, 0));

        activity.findViewById(R.id.settings_button).performClick();
        // getNextStartedActivity removes the recorded intent, so each later call sees only starts
        // after it.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A single ACTION_DOWN on the circles view is enough to start the particle screen.
        touch(activity.findViewById(R.id.play_view), MotionEvent.ACTION_DOWN, 300);
        Intent particles = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParticlesActivity.class.getName(), particles.getComponent().getClassName());
        assertEquals(PlayMode.mode_2, particles.getSerializableExtra("Mode"));
        // The default true makes this fail if the extra is missing; mono on sends false.
        assertFalse(particles.getBooleanExtra(ParticlesActivity.MULTI_COLOR, true));
        // The colour sent is the one stored by the drag above.
        assertEquals(0xff00ffff, particles.getIntExtra(ParticlesActivity.MONO_COLOR, 0));

        mono.setChecked(false);
        // Turning mono off hides the picker and stores false; the default true in the read catches
        // a missing write.
        assertEquals(View.INVISIBLE, picker.getVisibility());
        assertFalse(preferences.getBoolean(MainActivity.EXTRA_MODE_MONO, true));
        touch(activity.findViewById(R.id.play_view), MotionEvent.ACTION_DOWN, 300);
        // With mono off the next start carries MULTI_COLOR true, and the default false catches a
        // missing extra.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(ParticlesActivity.MULTI_COLOR, false));
    }

    /**
     * Waits up to ten seconds for the ad image, clicks it and expects a store page for packageName
     * plus a true boolean stored under that package name, which later fetches read as already
     * clicked.
     */
    private void showsAdAndOpensItsStorePage(MainActivity activity, String packageName) throws Exception {
        final ImageView ownAd = activity.findViewById(R.id.myOwnAd);
        Host.waitFor(() -> ownAd.getDrawable() != null);
        ownAd.performClick();
        assertEquals("market://details?id=" + packageName, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(preferences.getBoolean(packageName, false));
    }

    @Test
    public void showsThePrimaryInHouseAdAndOpensItsStorePage() throws Exception {
        // Fresh preferences lead to the primary in-house ad.
        showsAdAndOpensItsStorePage(Robolectric.buildActivity(MainActivity.class).setup().get(), "com.example.primary.ad");
    }

    @Test
    public void aClickedPrimaryAdGivesWayToTheBannerAndThenToTheFailedInHouseAd() throws Exception {
        // With the primary package marked as clicked, the screen ends up showing the ad served for
        // the googleFailed type.
        preferences.edit().putBoolean("com.example.primary.ad", true).commit();
        showsAdAndOpensItsStorePage(Robolectric.buildActivity(MainActivity.class).setup().get(), "com.example.failed.ad");
    }

    /** What an AdvTypeChanger answered, as a line for each answer. */
    private List<String> fetch(AdvTypeChanger.AdsType type) throws Exception {
        final List<String> answers = new ArrayList<>();
        AdvTypeChanger changer = new AdvTypeChanger(app, type);
        // The listener comes after the fetch would have ended, had it started with the object.
        Thread.sleep(200);
        // The listener arrives after the fetch has had time to finish, so an answer that came
        // first must still reach it.
        changer.setOnADVListener(new AdvListener() {
            @Override
            public void onAdvLoaded(String advName, String advImgUrl, String advPackage) {
                answers.add(advName + "|" + advImgUrl + "|" + advPackage);
            }

            @Override
            public void onAdvFailed() {
                answers.add("failed");
            }
        });
        // Polls for at most 30 x 100 ms = 3 s; an empty list comes back if no answer arrived, and
        // the caller's equality check then fails.
        for (int i = 0; answers.isEmpty() && i < 30; i++)
            Thread.sleep(100);
        return answers;
    }

    @Test
    public void inHouseAdIsShownAtMostItsCountAndFailsForAnInstalledOrClickedPackage() throws Exception {
        // Each ad type has its own answer: primary gives PRIMARY_AD, googleFailed gives FAILED_AD.
        assertEquals(List.of(PRIMARY_AD), fetch(AdvTypeChanger.AdsType.primary));
        assertEquals(List.of(FAILED_AD), fetch(AdvTypeChanger.AdsType.googleFailed));

        // The same image: counted, until the count runs out; then it fails.
        preferences.edit().putInt("image.shown.count", AdvTypeChanger.ADV_SHOWN_COUNT - 1).commit();
        // A stored count one below ADV_SHOWN_COUNT still allows one more showing of the same
        // image, which raises the count to the limit; the fetch after that fails.
        assertEquals(List.of(FAILED_AD), fetch(AdvTypeChanger.AdsType.googleFailed));
        assertEquals(AdvTypeChanger.ADV_SHOWN_COUNT, preferences.getInt("image.shown.count", 0));
        assertEquals(List.of("failed"), fetch(AdvTypeChanger.AdsType.googleFailed));

        // Another image starts the count again.
        assertEquals(List.of(PRIMARY_AD), fetch(AdvTypeChanger.AdsType.primary));
        // A different image resets the count to 0; the default -1 tells a stored zero from a
        // missing key.
        assertEquals(0, preferences.getInt("image.shown.count", -1));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.primary.ad";
        // Once the primary ad's package is installed on the host, the primary type answers failed.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertEquals(List.of("failed"), fetch(AdvTypeChanger.AdsType.primary));

        // The clicked flag for the failed ad's package, as showsAdAndOpensItsStorePage stores it,
        // also turns its answer into failed.
        preferences.edit().putBoolean("com.example.failed.ad", true).commit();
        assertEquals(List.of("failed"), fetch(AdvTypeChanger.AdsType.googleFailed));
    }

    @Test
    public void noServerAnswersFailed() throws Exception {
        // With the server stopped, the fetch gets no answer and reports one failure.
        adServer.stop(0);
        assertEquals(List.of("failed"), fetch(AdvTypeChanger.AdsType.primary));
    }
}

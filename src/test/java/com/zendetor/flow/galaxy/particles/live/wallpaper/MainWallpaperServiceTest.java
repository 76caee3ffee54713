/*
 * Checks the live wallpaper engine under Robolectric. A stored mode, mono flag and colour reach
 * the engine's renderer, the renderer's force centre keeps moving, and destroying the engine ends
 * its animation thread and its RenderScript context. When GL ES 2 is never reported, the engine
 * holds no renderer, and its visibility and destroy calls still complete. Both tests read private
 * fields of the engine and renderer by reflection, so renaming those fields breaks them.
 */
package com.zendetor.flow.galaxy.particles.live.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.support.v8.renderscript.RSRuntimeException;

import com.zendetor.flow.galaxy.particles.Host;
import com.zendetor.flow.galaxy.particles.PlayMode;
import com.zendetor.flow.galaxy.particles.activity.MainActivity;
import com.zendetor.flow.galaxy.particles.renderer.OpenGLRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainWallpaperServiceTest {

    /** The engine, created as the system creates a live wallpaper's. */
    private static WallpaperService.Engine engine() {
        // Calls create() on the service before asking it for an engine, then runs the engine's
        // onCreate with its own surface holder, so each test starts from an engine past its
        // creation callback.
        WallpaperService.Engine engine = Robolectric.buildService(MainWallpaperService.class).create().get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    @Test
    public void rendersTheStoredChoiceAndMovesItsForceCentre() throws Exception {
        // commit() writes synchronously, so the engine created below already sees these three
        // values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(MainActivity.EXTRA_MODE, MainActivity.MODE_2).putBoolean(MainActivity.EXTRA_MODE_MONO, true)
                .putInt(MainActivity.EXTRA_PLAY_1_COLOR, 0xff00ff00).commit();
        // Reported before the engine exists; the second test never reports it and gets a null
        // renderer.
        Host.reportGlEs2();
        WallpaperService.Engine engine = engine();
        OpenGLRenderer renderer = ReflectionHelpers.getField(engine, "mRenderer");
        assertEquals(PlayMode.mode_2, ReflectionHelpers.getField(renderer, "mMode"));
        assertFalse(ReflectionHelpers.<Boolean>getField(renderer, "mMultiColor"));
        assertEquals(0xff00ff00, (int) ReflectionHelpers.getField(renderer, "mMonoColor"));

        // Waits for the script's touches to be set, keeps one centre's values, then waits until
        // its second value changes, which shows the centre being moved over time.
        Host.waitFor(() -> Host.script(renderer).get_touches() != null);
        float[] first = Host.touches(renderer, 1);
        Host.waitFor(() -> Host.touches(renderer, 1)[1] != first[1]);

        // The engine is shown and hidden once before destroy, so teardown runs on an engine that
        // has been through its visibility calls.
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        // Destroyed, the engine ends its animation thread and its renderer's RenderScript context.
        assertFalse(ReflectionHelpers.<Thread>getField(engine, "animationThread").isAlive());
        assertThrows(RSRuntimeException.class, () -> renderer.setForceCentre(new float[]{1, 2}));
    }

    @Test
    public void withoutGlEs2ItSetsNoRenderer() {
        WallpaperService.Engine engine = engine();
        // With a null renderer, the visibility and destroy calls below must still finish without
        // throwing.
        assertNull(ReflectionHelpers.getField(engine, "mRenderer"));
        engine.onVisibilityChanged(true);
        engine.onDestroy();
    }
}

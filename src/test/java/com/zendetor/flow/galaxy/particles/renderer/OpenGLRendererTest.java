/*
 * Drives OpenGLRenderer as the GL thread would (surface created, size set, one frame drawn) and
 * then reads what it handed the compute script: particle count, time step, close radius, surface
 * size, force centres, rotation flag, positions and velocities. Each test starts from surface(),
 * because these values are read only after a size and a first frame. Stored preferences feed the
 * count and the time step, and the play mode chooses the count and whether the rotation flag
 * toggles. Particles are set and read through the script's float allocations, two floats per
 * particle.
 */
package com.zendetor.flow.galaxy.particles.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zendetor.flow.galaxy.particles.Host;
import com.zendetor.flow.galaxy.particles.PlayMode;
import com.zendetor.flow.galaxy.particles.ScriptC_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class OpenGLRendererTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final GL10 gl = Host.GL;

    /** A renderer driven as the GL thread drives it, up to its first frame. */
    private OpenGLRenderer surface(PlayMode mode, int width, int height) {
        OpenGLRenderer renderer = OpenGLRenderer.createRendererWithMode(app, mode);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
        renderer.onDrawFrame(gl);
        return renderer;
    }

    @Test
    public void surfaceSizeAndStoredSettingsGiveTheParticlesTheirCountSpeedAndForceCentres() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("extra.particles.count.percentage.value", 100).putInt("extra.speed.value", 0).commit();
        OpenGLRenderer renderer = surface(PlayMode.mode_1, 960, 575);
        ScriptC_activity script = Host.script(renderer);

        // With the count percentage stored at 100, mode one gives 40000, twice the 20000 the next
        // test gets with nothing stored.
        assertEquals(40000, renderer.getParticlesCount());
        // The time step scales the surface diagonal. For 960x575 that diagonal is about 1119.03,
        // times 10 over 2238 gives about 5.0, and times 0.65 gives about 3.25.
        assertEquals(Math.sqrt(960 * 960 + 575 * 575) * 10 / 2238.0 * 0.65, script.get_dT(), 1e-4);
        assertEquals(2.5f, script.get_close_r(), 1e-6);
        assertEquals(960, script.get_width());
        assertEquals(575, script.get_height());

        // Six centres on one circle around the middle, 60 degrees apart.
        float[] centres = Host.touches(renderer, 6);
        // The radius is measured from the first centre to the surface middle (480, 287.5). It must
        // lie between 575/2.6 ≈ 221.2 and 575/1.6 ≈ 359.4, and every other centre must match it
        // within 0.01 px.
        float radius = (float) Math.hypot(centres[0] - 480, centres[1] - 287.5);
        assertTrue(radius > 575 / 2.6f && radius < 575 / 1.6f);
        for (int i = 0; i < 6; i++)
            assertEquals(radius, Math.hypot(centres[2 * i] - 480, centres[2 * i + 1] - 287.5), 0.01);

        // x is kept and y is flipped to count from the bottom: 575 - 15 = 560 and 575 - 575 = 0.
        renderer.setForceCentre(new float[]{10, 15, 20, 575});
        assertArrayEquals(new float[]{10, 560, 20, 0}, Host.touches(renderer, 2), 0);
    }

    @Test
    public void modeTwoHalvesTheParticlesAndTogglesRotationEachPeriodWhileModeOneNever() {
        OpenGLRenderer mode2 = surface(PlayMode.mode_2, 960, 575);
        OpenGLRenderer mode1 = surface(PlayMode.mode_1, 960, 575);
        assertEquals(10000, mode2.getParticlesCount());
        assertEquals(20000, mode1.getParticlesCount());

        for (int expected : new int[]{0, 1}) {
            // Zeroing the period start puts it far in the past, so each draw below begins a new
            // period. Mode two's flag reads 0 and then 1, while mode one's stays 0 both times.
            mode2.mPeriodStartMillis = 0;
            mode2.onDrawFrame(gl);
            assertEquals(expected, rotation(mode2));
            mode1.mPeriodStartMillis = 0;
            mode1.onDrawFrame(gl);
            assertEquals(0, rotation(mode1));
        }
    }

    private static int rotation(OpenGLRenderer renderer) {
        float[] flag = new float[2];
        // The flag is stored in a float allocation but holds an integer, so its raw bits are read
        // back: the bits of int 1 are compared, not 1.0f.
        Host.script(renderer).get_rotation_enable().copyTo(flag);
        return Float.floatToRawIntBits(flag[0]);
    }

    @Test
    public void bangPutsNineTenthsOfTheParticlesStillOnASpiralAroundTheTouch() throws Exception {
        OpenGLRenderer renderer = surface(PlayMode.mode_1, 960, 575);
        int count = renderer.getParticlesCount();
        float[] moving = new float[2 * count];
        // Every velocity is set to 1 first, so a particle found with zero velocity afterwards can
        // only have been stopped by the bang.
        Arrays.fill(moving, 1);
        Host.script(renderer).get_velocity().copyFrom(moving);
        renderer.lazyInitParticlesDistributor();
        // makeBang is called only once the distributor has actually appeared.
        Host.waitFor(() -> ReflectionHelpers.getField(renderer, "particlesDistributionChanger") != null);

        renderer.makeBang(100, 100);

        float[] positions = new float[2 * count];
        float[] velocities = new float[2 * count];
        Host.script(renderer).get_position().copyTo(positions);
        Host.script(renderer).get_velocity().copyTo(velocities);
        int still = 0;
        for (int i = 0; i < count; i++) {
            if (velocities[2 * i] != 0 || velocities[2 * i + 1] != 0)
                continue;
            still++;
            // The spiral's radius runs from 1650 px down to 56 px around the touch.
            double distance = Math.hypot(positions[2 * i] - 100, positions[2 * i + 1] - 475);
            // These bounds leave slack around the spiral's 56 px and 1650 px radii.
            assertTrue(distance > 45 && distance < 1660);
        }
        // Nine tenths of the particles must be still, within one percent.
        assertEquals(0.9, still / (double) count, 0.01);
        // It ends 56 px right of the touch, y counted up from the bottom (575 - 100), within 5 px
        // of jitter.
        assertEquals(156, positions[2 * still - 2], 6);
        assertEquals(475, positions[2 * still - 1], 6);
    }
}

package com.zendetor.flow.galaxy.particles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zendetor.flow.galaxy.particles.renderer.OpenGLRenderer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

/** What the tests ask of the Robolectric host. */
public class Host {

    /** A GL10 whose calls do nothing, for driving a renderer as the GL thread would. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (proxy, method, args) -> null);

    /** Makes the host report OpenGL ES 2.0, as a device with it does. */
    public static void reportGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
    }

    /**
     * Runs the main looper, with the host's clock moving along, until done answers true, for at
     * most ten seconds.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call())
                return;
            assertTrue("waited in vain", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Hands view a one-finger touch event at (x, 10). */
    public static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    public static ScriptC_activity script(OpenGLRenderer renderer) {
        return ReflectionHelpers.getField(renderer, "mScript");
    }

    /** The count force centres that the renderer last handed its script, as x,y pairs, y up. */
    public static float[] touches(OpenGLRenderer renderer, int count) {
        float[] touches = new float[2 * count];
        script(renderer).get_touches().copyTo(touches);
        return touches;
    }
}

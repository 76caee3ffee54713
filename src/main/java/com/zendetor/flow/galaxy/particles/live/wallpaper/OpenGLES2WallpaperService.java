/*
 * Runs the particle renderer as a live wallpaper engine on OpenGL ES 2.0 and steers the particles'
 * attraction points. Each engine takes a renderer from the subclass. Once GLES 2 support is
 * confirmed, it installs that renderer and starts a background thread that sends one moving force
 * centre every 10 ms. Touch handling builds another set of centres from the current pointers plus
 * the spots where extra fingers were lifted. The engine's onDestroy stops the thread and then
 * destroys the renderer.
 */
package com.zendetor.flow.galaxy.particles.live.wallpaper;

import android.app.ActivityManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zendetor.flow.galaxy.particles.renderer.OpenGLRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static java.lang.Math.exp;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

public abstract class OpenGLES2WallpaperService extends GLWallpaperService {

    /**
     * Supplies a newly configured renderer; called once from OpenGLES2Engine.onCreate.
     */
    abstract GLSurfaceView.Renderer getNewRenderer();

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new OpenGLES2Engine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class OpenGLES2Engine extends GLEngine {

        private GLSurfaceView.Renderer mRenderer;
        /**
         * Flat x,y pairs of spots where secondary fingers were lifted. They keep acting as force
         * centres until a new finger goes down or a pointer strays past pointRadius.
         */
        private List<Float> releasedTouches = new ArrayList<>();
        /**
         * Down position of each pointer, stored as x,y at pointerId*2, so it holds ids 0 to 9.
         */
        private float[] oldXYTouch = new float[20];
        /**
         * Distance in pixels that a pointer may drift from its down position before the lifted
         * spots are dropped.
         */
        private float pointRadius;
        private Random mRandom;
        private Thread animationThread;

        /**
         * On each touch event, sends the renderer every current pointer plus every remembered
         * lifted spot. Example: two fingers down and one lifted earlier give 2*2+2 = 6 floats,
         * which is three centres.
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if (mRenderer != null) {
                int pointerCount = event.getPointerCount();
                int action = event.getActionMasked();
                int index = event.getActionIndex();
                int id = event.getPointerId(index);
                switch (action) {
                    case MotionEvent.ACTION_POINTER_UP: {
                        // The lifting pointer is still among this event's pointers, so on this
                        // event it is sent twice.
                        releasedTouches.add(event.getX(index));
                        releasedTouches.add(event.getY(index));
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        for (int i = 0; i < pointerCount; i++) {
                            int pointerId = event.getPointerId(i);
                            float xIn = event.getX(i);
                            float yIn = event.getY(i);
                            // Example with pointRadius 45: a pointer that went down at (100, 100)
                            // and reaches (130, 140) has moved 50 px, so the list is cleared.
                            if (Math.sqrt((xIn - oldXYTouch[pointerId * 2]) * (xIn - oldXYTouch[pointerId * 2]) + (yIn - oldXYTouch[pointerId * 2 + 1]) * (yIn - oldXYTouch[pointerId * 2 + 1]))
                                    > pointRadius)
                                releasedTouches.clear();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // A new finger starts a fresh gesture, so earlier lifted spots stop
                        // attracting.
                        releasedTouches.clear();
                        oldXYTouch[id * 2] = event.getX(index);
                        oldXYTouch[id * 2 + 1] = event.getY(index);
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        // The first finger only records its start; lifted spots from before stay
                        // in the list.
                        oldXYTouch[id * 2] = event.getX(index);
                        oldXYTouch[id * 2 + 1] = event.getY(index);
                        break;
                    }
                }
                float[] touches = new float[event.getPointerCount() * 2 + releasedTouches.size()];

                for (int i = 0; i < pointerCount; i++) {
                    touches[i * 2] = event.getX(i);
                    touches[i * 2 + 1] = event.getY(i);
                }
                for (int i = 0; i < releasedTouches.size(); i++)
                    touches[event.getPointerCount() * 2 + i] = releasedTouches.get(i);

                ((OpenGLRenderer) mRenderer).setForceCentre(touches);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.i("tags", "created");
            mRandom = new Random();
            animationThread = new Thread(new Runnable() {
                // Starts of the current 2 s and 10 s cycles. Both begin at 0, so the first pass
                // resets them to the current time.
                long periodStart = 0;
                long anim_start_time = 0;

                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // onDestroy interrupts the thread to end it.
                            return;
                        }
                        if (System.currentTimeMillis() - anim_start_time > 2000)
                            anim_start_time = System.currentTimeMillis();
                        if (System.currentTimeMillis() - periodStart > 10000)
                            periodStart = System.currentTimeMillis();
                        // Wobbles 10 px either side of 540 with a 400 ms period (π/200 rad per
                        // ms).
                        float xInterp = (float) (1080 / 2f + 10.0 * sin((float) (10 * Math.PI / 2000) * (System.currentTimeMillis() - anim_start_time)));
                        // Sweeps from -1080 to 1080 and back over each 10 s cycle.
                        float xInterp1 = (float) (1080 * sin((float) (2f * Math.PI / 10000) * (System.currentTimeMillis() - periodStart)));
                        int dipCentreMillis = ((int) (2000 / 4f)) * 2;
                        // Gaussian dip over the 2 s cycle, centred at 1000 ms: about 1661 at 0 ms
                        // (1920·(1−e^−2)), 0 at 1000 ms, and about 1661 again at 2000 ms.
                        float yInterp = 1920 - (float) (1920 * exp(-pow((System.currentTimeMillis() - anim_start_time) - dipCentreMillis, 2) / (dipCentreMillis * (2000 / 4f))));
                        long yInterp1 = 1920 * (System.currentTimeMillis() - anim_start_time) / 2000;
                        if (mRenderer != null) {
                            // About 8 passes in 10 use the small fast wobble for x and the rest
                            // use the wide slow sweep; y follows the dip in both cases.
                            if (mRandom.nextInt(10) < 8)
                                ((OpenGLRenderer) mRenderer).setForceCentre(new float[]{xInterp, yInterp});
                            else
                                ((OpenGLRenderer) mRenderer).setForceCentre(new float[]{xInterp1, yInterp});
                        }
                    }
                }
            });
            // 15 dp is 45 px at density 3.
            pointRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            // Asks the platform not to deliver touch events to this engine.
            setTouchEventsEnabled(false);
            // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0.
            boolean supportsGLES2 = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                    .getDeviceConfigurationInfo()
                    .reqGlEsVersion >= 0x20000;
            // Without GLES 2 no renderer is set and the thread never starts. onDestroy then skips
            // destroy, and join returns at once on the unstarted thread.
            if (supportsGLES2) {
                // Request an OpenGL ES 2.0 compatible context.
                setEGLContextClientVersion(2);
                setPreserveEGLContextOnPause(true);
                mRenderer = getNewRenderer();
                setRenderer(mRenderer);
                // Started only after the renderer exists; the loop still checks mRenderer for null
                // on each pass.
                animationThread.start();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The animation thread uses the renderer's RenderScript context, so it ends first.
            animationThread.interrupt();
            try {
                // Blocks until run has returned, so no setForceCentre call from the loop overlaps
                // the renderer's destroy.
                animationThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mRenderer != null)
                ((OpenGLRenderer) mRenderer).destroy();
            Log.i("tags", "destroyed");
        }
    }

}

/*
 * Turns multi-touch events into force-centre coordinates for the renderer. After each event it
 * sends x,y pairs for every pointer in the event, followed by points where fingers were lifted
 * while others stayed down. Lifted points are kept until a new pointer goes down or any pointer
 * moves more than 15 dp from where it went down. In BIG_BANG mode a first-finger touch fires a
 * bang on every other touch.
 */
package com.zendetor.flow.galaxy.particles.activity.particle;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zendetor.flow.galaxy.particles.PlayModeExtension;
import com.zendetor.flow.galaxy.particles.renderer.OpenGLRenderer;

import java.util.ArrayList;
import java.util.List;

public class ParticlesTouchEventImpl implements View.OnTouchListener {

    private final float[] oldXYTouch = new float[20]; // x,y of the last down position per pointer id (up to 10 pointers)
    private PlayModeExtensionManager extensionManager;
    private OpenGLRenderer renderer;
    /**
     * 15 dp converted to pixels, for example 30 px at display density 2.0.
     */
    private float touchMoveValidityRadius;
    /**
     * Flat list of lifted points, alternating x then y.
     */
    private final List<Float> releasedTouches = new ArrayList<>();

    public ParticlesTouchEventImpl(Context context,
                                   PlayModeExtensionManager extensionManager,
                                   OpenGLRenderer openGLRenderer) {
        this.extensionManager = extensionManager;
        this.renderer = openGLRenderer;
        this.touchMoveValidityRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        final int pointerCount = motionEvent.getPointerCount();
        final int actionIndex = motionEvent.getActionIndex();
        final int actionPointerId = motionEvent.getPointerId(actionIndex);
        float oldX;
        float oldY;
        float newX;
        float newY;
        int index;

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                oldXYTouch[2 * actionPointerId] = motionEvent.getX(actionIndex);
                oldXYTouch[2 * actionPointerId + 1] = motionEvent.getY(actionIndex);

                if (extensionManager.getPlayModeExtension() == PlayModeExtension.BIG_BANG) {
                    // The count starts at 0 when BIG_BANG begins, so bangs fire on counts 0, 2, 4,
                    // meaning the first, third and fifth touches.
                    if (PlayModeExtension.BIG_BANG.getTouchDownCount() % 2 == 0) {
                        renderer.makeBang(motionEvent.getX(), motionEvent.getY());
                    }
                    PlayModeExtension.BIG_BANG.incrementTouchCount();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger going down discards all lifted points.
                releasedTouches.clear();
                oldXYTouch[2 * actionPointerId] = motionEvent.getX(actionIndex);
                oldXYTouch[2 * actionPointerId + 1] = motionEvent.getY(actionIndex);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Add lifted point to force centre
                releasedTouches.add(motionEvent.getX(actionIndex));
                releasedTouches.add(motionEvent.getY(actionIndex));
                break;
            case MotionEvent.ACTION_MOVE:
                // Each pointer is compared with its own down position, and one pointer beyond the
                // radius clears the whole list.
                for (index = 0; index < pointerCount; index++) {
                    int id = motionEvent.getPointerId(index);
                    newX = motionEvent.getX(index);
                    newY = motionEvent.getY(index);

                    oldX = oldXYTouch[2 * id];
                    oldY = oldXYTouch[2 * id + 1];
                    double distance = Math.sqrt((newX - oldX) * (newX - oldX) + // Distance from the pointer's down position
                            (newY - oldY) * (newY - oldY));

                    if (distance > touchMoveValidityRadius) { // Moved too far: forget released points
                        releasedTouches.clear();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // not break | fall down
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }

        // Example: two fingers down and one lifted point give 2*2+2 = 6 floats,
        // [x0,y0,x1,y1,xr,yr]; on ACTION_POINTER_UP the lifting pointer still counts in
        // getPointerCount, so it appears in both parts for that event.
        float[] forceCentre = new float[2 * motionEvent.getPointerCount() + releasedTouches.size()];
        for (index = 0; index < pointerCount; index++) {
            // Add touched points to force centre
            forceCentre[2 * index] = motionEvent.getX(index);
            forceCentre[2 * index + 1] = motionEvent.getY(index);
        }

        for (index = 0; index < releasedTouches.size(); index++) {
            // Add released points to force centre
            forceCentre[pointerCount * 2 + index] = releasedTouches.get(index);
        }

        // Sent after every action, including cancel and outside, so the renderer always gets the
        // latest centres.
        renderer.setForceCentre(forceCentre);

        // Returning true consumes the gesture so later move and up events keep arriving.
        return true;
    }
}

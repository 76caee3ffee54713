/*
 * Drives five custom widgets under Robolectric. Each is measured and laid out at a fixed size,
 * drawn into a bitmap, then given touches at chosen x positions through Host.touch, and each
 * listener call is recorded as a string in heard. The checks cover the colour picker's hue and
 * thumb placement, the two seek bars' mapping of touch x to 0–100 with clamping, the circles
 * rotator's click, square size and thread stop, and the tinted pixels of the play view. JUnit
 * makes a new instance per test, so heard starts empty in each one.
 */
package com.zendetor.flow.galaxy.particles.widgets;

import static com.zendetor.flow.galaxy.particles.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    /**
     * Measure and layout give the view a size before draw, as a window would. The bitmap matches
     * that size, so every drawn pixel is kept.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void colorPickerPicksTheHueUnderTheFingerAndPlacesTheThumbForASetColour() {
        ColorPicker picker = new ColorPicker(context, null);
        picker.setOnColorChangeListener(new ColorPicker.OnColorChangeListener() {
            public void onColorChange(int id, int color) {
                heard.add("change " + Integer.toHexString(color));
            }

            public void onColorStopTrackingTouch(int id, int color) {
                heard.add("stop " + Integer.toHexString(color));
            }
        });
        // On the 1200 px bar, x 400 is one third across and x 800 two thirds. The hues there are
        // green (ff00ff00) and blue (ff0000ff), so hue runs along the width.
        draw(picker, 1200, 40);
        touch(picker, MotionEvent.ACTION_DOWN, 400);
        touch(picker, MotionEvent.ACTION_UP, 800);
        // The down reports a change, and the up reports a change at its new x followed by the
        // stop, both with blue.
        assertEquals(List.of("change ff00ff00", "change ff0000ff", "stop ff0000ff"), heard);

        // Yellow is hue 60, a sixth of the way round, so the thumb goes to 1200 / 6 = 200 px.
        picker.setSelectedColor(0xffffff00);
        assertEquals(200f, (float) ReflectionHelpers.getField(picker, "mLastTouchedX"), 0.5f);
    }

    @Test
    public void galaxySeekBarReportsThePercentUnderTheFinger() {
        GalaxySeekBar bar = new GalaxySeekBar(context, null);
        bar.setOnSpeedProgressChangeListener((id, progress) -> heard.add("" + progress));
        draw(bar, 400, 40);
        // On the 400 px bar, x 100 is 25 percent. The moves to -40 and 440 lie outside and clamp
        // to 0 and 100.
        touch(bar, MotionEvent.ACTION_DOWN, 100);
        touch(bar, MotionEvent.ACTION_MOVE, -40);
        touch(bar, MotionEvent.ACTION_MOVE, 440);
        assertEquals(List.of("25", "0", "100"), heard);
    }

    @Test
    public void circlesRotatorDrawsSquareReportsATouchAndStopsWithItsActivity() throws Exception {
        // A set-up activity, so the rotator can later be placed in its window and follow its
        // pause, stop and destroy.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        CirclesRotator rotator = new CirclesRotator(controller.get(), null);
        rotator.setOnCircleEventListener(() -> heard.add("clicked"));
        draw(rotator, 300, 300);
        // x 150 is the middle of the 300 px view.
        touch(rotator, MotionEvent.ACTION_DOWN, 150);
        assertEquals(List.of("clicked"), heard);

        // With the width exact at 300 and the height at most 500, the view still measures 300
        // high, matching its width.
        rotator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        assertEquals(300, rotator.getMeasuredHeight());

        controller.get().setContentView(rotator);
        // The thread is read before teardown, and after pause, stop and destroy it must end within
        // a second.
        Thread animation = ReflectionHelpers.getField(rotator, "animation");
        controller.pause().stop().destroy();
        animation.join(1000);
        assertFalse(animation.isAlive());
    }

    @Test
    public void curvedSeekBarMapsATouchTo0To100AndReportsChangesAndReleases() {
        CurvedSeekBar bar = new CurvedSeekBar(context, null);
        bar.setOnCurvedSeekBarChangeListener(new CurvedSeekBar.OnCurvedSeekBarChangeListener() {
            public void onProgress(CurvedSeekBar curvedSeekBar, int value) {
                heard.add("progress " + value);
            }

            public void onProgressReleased(CurvedSeekBar curvedSeekBar, int value) {
                heard.add("released " + value);
            }
        });
        draw(bar, 400, 100);
        float offset = ReflectionHelpers.getField(bar, "horizontalOffsetX");
        // The offset must be positive, so x 399 falls inside the right inset; it still maps to
        // 100, as -50 maps to 0, because touches past either end clamp.
        assertTrue(offset > 0);
        touch(bar, MotionEvent.ACTION_DOWN, 200);
        touch(bar, MotionEvent.ACTION_MOVE, 200);
        // A move to the same x adds nothing, so only one "progress 50" appears before the release.
        touch(bar, MotionEvent.ACTION_UP, 200);
        touch(bar, MotionEvent.ACTION_DOWN, 399);
        // The up at -50 first reports progress 0, then releases at 0.
        touch(bar, MotionEvent.ACTION_UP, -50);
        assertEquals(List.of("progress 50", "released 50", "progress 100", "progress 0", "released 0"), heard);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "mdpi")
    public void settingsPlayViewDrawsThePlayIconTinted() {
        // Native graphics at mdpi rasterise the drawables for real at density 1, so pixel colours
        // can be checked.
        SettingsPlayView view = new SettingsPlayView(context, null);
        view.setColor(0xff00ff00);
        Bitmap bitmap = draw(view, 200, 200);
        // The small icon, tinted with the set colour, lies over the large one's tint.
        assertEquals(0xff00ff00, bitmap.getPixel(100, 100));
        int tinted = 0;
        // Scans the middle row for the large icon's tint colour; at least one pixel of it must
        // show.
        for (int x = 0; x < 200; x++)
            if (bitmap.getPixel(x, 100) == 0xffdb7ea5)
                tinted++;
        assertTrue(tinted > 0);
    }
}

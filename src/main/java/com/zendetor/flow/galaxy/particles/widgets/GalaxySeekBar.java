/*
 * Draws a horizontal seek bar: a rainbow band across the middle half of the height, black fills
 * that round off its ends, and a white round thumb as tall as the view. Two fields move together:
 * mProgress, from 0 to 100, and mLastTouchedX, the thumb centre in pixels. Touches set both and
 * report the progress; setProgress and onLayout derive the thumb from the progress, and onDraw
 * clamps it before painting.
 */
package com.zendetor.flow.galaxy.particles.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class GalaxySeekBar extends View implements View.OnTouchListener {

    public static final String EXTRA_LAST_TOUCHED_X = "last.touched.x";
    private int mProgress;
    private float mLastTouchedX = 0;
    private OnSpeedProgressChangeListener mListener;

    public GalaxySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        /*
            Listen evey touch action on the SeekBar
         */
        setOnTouchListener(this);
    }

    public void setOnSpeedProgressChangeListener(OnSpeedProgressChangeListener listener) {
        this.mListener = listener;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        Log.i("tags", "progress " + mProgress);
        // Maps progress to pixels: progress 25 on a 400 px wide view puts the thumb at 100. The
        // value is not range-checked here; onDraw clamps the position.
        this.mLastTouchedX = getWidth() * progress / 100f;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout getWidth() is 0, so a progress set earlier leaves the thumb at
        // 0; this places it once the real width is known.
        this.mLastTouchedX = getWidth() * mProgress / 100f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Define constraints for the pointer
        if (mLastTouchedX < getHeight() / 2) {
            // Keeps the thumb circle, whose radius is half the height, inside the view: with
            // height 40 and width 400 its centre stays within 20 to 380.
            mLastTouchedX = getHeight() / 2;
        }
        if (mLastTouchedX > getWidth() - getHeight() / 2) {
            mLastTouchedX = getWidth() - getHeight() / 2;
        }

        Paint rect = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect.setStyle(Paint.Style.FILL);
        /*
            Draw rainbow colors
         */
        float[] myHSV = new float[3];
        float width = getWidth();

        // The band is 1200 thin slices whose hue rises linearly from 215 towards 360, at full
        // saturation and brightness.
        final float SLICE_COUNT = 1200;

        for (float i = 1; i < SLICE_COUNT; i++) {

            myHSV[0] = 215 + (145 * i / SLICE_COUNT);
            myHSV[1] = 1;
            myHSV[2] = 1;
            rect.setColor(Color.HSVToColor(myHSV));
            canvas.drawRect((width * (i - 1) / SLICE_COUNT), getHeight() / 4, (width * i / SLICE_COUNT), getHeight() * 3 / 4, rect);
        }

        // draw black corners over the rainbow so that start and end look rounded.

        rect.setColor(0xFF000000);
        rect.setStyle(Paint.Style.FILL);
        rect.setStrokeWidth(5);
        // length border
        float r = getHeight() / 2;

        // Each path below traces a quarter circle of radius r in 50 steps and joins the nearby
        // view corner, so the black fill covers only the square corner outside the arc. This one
        // is the top left, sweeping from pi towards 3pi/2 around (r, r).
        int anglePrecision = 50;
        Path path = new Path();
        path.moveTo(0, r);

        for (float i = 0; i < anglePrecision; i++) {
            float x1 = (float) (r * Math.cos(Math.PI + (i * Math.PI / 2) / anglePrecision )
                    + r);
            float y1 = (float) (r * Math.sin(Math.PI + (i * Math.PI / 2) / anglePrecision)
                    + (r));
            path.lineTo(x1, y1);
        }
        path.lineTo(0, 0);
        path.lineTo(0, r);

        canvas.drawPath(path, rect);

        path.reset();

        // Bottom left: from pi/2 towards pi around (r, height - r).
        path.moveTo(r, getHeight());
        for (float i = 0; i < anglePrecision; i++) {
            float x1 = (float) (r * Math.cos(Math.PI / 2 + (i * Math.PI / 2) / anglePrecision ) + r);
            float y1 = (float) (r * Math.sin(Math.PI / 2 + (i * Math.PI / 2) / anglePrecision) + (getHeight() - r));
            path.lineTo(x1, y1);
        }
        path.lineTo(0, getHeight());
        path.lineTo(r, getHeight());
        canvas.drawPath(path, rect);
        path.reset();

        // Top right: from 3pi/2 towards 2pi around (width - r, r).
        path.moveTo(getWidth() - r, 0);
        for (float i = 0; i < anglePrecision; i++) {
            float x1 = (float) (r * Math.cos((3 * Math.PI / 2) + (i * Math.PI / 2) / anglePrecision)
                    + (getWidth() - r));
            float y1 = (float) (r * Math.sin((3 * Math.PI / 2) + (i * Math.PI / 2) / anglePrecision)
                    + r);
            path.lineTo(x1, y1);
        }
        path.lineTo(getWidth(), 0);
        canvas.drawPath(path, rect);
        path.reset();

        // Bottom right: from 2pi, the same as 0, towards 5pi/2 around (width - r, height - r).
        path.moveTo(getWidth(), getHeight()-r);
        for (float i = 0; i < anglePrecision; i++) {
            float x1 = (float) (r * Math.cos((2 * Math.PI) + (i * Math.PI / 2) / anglePrecision)
                    + (getWidth() - r));
            float y1 = (float) (r * Math.sin((2 * Math.PI) + (i * Math.PI / 2) / anglePrecision)
                    + (getHeight() - r));
            path.lineTo(x1, y1);
        }
        path.lineTo(getWidth(), getHeight());
        canvas.drawPath(path, rect);

        rect.setXfermode(null);
        rect.setColor(0xFFFFFFFF);
        // Painted last so the thumb lies over the band and the corner fills.
        canvas.drawCircle(mLastTouchedX, getHeight() / 2, getHeight() / 2, rect);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // get the touched X position on the screen
        float touchX = event.getX();
        // The thumb follows the finger on down, move and up alike.
        mLastTouchedX = touchX;

        // Define left and right endings of the SeekBar
        if (mLastTouchedX < getHeight() / 2) {
            mLastTouchedX = getHeight() / 2;
        }
        if (mLastTouchedX > getWidth() - getHeight() / 2) {
            mLastTouchedX = getWidth() - getHeight() / 2;
        }

        // Progress uses the raw touch, not the clamped thumb position, limited to 0..100 when the
        // finger leaves the view.
        mProgress = Math.max(0, Math.min(100, (int) (touchX * 100 / getWidth())));
        if (mListener != null) {
            // The listener is called once on every touch event, the release included.
            mListener.onProgressStopTrackingTouch(getId(), mProgress);
        }

        // redraw element
        invalidate();

        // Returning true consumes the down event, so the rest of the gesture keeps arriving here.
        return true;
    }


    public interface OnSpeedProgressChangeListener {
        void onProgressStopTrackingTouch(int seekBarId, int progress);
    }
}

package com.zendetor.flow.galaxy.particles.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn along a circular arc that sags toward the bottom of the view. Progress is kept
 * in 0..100, and a touch maps its horizontal position linearly onto that range.
 */
public class CurvedSeekBar extends View implements View.OnTouchListener {

    private final float lineSize = 1.5f;
    private final int startEndPointsRadius = 2;
    private Context context;
    private int value;
    private int maxValue;
    private float horizontalOffsetX;
    private OnCurvedSeekBarChangeListener listener;

    public CurvedSeekBar(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @see View#View(Context, AttributeSet)
     */
    public CurvedSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setOnCurvedSeekBarChangeListener(OnCurvedSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void init() {
        maxValue = 100;
        value = 0;

        setOnTouchListener(this);
    }

    private float getDpUnit() {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /* initialize stuff for drawing */
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(getDpUnit() * lineSize);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xFFF5F5F5);
        float w = getWidth();
        float h = getHeight() - getDpUnit() * 4;
        // The circle passes through the top corners (0,0) and (w,0) and the bottom point (w/2,h).
        // Its radius is R + h and its centre is at (w/2, -R). For example, w=400 and h=50 give
        // R=375 and radius 425.
        float R = (w * w - 4 * h * h) / (8 * h);
        RectF rectF = new RectF();

        // This is the bounding box of that circle: centre x w/2, centre y -R, half-size R + h.
        rectF.left = -((R + h) - w / 2);
        rectF.bottom = h;
        rectF.right = R + h + w / 2;
        rectF.top = -(2 * (R + h) - h);

        // radius of the circle
        float radius = R + h;
        // horizontal center of the circle
        float cX = w / 2;
        // Draw border
        canvas.drawArc(rectF, 0, 360, true, p);

        /*
            draw round arc
         */
        p.setColor(0xFFA0278F);
        // Angle (in radians) of the arc spanning the full width
        float arcAngle = (float) Math.asin(cX / radius) * 2;
        // Reduce the arc by a specific length to have gaps on the end of the seekbar
        float horizontalOffset = getDpUnit() * 40;
        // shorten the arc length by this distance and convert back to an angle
        // s = r * angle
        // angle = s / r
        arcAngle *= radius;

        // 40dp of arc length is removed in total, 20dp at each end, before converting back to an
        // angle.
        arcAngle -= horizontalOffset;

        arcAngle = arcAngle / radius;
        /* Left starting point horizontal alignment*/
        horizontalOffsetX = (float) (cX - radius * Math.sin(arcAngle / 2));
        // The degree of the arc
        // deg = rad * (180/PI)
        float arcDeg = (float) (arcAngle * 180 / Math.PI);
        float arcDeg2 = arcDeg / 2;
        // rad = deg* PI/180
        double arcRad = arcDeg2 * Math.PI / 180;
        // x = cX +- r*sin(arcRad)
        // y = r*cos(arcRad) - R
        float left_x = (float) (cX - radius * Math.sin(arcRad));
        // Angles are measured from the bottom of the circle, so y = centreY + radius*cos.
        float left_y = (float) (radius * Math.cos(arcRad) - R);
        float right_x = (float) (cX + radius * Math.sin(arcRad));
        float right_y = (float) (radius * Math.cos(arcRad) - R);
        //  Left Start point
        canvas.drawCircle(left_x, left_y, getDpUnit() * startEndPointsRadius, p);
        // The sweep in degrees for the current value. For example, value 50 of 100 on a 60° arc
        // gives 30°.
        float currentValue = value * arcDeg / maxValue;
        Log.i("tags", value + "value");
        Log.i("tags", currentValue + "currentValueAlpha");
        // Canvas angles start at 3 o'clock and grow clockwise, so 90 + arcDeg2 is the left end.
        // The negative sweep fills toward the right.
        canvas.drawArc(rectF, 90 + arcDeg2, -currentValue, false, p);

        /*
            Draw start End circles
         */
        p.setColor(0xFFFFFFFF);
        p.setStyle(Paint.Style.FILL);

        // Left Start point
        canvas.drawCircle(left_x, left_y, getDpUnit() * startEndPointsRadius, p);
        // Right End Point
        canvas.drawCircle(right_x, right_y, getDpUnit() * startEndPointsRadius, p);

        // Border of the white circles
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xFF915C91);
        canvas.drawCircle(left_x, left_y, getDpUnit() * startEndPointsRadius, p);
        canvas.drawCircle(right_x, right_y, getDpUnit() * startEndPointsRadius, p);

        // Handle Circle
        float handlePositionExact = arcDeg2 - currentValue;
        float cXH = (float) (cX - radius * Math.sin(handlePositionExact * Math.PI / 180));
        float cYH = (float) (radius * Math.cos(handlePositionExact * Math.PI / 180) - R);
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cXH, cYH, getDpUnit() * 3f, p);

    }


    public void setProgress(int value) {

        setProgress(value, null);
    }

    /**
     * A null event means the progress was set from code. The range is fixed at 0..100 whatever
     * maxValue holds.
     */
    public void setProgress(int value, MotionEvent event) {

        // in a range of 0 - 100

        // Limit between 0 and 100
        if (value < 0) {
            value = 0;
        } else if (value > 100) {
            value = 100;
        }
        // The old value is compared before it is overwritten, so onProgress fires only on an
        // actual change.
        if (listener != null && this.value != value) {
            listener.onProgress(this, value);
        }

        this.value = value;
        // onProgressReleased fires on every ACTION_UP, even if the value did not change.
        if (event != null)
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null)
                    listener.onProgressReleased(this, value);
            }

        invalidate();
    }

    public int getProgress() {
        return value;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Redraws so the arc geometry is recomputed for the new size.
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float touchX = event.getX();
        touchX -= horizontalOffsetX;
        // horizontalOffsetX comes from the last onDraw and is 0 before the first draw. For
        // example, width 400 and offset 30 map touchX 30 to 0 and touchX 370 to 100. Touches
        // beyond the ends are clamped by setProgress.
        int localValue = (int) (touchX * maxValue / (getWidth() - horizontalOffsetX * 2));
        setProgress(localValue, event);
        return true;
    }

    public interface OnCurvedSeekBarChangeListener {
        void onProgress(CurvedSeekBar curvedSeekBar, int value);

        void onProgressReleased(CurvedSeekBar curvedSeekBar, int value);
    }
}

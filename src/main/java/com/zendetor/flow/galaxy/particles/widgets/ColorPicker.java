/*
 * Draws a horizontal hue bar with black-filled rounded ends and a round thumb in the selected
 * colour. A touch maps x to a fully saturated hue, moves the thumb and notifies the listener.
 * setSelectedColor goes the other way, from a colour's hue to thumb x, and onLayout reapplies it
 * so the thumb follows width changes. mLastTouchedX and mSelectedColor are the state shared by
 * drawing, touch and the setter.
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

public class ColorPicker extends View implements View.OnTouchListener {
    public static final String EXTRA_LAST_TOUCHED_X = "last.touched.x";
    private float mLastTouchedX = 0;
    private int mSelectedColor = Color.WHITE;


    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    public interface OnColorChangeListener {
        void onColorChange(int id, int color);
        void onColorStopTrackingTouch(int id, int color);
    }

    private OnColorChangeListener mListener;

    public void setOnColorChangeListener(OnColorChangeListener listener){
        mListener = listener;
    }

    /**
     * Only the hue positions the thumb; mSelectedColor keeps the exact colour passed in.
     */
    public void setSelectedColor(int color) {
        mSelectedColor = color;
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);

        float min = 888888;
        int ind = 0;
        // Finds the nearest of 1200 hue steps of 0.3°, where sqrt of a square is the absolute
        // difference. For example, hue 90 gives i = 300 and x = 0.25 × width.
        for (int i = 0; i < 1200; i++) {
            float dhue = (float) Math.sqrt((hsv[0] - i * 360f / 1200f) * (hsv[0] - i * 360f / 1200f));
            if (dhue < min) {
                min = dhue;
                ind = i;
            }
        }

        // Before layout the width is 0 and so is x; onLayout calls this again and onDraw clamps
        // the result.
        mLastTouchedX = getWidth() * ind / 1200f;
        Log.i("tags", ind + " index " + getWidth());
        invalidate();
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setSelectedColor(mSelectedColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the thumb fully inside the view: on a 600×100 view, x stays between 50 and 550.
        if (mLastTouchedX < (getHeight() / 2)) {
            mLastTouchedX =  getHeight() / 2;
        }
        if ((mLastTouchedX) > getWidth() - getHeight() / 2) {
            mLastTouchedX =  getWidth() - getHeight() / 2;
        }

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);

        int max = 1200;
        // The bar fills the middle half of the height, drawn as 1199 slices that are each
        // width/1200 wide.
        float offset = getHeight() / 4;
        float[] hsv = new float[3];
        for (float i = 1; i < max; i++) {
            float hue = 360f * i / max;
            hsv[0] = hue;
            hsv[1] = 1f;
            hsv[2] = 1f;
            p.setColor(Color.HSVToColor(hsv));
            canvas.drawRect(getWidth() * ((i - 1f) / 1200f), offset, getWidth() * ((i) / 1200f), getHeight() * 3 / 4, p);
        }

        // Закраска внешних углов
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.FILL);

        p.setStrokeWidth(5);
        // Each of the four paths fills the area between a view corner and a quarter circle of
        // radius height/2, which rounds both ends.
        float mO = getHeight() / 2;

        Path path = new Path();
        path.moveTo(0 , mO);
        for(int i = 0; i< 50; i++){
            // Angles run from π toward 3π/2, the top-left quarter. The loop stops one step short
            // of 90°, and lineTo closes the path to the corner.
            path.lineTo((float) (mO + mO* Math.cos(Math.PI + Math.PI *i / 2d / 50)),(float) (mO + mO * Math.sin(Math.PI + Math.PI * i / 2d / 50)));
        }
        path.lineTo(0, 0);
        path.lineTo(0, mO);
        canvas.drawPath(path, p);
        path.reset();

        path.moveTo(mO , getHeight());
        for(int i = 0; i< 50; i++){
            // π/2 toward π: the bottom-left quarter.
            path.lineTo((float) (mO + mO* Math.cos(Math.PI / 2 + Math.PI *i / 2d / 50)),(float) (getHeight() - mO + mO * Math.sin(Math.PI / 2 + Math.PI * i / 2d / 50)));
        }
        path.lineTo(0, getHeight());
        path.lineTo(mO, getHeight());
        canvas.drawPath(path, p);
        path.reset();

        path.moveTo(getWidth() - mO , 0);
        for(int i = 0; i< 50; i++){
            // 3π/2 toward 2π: the top-right quarter.
            path.lineTo((float) (getWidth() - mO + mO* Math.cos(3 * Math.PI / 2 + Math.PI *i / 2d / 50)),(float) (mO + mO * Math.sin(3 * Math.PI / 2 + Math.PI * i / 2d / 50)));
        }
        path.lineTo(getWidth(), 0);
        canvas.drawPath(path, p);
        path.reset();

        path.moveTo(getWidth() , getHeight() - mO);
        for(int i = 0; i< 50; i++){
            // 2π toward 5π/2: the bottom-right quarter.
            path.lineTo((float) (getWidth() - mO + mO* Math.cos((Math.PI * 2) + Math.PI *i / 2d / 50)),(float) (getHeight() - mO + mO * Math.sin(Math.PI * 2 + Math.PI * i / 2d / 50)));
        }
        path.lineTo(getWidth(), getHeight());
        canvas.drawPath(path, p);

        p.setXfermode(null);


        p.setColor(mSelectedColor);
        // The thumb's diameter equals the view height.
        canvas.drawCircle(mLastTouchedX, getHeight() / 2, getHeight() / 2, p);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mLastTouchedX = event.getX();
        if (mLastTouchedX < (getHeight() / 2)) {
            mLastTouchedX = getHeight() / 2;
        }
        if ((mLastTouchedX) > getWidth() - getHeight() / 2) {
            mLastTouchedX = getWidth() - getHeight() / 2;
        }

        float hsv[] = new float[3];
        // Hue comes from the raw touch x, not the clamped thumb position: a touch at x = 10 on a
        // 600×100 view puts the thumb at 50 but gives hue 6°.
        hsv[0] = (360f * event.getX() * (1200f / getWidth())) / 1200f;
        hsv[1] = 1f;
        hsv[2] = 1f;
        mSelectedColor = Color.HSVToColor(hsv);
        if (mListener != null) {
            mListener.onColorChange(getId(), mSelectedColor);
        }

        // On release the listener first gets onColorChange for this event, then
        // onColorStopTrackingTouch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mListener != null)
                mListener.onColorStopTrackingTouch(getId(), mSelectedColor);
        }
        invalidate();

        // Consuming the event keeps the move and up events of the gesture coming to this view.
        return true;
    }

}

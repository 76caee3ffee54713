/*
 * A background thread posts an empty message to a Handler every 10 ms, and the Handler invalidates
 * the view, so onDraw repaints with circle positions taken from the current time. onMeasure keeps
 * the view square, and onDraw records the smaller side in size, which onTouch reuses. Every touch
 * event calls the listener.
 */
package com.zendetor.flow.galaxy.particles.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zendetor.flow.galaxy.particles.PlayMode;

/**
 * Draws six wobbling circles around the centre and redraws about every 10 ms until it leaves its
 * window. Touches are reported to the listener.
 */
public class CirclesRotator extends View implements View.OnTouchListener {

    private static int COLOR_PLAY_SIZE_DIP = 80;
    /**
     * Static, so setMode on any instance changes what getMode returns on all of them.
     */
    private static PlayMode mMode;
    private static final int CIRCLE_COUNT = 6;
    private static int COLORS_COUNT = 3;
    /**
     * Offset periods in ms for the touch hit test; only the first COLORS_COUNT entries are used.
     */
    int[] circlesPeriod = new int[]{2800, 3900, 5400};
    /**
     * Updated by each onDraw; onTouch sees the value from the last draw, or 1 before the first.
     */
    private int size = 1;
    private float dipUnit;
    private Context mContext;
    private Thread animation;

    public CirclesRotator(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CirclesRotator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public interface CircleEventListener {
        void onCircleClicked();
    }

    private CircleEventListener listener;

    public void setOnCircleEventListener(CircleEventListener listener) {
        this.listener = listener;
    }


    public void init() {
        dipUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // The handler field is assigned before this constructor body runs, so it already exists
        // when the thread starts posting to it.
        setOnTouchListener(this);
// Run the loop for animation
        animation = new Thread(new Runnable() {
            @Override
            public void run() {

                while (true) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // onDetachedFromWindow interrupts the loop to end it.
                        return;
                    }
                    handler.sendEmptyMessage(0);
                }
            }
        });
        // The thread starts in the constructor, before the view is attached. It ends only when
        // interrupted, which onDetachedFromWindow does.
        animation.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animation.interrupt();
    }

    /**
     * Bound to the Looper of the thread that constructs the view, so invalidate runs there and not
     * on the animation thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            invalidate();
            return false;
        }
    });

    @Override
    protected void onDraw(Canvas canvas) {
        int rOffsets[] = new int[]{0, 3, 5, 7, 8, 12};
        int circlesColor[] = new int[]{0xffd80303, 0xddd80303, 0xbbd80303, 0xaad80303, 0x99d80303, 0x88d80303};

        int period[] = new int[]{3700, 4900, 4300, 4700, 3750, 3243}; // период колебания смещения
        float offsets[] = new float[CIRCLE_COUNT];
        float sX = getWidth() / 2;
        float sY = getHeight() / 2;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(100, 255, 255, 255));

        if (this.getWidth() < getHeight()) {
            size = this.getWidth();
        } else {
            size = this.getHeight();
        }
        for (int i = 0; i < CIRCLE_COUNT; i++) {

            paint.setColor(circlesColor[i]);
            // Each circle's offset swings ±10 dp with its own period; for circle 0, at a quarter
            // of 3700 ms (925 ms into a cycle) the offset is +10 dp.
            offsets[i] = (float) (dipUnit * 10 * Math.sin(System.currentTimeMillis() * 2 * Math.PI / period[i]));

            // Centres lie at 60° steps around the middle, offset + 10 px away. The radius is
            // size/2 minus (rOffset + 40) dp: for a 1000 px square at 2 px per dp, circle 0 gets
            // 420 px and circle 5 gets 396 px.
            canvas.drawCircle((float) ((offsets[i] + 10) * Math.cos(2 * i * Math.PI / CIRCLE_COUNT) + sX),
                    (float) ((offsets[i] + 10) * Math.sin(2 * i * Math.PI / CIRCLE_COUNT) + sY),
                    (size / 2 - (rOffsets[i] + 40) * dipUnit), paint);
        }
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec with the smaller size is used for both sides, which makes the view square.
        if (MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
        invalidate();
    }

    public void setMode(PlayMode mode) {
        CirclesRotator.mMode = mode;
    }

    public PlayMode getMode() {
        return mMode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float sX = getWidth() / 2;
        float sY = getHeight() / 2;

        float x = event.getX();
        float y = event.getY();
        // Tests three points 120° apart on a ring of radius 0.4 × size (400 px for size 1000),
        // each moved by a time-based wobble of up to 10 dp. A hit means lying within 40 dp of a
        // point.
        for (int i = 0; i < COLORS_COUNT; i++) {
            float offsetX = (float) (dipUnit * 10 * Math.cos(System.currentTimeMillis() * 2 * Math.PI / circlesPeriod[i]));
            float offsetY = (float) (dipUnit * 10 * Math.sin(System.currentTimeMillis() * 2 * Math.PI / circlesPeriod[i]));
            float px = (float) (sX + size * 0.8f / 2f * Math.cos(2 * i * Math.PI / (COLORS_COUNT)) + offsetX); //координаты этого же цвета
            float py = (float) (sY + size * 0.8f / 2f * Math.sin(2 * i * Math.PI / (COLORS_COUNT)) + offsetY);
            float dx = x - px;
            float dy = y - py;
            // A hit here and a miss below both end in the same onCircleClicked call and return
            // false.
            if (Math.sqrt(dx * dx + dy * dy) < COLOR_PLAY_SIZE_DIP * dipUnit / 2f) {
                if (listener != null)
                    listener.onCircleClicked();
                return false;
            }
        }

        if (listener != null)
            listener.onCircleClicked();
        return false;
    }
}

/*
 * Draws a play icon twice, a larger copy tinted a fixed pink and a half-size copy tinted mColor,
 * both centred on a point circling the view centre at 10 dp, one turn per mRotationPeriod
 * milliseconds. A background thread posts a message about every 10 ms and the handler redraws, so
 * each frame reads the clock for its position.
 */
package com.zendetor.flow.galaxy.particles.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zendetor.flow.galaxy.particles.R;

public class SettingsPlayView extends View {


    private float dipUnit;
    private int mColor;
    private int mRotationPeriod;


    public SettingsPlayView(Context context) {
        super(context);
        init();
    }

    public SettingsPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setColor(int color) {

        mColor = color;
    }

    public void setPeriod(int time) {

        mRotationPeriod = time;
    }

    private void init() {
        dipUnit = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                        .getDisplayMetrics());

        mColor = 0xFFFF00FB;
        mRotationPeriod = 1000;

        // Triggers a redraw roughly every 10 ms
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Goes through the handler because invalidate() must run on the UI thread, not
                    // this background one.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Field initialisers run before the constructor body, so the handler exists before init()
     * starts the thread that uses it.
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
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(mColor);

        // Angle is 2 pi times time over period: with 1000 ms, a time ending in 250 ms gives pi/2,
        // an offset of (0, 10 dp), below the centre.
        float x = (float) (dipUnit * 10f * Math.cos(System.currentTimeMillis() * 2L * Math.PI / mRotationPeriod));
        float y = (float) (dipUnit * 10f * Math.sin(System.currentTimeMillis() * 2L * Math.PI / mRotationPeriod));

        float cX = getWidth() / 2f + x;
        float cY = getHeight() / 2f + y;

        // The outer icon is 80 % of the shorter side: a 200 by 100 view gives 80 px, and the inner
        // one 40 px.
        float size = (getWidth()>getHeight())? getHeight() : getWidth();
        size *= 0.80f;
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.play);
        Bitmap resized = Bitmap.createScaledBitmap(image, (int) size, (int) size, false);

        Bitmap resized2 = Bitmap.createScaledBitmap(image, (int) (size * 0.5f), (int) (size * 0.5f), false);
        // SRC_IN keeps the bitmap's alpha but paints it the filter colour, so the icon becomes a
        // solid silhouette.
        p.setColorFilter(new PorterDuffColorFilter(0xFFDB7EA5, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(resized, cX - resized.getWidth() / 2, cY - resized.getHeight() / 2, p);
        p.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(resized2, cX - resized2.getWidth() / 2, cY - resized2.getHeight() / 2, p);
    }
}

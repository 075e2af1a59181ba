package com.telriza.tamilactressalbum.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.telriza.tamilactressalbum.tools.ArcUtils;

import com.facebook.drawee.drawable.ProgressBarDrawable;

/**
 * Progress ring drawn at the centre. Levels use the Drawable scale of 0 to 10000. It animates on
 * its own until a real level arrives or the drawable is let go.
 */
public class ImageLoadProgressBar extends ProgressBarDrawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLevel = 0;
    private int maxLevel=10000;

    /**
     * Bound to the looper of the thread that builds this drawable. The runnable runs there.
     */
    private Handler handler = new Handler();

    // Advances the bar until a real level arrives or nothing holds the drawable any more: a failed
    // load sets no level, and a new bar or a gone view (held weakly) leaves it no callback.
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Wraps once past maxLevel. 10000 goes to 11000, then 1, then 1001, so one frame draws
            // past a full turn.
            if (mLevel>maxLevel){
                mLevel=1;
            }
            mLevel=mLevel+1000;
            invalidateSelf();
            if (getCallback() != null) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public ImageLoadProgressBar() {
        // The animation starts as soon as the drawable exists.
        scheduleTick();
    }

    private void drawBar(Canvas canvas, int level,int color) {
        Rect bounds = getBounds();
        RectF rect = new RectF(
                (float) (0.4 * bounds.right),
                (float) (0.4 * bounds.bottom),
                (float) (0.6 * bounds.right),
                (float) (0.6 * bounds.bottom));

        PointF center= new PointF(bounds.right/2,bounds.bottom/2);

        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);
        if (level != 0) {
            ArcUtils.drawArc(
                    canvas,
                    center,
                    50f,
                    0.0f,
                    level * 360 / maxLevel,
                    mPaint);
        }
    }

    private void scheduleTick(){
        handler.postDelayed(runnable, 100);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getHideWhenZero() && mLevel == 0) return;
        // A full background ring is drawn first, then the red progress arc over it.
        drawBar(canvas,maxLevel,getBackgroundColor());
        drawBar(canvas,mLevel,Color.RED);
    }

    @Override
    public boolean onLevelChange(int level) {
        if (level>0){
            // Only a positive level stops the animation. A level of 0 leaves it running.
            handler.removeCallbacks(runnable);
        }
        mLevel = level;
        invalidateSelf();
        return true;
    }
}

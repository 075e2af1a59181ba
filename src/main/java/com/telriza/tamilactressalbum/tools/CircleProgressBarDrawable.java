/*
 * Draws loading progress as a ring: first a full circle in the background color, then an arc in
 * the foreground color whose sweep follows the level stored by onLevelChange.
 */
package com.telriza.tamilactressalbum.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.facebook.drawee.drawable.ProgressBarDrawable;

public class CircleProgressBarDrawable extends ProgressBarDrawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The ring's box spans 40% to 60% of the right and bottom coordinates, so bounds 0,0,200,200
     * give 80,80,120,120. The sweep uses integer math, so level 5000 of 10000 gives 180 degrees.
     */
    private void drawBar(Canvas canvas, int level, int color) {
        Rect bounds = getBounds();
        double left = bounds.right * 0.4;
        double top = bounds.bottom * 0.4;
        double right = bounds.right * 0.6;
        double bottom = bounds.bottom * 0.6;
        RectF rect = new RectF((float) left, (float) top, (float) right, (float) bottom);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6f);
        if (level != 0)
            canvas.drawArc(rect, 0, 360 * level / maxLevel, false, mPaint);
    }

    private int mLevel = 0;
    private int maxLevel = 10000;

    @Override
    public void draw(Canvas canvas) {
        if (getHideWhenZero() && mLevel == 0)
            return;

        drawBar(canvas, maxLevel, getBackgroundColor());
        drawBar(canvas, mLevel, getColor());
    }

    @Override
    public boolean onLevelChange(int level) {
        mLevel = level;
        invalidateSelf();
        return true;
    }
}

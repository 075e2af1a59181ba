package com.telriza.tamilactressalbum.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Draws arcs given by their centre and radius instead of a bounding rectangle.
 */
public final class ArcUtils {

    private ArcUtils() {
    }

    /**
     * Strokes the arc of the circle around center with the given radius, from startAngle through
     * sweepAngle (degrees, clockwise from 3 o'clock), with paint.
     */
    public static void drawArc(Canvas canvas, PointF center, float radius, float startAngle, float sweepAngle, Paint paint) {
        RectF oval = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }
}

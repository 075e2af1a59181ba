package com.telriza.tamilactressalbum.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * A DraweeView whose image can be pinch-zoomed and, once zoomed, panned. The gestures go to the
 * ZoomableController, whose transform is applied when the image is drawn. The hierarchy is set
 * by the caller.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private ZoomableController zoomableController;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector panDetector;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (zoomableController != null) {
                    zoomableController.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    invalidate();
                }
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoomableController != null) {
                    zoomableController.pan(-distanceX, -distanceY);
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setZoomableController(ZoomableController zoomableController) {
        this.zoomableController = zoomableController;
        if (zoomableController != null) {
            zoomableController.setViewSize(getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomableController != null) {
            zoomableController.setViewSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (zoomableController == null) {
            super.onDraw(canvas);
            return;
        }
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomableController == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        // A pinch, or a drag on a zoomed image, stays with this view instead of paging the
        // parent (a ViewPager).
        ViewParent parent = getParent();
        if (parent != null && (event.getPointerCount() > 1 || zoomableController.getScaleFactor() > 1f)) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        super.onTouchEvent(event);
        // Consuming the down event keeps the rest of the gesture coming to this view.
        return true;
    }
}

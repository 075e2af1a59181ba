package com.telriza.tamilactressalbum.zoomable;

import android.graphics.Matrix;

/**
 * The ZoomableController that the image viewers use: the scale stays between MIN_SCALE and
 * MAX_SCALE, and the translation keeps the zoomed image covering the whole view.
 */
public class AnimatedZoomableController implements ZoomableController {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix transform = new Matrix();
    private float scale = MIN_SCALE;
    private float translateX;
    private float translateY;
    private int viewWidth;
    private int viewHeight;

    public static ZoomableController newInstance() {
        return new AnimatedZoomableController();
    }

    @Override
    public float getScaleFactor() {
        return scale;
    }

    @Override
    public Matrix getTransform() {
        return transform;
    }

    @Override
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        update();
    }

    @Override
    public void zoom(float factor, float focusX, float focusY) {
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = newScale / scale;
        // The point under the focus stays where it is.
        translateX = focusX - (focusX - translateX) * applied;
        translateY = focusY - (focusY - translateY) * applied;
        scale = newScale;
        update();
    }

    @Override
    public void pan(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        update();
    }

    private void update() {
        // At scale s the image spans s times the view, so the translation lies between
        // size * (1 - s) and 0; at scale 1 it is 0.
        translateX = Math.max(viewWidth * (1 - scale), Math.min(0, translateX));
        translateY = Math.max(viewHeight * (1 - scale), Math.min(0, translateY));
        transform.setScale(scale, scale);
        transform.postTranslate(translateX, translateY);
    }
}

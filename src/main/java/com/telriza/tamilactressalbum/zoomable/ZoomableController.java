package com.telriza.tamilactressalbum.zoomable;

import android.graphics.Matrix;

/**
 * Zoom and pan state of a ZoomableDraweeView, kept as a Matrix that the view applies when it
 * draws. A scale factor of 1 means the image is shown as laid out.
 */
public interface ZoomableController {

    float getScaleFactor();

    Matrix getTransform();

    /** The view's size, which bounds how far a zoomed image can be panned. */
    void setViewSize(int width, int height);

    /** Scales by factor around the focus point (view coordinates). */
    void zoom(float factor, float focusX, float focusY);

    /** Moves the zoomed image by dx, dy pixels. */
    void pan(float dx, float dy);
}

/*
 * A platform Fragment that acts as a touch listener yet consumes no events: onTouch always returns
 * false.
 */
package com.telriza.tamilactressalbum.ui;

import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

public class FullScreenImageViewerFragment_BK extends  Fragment implements View.OnTouchListener  {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}

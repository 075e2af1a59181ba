package com.telriza.tamilactressalbum;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The app's start: every screen loads its images through Fresco, which is set up here once.
 */
public class AlbumApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}

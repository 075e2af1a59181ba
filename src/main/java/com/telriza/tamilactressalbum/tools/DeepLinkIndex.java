/*
 * Reads the path of the incoming data URI into fields: the first segment goes to aid, the second
 * to type, and the third to title, with plus signs turned into spaces.
 */
package com.telriza.tamilactressalbum.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import androidx.core.app.TaskStackBuilder;

public class DeepLinkIndex extends Activity {

    public Uri uri = null;
    public Intent intent;
    public TaskStackBuilder stackBuilder;
    public String aid,section,type,title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing data URI or any other failure is swallowed and the fields stay null. For
        // example, path /7/photos/A+B gives aid 7, type photos and title "A B".
        try {
            uri = getIntent().getData();
            List<String> segments = uri.getPathSegments();

            if (segments.size() >= 2) {
                aid = segments.get(0);
                type = segments.get(1).replace("/", "");
            }
            if (segments.size() >= 3) {
                title = segments.get(2).replace("/", "").replace("+", " ");
            }

        } catch (Exception ex) {
        }
    }
}

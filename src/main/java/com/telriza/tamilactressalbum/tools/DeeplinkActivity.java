/*
 * Acts as a pass-through screen for opened links. It reads the first path segment of the data URI
 * as a section and starts MainActivity, either plainly or with a GalleryList extra for detail
 * links. It then finishes itself without a transition.
 */
package com.telriza.tamilactressalbum.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.ui.MainActivity;

import androidx.core.app.TaskStackBuilder;

public class DeeplinkActivity extends Activity {

    public Uri uri = null;
    public Intent intent;
    public TaskStackBuilder stackBuilder;
    public String section = "default";

    public void mainActivity() {
        intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no data URI or no path segments, the exception is swallowed and section keeps its
        // default value, which routes to the plain launch.
        try {
            uri = getIntent().getData();
            section = uri.getPathSegments().get(0);
        } catch (Exception ex) {
        }

        switch (section) {
            case "detail":
                // Needs three segments, so /detail/42/name yields aid 42 from index 1 and name
                // from index 2.
                if (uri != null && uri.getPathSegments().size() > 2) {
                    String name = uri.getPathSegments().get(2);
                    String aid = uri.getPathSegments().get(1);
                    intent = new Intent(this, MainActivity.class);
                    GalleryList item = new GalleryList();
                    item.setAid(aid);
                    item.setName(name);
                    intent.putExtra("item",item);
                    startActivity(intent);
                } else {
                    mainActivity();
                }
                break;
            default:
                mainActivity();
                break;
        }

        overridePendingTransition(0, 0);
        finish();
    }
}

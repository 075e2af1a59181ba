package com.telriza.tamilactressalbum.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telriza.tamilactressalbum.TestBackend;
import com.telriza.tamilactressalbum.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the app: the stand-in backend, the host's Play Store billing service and image
 * decoding, then MainActivity as Android launches it; prints the view tree once the first network answers are
 * in, and screenshot() also writes a PNG of the screen (Robolectric's NATIVE graphics, which has
 * native code for x86-64 Linux only). Surefire's default includes skip it; run it with
 *   mvn -B test -Dtest=AppLauncher            (tree + PNG at target/screen.png)
 *   mvn -B test -Dtest='AppLauncher#tree'     (tree only)
 * Options: -Dapp.png=target/screen.png, -Dapp.stayMillis=60000 (keep the main looper running).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher {

    @Test
    public void tree() throws Exception {
        launch();
        stay();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshot() throws Exception {
        View root = launch();
        File png = new File(System.getProperty("app.png", "target/screen.png"));
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // the drawee views fade their images in from the first draw by the clock, which stands
        // still between tasks
        root.draw(new Canvas(bmp));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        root.draw(new Canvas(bmp));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static View launch() throws Exception {
        TestBackend.start();
        TestBackend.installBillingStore();
        TestBackend.frescoOnThisHost();
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        long until = System.currentTimeMillis() + 3000;
        TestBackend.idleUntil(() -> System.currentTimeMillis() > until);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " window " + root.getWidth() + "x" + root.getHeight());
        dump(root, "");
        return root;
    }

    private static void stay() throws InterruptedException {
        long until = System.currentTimeMillis() + Long.getLong("app.stayMillis", 0L);
        TestBackend.idleUntil(() -> System.currentTimeMillis() > until);
    }

    private static void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (Resources.NotFoundException e) { sb.append(" #0x").append(Integer.toHexString(v.getId())); }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}

/*
 * Starts the app's launcher activity while a Host serves Host.FEED, prints the rows its list shows
 * and renders its window to a 480x800 PNG. The Host must be serving before the activity is built,
 * and it is stopped only at the end.
 */
package com.mivorio.dev65728.app200935;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): launches the activity that the manifest marks MAIN/LAUNCHER, does
 * the host's part, prints the episode rows and saves the screen as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        Host host = new Host().serve(Host.FEED);
        // The activity class comes from the package manager's launch intent, not from a name, so
        // the test follows whatever the manifest marks as launcher.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        host.settle();

        System.out.println("Started " + type.getSimpleName());
        // Rows come from the ListView with android.R.id.list, and each item is cast to AudioItem,
        // so an adapter holding other types fails with ClassCastException.
        ListAdapter rows = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            AudioItem item = (AudioItem) rows.getItem(i);
            System.out.println((i + 1) + ". " + item.getTitle() + "  [" + item.getUri() + "]");
        }

        View screen = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at exactly 480x800 gives the drawing the same
        // size as the bitmap it is drawn into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and try-with-resources closes the stream
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher.png");
        host.stop();
    }
}

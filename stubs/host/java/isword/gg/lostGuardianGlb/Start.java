/*
 * Creates the activity only, so its loading screen can be measured, drawn at display size and
 * saved before start and resume; then the surface is shown, frames awaited around a centre tap and
 * the display saved.
 */
package isword.gg.lostGuardianGlb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs MyActivity under Robolectric (the host) with the stand-ins, shows the loading screen, opens
 * the game view, runs a few frames, taps once to open the shop and writes target/loading.png and
 * target/frame.png. Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host.prepare();
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).create();
        MyActivity activity = controller.get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View loading = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        loading.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        loading.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        loading.draw(new Canvas(screen));
        write(screen, "loading.png");

        controller.start().resume().visible();
        Host.await(() -> activity.gameView != null);
        ShadowDisplaySurface.Display display = Host.showSurface(activity);
        Host.awaitFrames(display, 3);
        Host.tap(activity, metrics.widthPixels / 2f, metrics.heightPixels / 2f);
        Host.awaitFrames(display, 3);
        write(display.screen, "frame.png");
        Host.close(controller);
    }

    private static void write(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: wrote " + file);
    }
}

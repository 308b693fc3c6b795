package isword.gg.lostGuardianGlb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host's part (stand-in for the device's display): Robolectric's surface holder has no canvas, so this
 * holder draws into a Bitmap of the size last set with setFixedSize. Set once for all runs in
 * robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
    public static class Display extends FakeSurfaceHolder {
        public volatile Bitmap screen;
        public volatile int frames;
        public boolean created;

        @Override
        public void setFixedSize(int width, int height) {
            screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            return screen == null ? null : new Canvas(screen);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }
    }

    private final Display display = new Display();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return display;
    }
}

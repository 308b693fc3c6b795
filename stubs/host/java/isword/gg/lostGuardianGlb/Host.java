package isword.gg.lostGuardianGlb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.android.vending.billing.StoreStandIn;
import com.buffstudio.mysticguardian.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the start and the tests (what a device and its services would do): the device id, the
 * store stand-in bound by bindService, the game API and NTP stand-ins, the display for the SurfaceView
 * (callbacks fired, a Bitmap-backed canvas) and a capture of the engine's printed lines.
 */
public final class Host {
    public static final String DEVICE_ID = "host-device-0001";
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /** The store stand-in that bindService hands out (renewed by each prepare). */
    public static StoreStandIn store;

    private Host() {
    }

    /** Device id, store and servers; call before the activity is built. */
    public static void prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        store = new StoreStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        host.GameApiServer.start(app.getString(R.string.nanoo_client_id), app.getString(R.string.nanoo_secret_key));
        host.NtpServer.start();
        if (!(System.out instanceof Tee)) {
            System.setOut(new Tee(System.out));
        }
    }

    /** Starts MyActivity and waits until the loading screen has opened the game view. */
    public static ActivityController<MyActivity> launch() throws Exception {
        prepare();
        final ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        await(() -> controller.get().gameView != null);
        return controller;
    }

    /** Runs the main looper until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Plays the display: the surface is created and sized, so the render thread starts. */
    public static ShadowDisplaySurface.Display showSurface(MyActivity activity) {
        ShadowDisplaySurface.Display display = (ShadowDisplaySurface.Display) activity.gameView.getHolder();
        display.created = true;
        for (SurfaceHolder.Callback callback : display.getCallbacks()) {
            callback.surfaceCreated(display);
            callback.surfaceChanged(display, PixelFormat.RGBA_8888, display.screen.getWidth(), display.screen.getHeight());
        }
        return display;
    }

    /** Waits for count more frames on the display. */
    public static void awaitFrames(ShadowDisplaySurface.Display display, int count) throws InterruptedException {
        final int target = display.frames + count;
        await(() -> display.frames >= target);
    }

    /** A finger down and up at screen pixels (x, y). */
    public static void tap(MyActivity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Ends the surface (joining the render thread) and the activity. */
    public static void close(ActivityController<MyActivity> controller) {
        MyActivity activity = controller.get();
        if (activity.gameView != null && ((ShadowDisplaySurface.Display) activity.gameView.getHolder()).created) {
            for (SurfaceHolder.Callback callback : ((ShadowDisplaySurface.Display) activity.gameView.getHolder()).getCallbacks()) {
                callback.surfaceDestroyed(activity.gameView.getHolder());
            }
        }
        controller.pause().stop().destroy();
    }

    /** Everything printed since the last clear, the engine's "engine: ..." lines included. */
    public static String printed() {
        synchronized (printed) {
            return printed.toString(StandardCharsets.UTF_8);
        }
    }

    public static void clearPrinted() {
        synchronized (printed) {
            printed.reset();
        }
    }

    private static final class Tee extends PrintStream {
        Tee(final PrintStream out) {
            super(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    synchronized (printed) {
                        printed.write(b);
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    synchronized (printed) {
                        printed.write(b, off, len);
                    }
                }
            }, true, StandardCharsets.UTF_8);
        }
    }
}

/*
 * Checks start-up, drawing and input scaling of the game activity. Launch extracts the bundled
 * resources, attaches the game view and starts the engine; a surface shown through the display
 * shadow then receives frames whose pixels the tests sample. cbChangeScale returns either a width
 * or a packed height/width pair and resizes the surface.
 */
package isword.gg.lostGuardianGlb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.buffstudio.mysticguardian.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launch and load, render and touch, rescale. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private ActivityController<MyActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) Host.close(controller);
    }

    /**
     * First launch: resources are extracted into the main and patch folders, the game view is
     * attached, the engine starts at 853 by 480 with scale 1.0, no save is loaded, and the billing
     * helper is ready.
     */
    @Test
    public void launchUnzipsAssetsOpensGameViewAndStartsEngine() throws Exception {
        Host.clearPrinted();
        controller = Host.launch();
        MyActivity activity = controller.get();
        File res = new File(activity.getFilesDir(), "main63/00.res");
        assertTrue(res.isFile());
        assertTrue(new File(activity.getFilesDir(), "patch31/01.snd").isFile());
        FrameLayout layout = activity.findViewById(R.id.mainLayout);
        assertTrue(layout.indexOfChild(activity.gameView) >= 0);
        assertTrue(Host.printed().contains("engine: ggStartGame 853 480 1.0 " + Host.DEVICE_ID));
        assertTrue(Host.printed().contains("engine: ggLoadData null"));
        assertNotNull(activity.billing.helper);

        // Next launch: a file of unchanged size is skipped, one of another size is extracted again.
        Host.close(controller);
        // Zeros of the same length as the extracted file; if the second launch extracted it again,
        // the bytes would change.
        byte[] same = new byte[(int) res.length()];
        Files.write(res.toPath(), same);
        File other = new File(activity.getFilesDir(), "main63/01.res");
        Files.write(other.toPath(), new byte[] {1});
        controller = Host.launch();
        assertArrayEquals(same, Files.readAllBytes(res.toPath()));
        // The one-byte copy differed in size, so it was extracted again, and 64 is the bundled
        // entry's size.
        assertEquals(64, other.length());
    }

    @Test
    public void framesRenderPricesShowAndTouchesAreScaled() throws Exception {
        controller = Host.launch();
        MyActivity activity = controller.get();
        ShadowDisplaySurface.Display display = Host.showSurface(activity);
        // Waiting two frames lets a change reach the screen bitmap before sampling.
        Host.awaitFrames(display, 2);
        // With no prices, the pixel at (5, 5) is the start colour; once prices are filled it
        // becomes the shop colour.
        assertEquals(0xFF203050, display.screen.getPixel(5, 5));

        Host.clearPrinted();
        Host.tap(activity, 100, 50);
        // 480 surface pixels over 360 screen pixels: (100, 50) becomes (133, 67).
        assertTrue(Host.printed().contains("engine: ggTouchDown 0 133 67"));
        assertEquals(170, activity.cashItemX[1]);
        assertEquals(200, activity.cashItemY[6]);
        for (int i = 0; i < 9; i++) {
            activity.itemPrices[i] = "$" + i + ".99";
            activity.originalPrices[i] = "$" + i + "9.99";
        }
        Host.awaitFrames(display, 2);
        assertEquals(0xFF805020, display.screen.getPixel(5, 5));
        // Prices are drawn in white inside a 40 by 14 box ending at each slot's point, 20 px left
        // of x and 14 px above y.
        assertTrue(hasColour(display.screen, activity.cashItemX[1] - 20, activity.cashItemY[1] - 14, 40, 14, Color.WHITE));
        assertTrue(hasColour(display.screen, activity.cashItemX[0] - 20, activity.cashItemY[0] - 14, 40, 14, Color.WHITE));

        Host.tap(activity, 100, 50); // special offer: price at slot 6, struck-out original 132 px left of it
        Host.awaitFrames(display, 2);
        // Slot 6 sits at (400, 200), so its price box starts at (380, 186); the struck original is
        // 45 px wide and starts at 400 - 132 - 45 = 223.
        assertTrue(hasColour(display.screen, 380, 186, 40, 14, Color.WHITE));
        assertTrue(hasColour(display.screen, 400 - 132 - 45, 186, 45, 14, Color.RED));
        // During the offer, the normal slot prices are not drawn.
        assertTrue(!hasColour(display.screen, activity.cashItemX[1] - 20, activity.cashItemY[1] - 14, 40, 14, Color.WHITE));
    }

    /**
     * The default display gives 1067 for height 600, the 16:9 width of 1066.67 rounded. With a 4:3
     * display set on the view, the call returns the height in the high 16 bits and the width in
     * the low bits: (540 << 16) | 720 = 35390160.
     */
    @Test
    public void changeScaleReturnsWidthOrPackedSizeAndResizesSurface() throws Exception {
        controller = Host.launch();
        MyActivity activity = controller.get();
        ShadowDisplaySurface.Display display = (ShadowDisplaySurface.Display) activity.gameView.getHolder();
        assertEquals(1067, activity.game.cbChangeScale(600));
        // The resize is applied asynchronously, so the test waits for the surface bitmap to reach
        // the new size.
        Host.await(() -> display.screen.getWidth() == 1067 && display.screen.getHeight() == 600);

        DisplayMetrics narrow = new DisplayMetrics();
        narrow.widthPixels = 1024;
        narrow.heightPixels = 768;
        // Swapping the view's metrics changes the aspect ratio that the next call uses.
        activity.gameView.displayMetrics = narrow;
        assertEquals((540 << 16) | 720, activity.game.cbChangeScale(480));
        Host.await(() -> display.screen.getWidth() == 720 && display.screen.getHeight() == 540);
    }

    /**
     * Returns true if any pixel in the box has exactly the given colour; left and top are clamped
     * at 0 so boxes near that edge still scan, but right and bottom are not clamped.
     */
    private static boolean hasColour(Bitmap bitmap, int left, int top, int width, int height, int colour) {
        for (int x = Math.max(0, left); x < left + width; x++) {
            for (int y = Math.max(0, top); y < top + height; y++) {
                if (bitmap.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }
}

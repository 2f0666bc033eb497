package tw.garbetia.cirruschen.findcats;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.function.Predicate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's screen behind a SurfaceView (test-side shadow): Robolectric's own
 * holder has no Surface and gives no Canvas. This holder's Surface is valid, each lockCanvas gives
 * a Canvas on a new bitmap the size of the display, and each posted bitmap is kept as the last
 * frame.
 */
@Implements(SurfaceView.class)
public class ScreenSurfaceView extends ShadowSurfaceView {
  private final Screen screen = new Screen();

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return screen;
  }

  public static class Screen extends FakeSurfaceHolder {
    private final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
    private final ImageReader reader =
        ImageReader.newInstance(dm.widthPixels, dm.heightPixels, PixelFormat.RGBA_8888, 1);
    private Bitmap drawing;
    private Bitmap lastFrame;
    private int frames;

    @Override
    public Surface getSurface() {
      return reader.getSurface();
    }

    @Override
    public Canvas lockCanvas() {
      // Each lock gets a new bitmap, so a frame kept as lastFrame is never drawn over.
      drawing = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
      return new Canvas(drawing);
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
      // Synchronized, so a test holding this screen's lock holds back the render thread's post.
      lastFrame = drawing;
      frames++;
      notifyAll();
    }

    /** Waits for the next posted frame that the check accepts, and returns it. */
    public synchronized Bitmap awaitFrame(Predicate<Bitmap> check, long timeoutMillis)
        throws InterruptedException {
      long end = System.currentTimeMillis() + timeoutMillis;
      // Only frames posted after this call count; the frame already on screen is never returned.
      int seen = frames;
      while (frames == seen || !check.test(lastFrame)) {
        // A new frame that fails the check is marked as seen, so the loop waits for the next one.
        seen = frames;
        // The deadline covers the whole wait, not each single frame.
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
          throw new AssertionError("no such frame in " + timeoutMillis + " ms");
        }
        // The wait gives up the lock, and each post wakes it through notifyAll; an early wake-up
        // just loops again.
        wait(left);
      }
      return lastFrame;
    }
  }
}

/*
 * Drives the FindCats menu through Robolectric as a user would. launch() resolves the package's
 * launcher intent and builds the activity, and tap() scales a point of the 480x800 design layout
 * onto the decor view and sends a touch down followed by a touch up. shown() renders the menu view
 * into a bitmap so that one pixel can be compared with the matching pixel of a drawable resource.
 * Each test gets a fresh menu from setUp, and startedMute reads the intent that the menu started
 * last.
 */
package tw.garbetia.cirruschen.findcats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The menu (jobs 1-5): FindCats started from its launcher intent and tapped as a user taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindCatsTest {
  private FindCats menu;

  /** A tap at a point of the 480x800 design layout, through the window as a finger gives it. */
  static void tap(Activity activity, float x, float y) {
    View window = activity.getWindow().getDecorView();
    // Scales the design point to the window's real size, so x=240 on a 960-wide window becomes
    // rawX=480.
    float rawX = x * window.getWidth() / 480f;
    float rawY = y * window.getHeight() / 800f;
    long now = SystemClock.uptimeMillis();
    // Down and up land on one position, 50 ms apart.
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rawX, rawY, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rawX, rawY, 0));
  }

  /** Launches the menu as the launcher does. */
  static FindCats launch() {
    Context app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The launcher intent must name FindCats itself before the activity is built from it.
    assertEquals(FindCats.class.getName(), launcher.getComponent().getClassName());
    // setup() creates, starts and resumes the activity, so its views are sized before any tap.
    return Robolectric.buildActivity(FindCats.class, launcher).setup().get();
  }

  @Before
  public void setUp() {
    menu = launch();
  }

  /** The colour the menu view shows at a point of the 480x780 title image. */
  private int shown(int x, int y) {
    View view = menu.mainActivityView;
    Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(screen));
    // Integer division maps a point of the 480x780 image to a view pixel, truncating toward the
    // top-left.
    return screen.getPixel(x * view.getWidth() / 480, y * view.getHeight() / 780);
  }

  private int colour(int drawable, int x, int y) {
    return BitmapFactory.decodeResource(menu.getResources(), drawable).getPixel(x, y);
  }

  private String startedMute() {
    // Takes the next started intent off the shadow's queue, so each start is read once.
    Intent started = shadowOf(menu).getNextStartedActivity();
    assertEquals(resource.class.getName(), started.getComponent().getClassName());
    // The mute setting travels as a string extra, "0" unmuted and "1" muted, as the start test
    // checks.
    return started.getStringExtra("mute");
  }

  @Test
  public void launchShowsTheTitleFullScreenInPortrait() {
    assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, menu.getRequestedOrientation());
    assertEquals(colour(R.drawable.tpe101, 200, 100), shown(200, 100));
    assertEquals(colour(R.drawable.tpe101, 240, 600), shown(240, 600));
  }

  @Test
  public void speakerTapTogglesMuteAndDrawsMute2() {
    tap(menu, 70, 260);
    assertEquals(colour(R.drawable.mute2, 5, 5), shown(25, 211));
    tap(menu, 70, 260);
    // A second tap at the same speaker point brings back the title's own pixel.
    assertEquals(colour(R.drawable.tpe101, 25, 211), shown(25, 211));
  }

  @Test
  public void informationTapOpensThePanelAndItsCloseAreaClosesIt() {
    int panel = colour(R.drawable.information, 5, 5);
    tap(menu, 400, 260);
    assertEquals(panel, shown(45, 65));
    tap(menu, 240, 570);
    assertEquals(colour(R.drawable.tpe101, 45, 65), shown(45, 65));
  }

  @Test
  public void startTapLaunchesTheGameWithTheMuteSetting() {
    tap(menu, 237, 115);
    assertEquals("0", startedMute());
    tap(menu, 70, 260);
    tap(menu, 237, 115);
    assertEquals("1", startedMute());
  }

  @Test
  public void exitTapFinishesTheMenu() {
    tap(menu, 220, 360);
    assertTrue(menu.isFinishing());
  }

  @Test
  public void openPanelKeepsStartMuteAndExitFromActing() {
    tap(menu, 400, 260);
    tap(menu, 237, 115);
    tap(menu, 70, 260);
    tap(menu, 220, 360);
    // While the panel is open, no tap starts an activity, finishes the menu or draws the mute
    // image.
    assertNull(shadowOf(menu).getNextStartedActivity());
    assertFalse(menu.isFinishing());
    assertEquals(colour(R.drawable.tpe101, 25, 211), shown(25, 211));
  }
}

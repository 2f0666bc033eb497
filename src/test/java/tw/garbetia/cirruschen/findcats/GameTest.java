package tw.garbetia.cirruschen.findcats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.garbetia.cirruschen.findcats.FindCatsTest.tap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game (jobs 6-11): the resource activity with its mainShow view and mainThread render loop,
 * read from its frames and tapped as a player does. Robolectric's MediaPlayer is told the game's
 * sources, and ScreenSurfaceView stands in for the device's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private final List<ActivityController<resource>> games = new ArrayList<>();
  private final List<Integer> digits = new ArrayList<>();
  private final List<Integer> cats = new ArrayList<>();

  @Before
  public void setUp() {
    // Every source the game sets gets a length of 5000 ms and no preparing delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    for (int i = 0; i < 10; i++) { // R gives no_0..no_9 and cat001..cat031 consecutive ids
      // Each digit is keyed by its pixel at 12,4, the point number() reads inside each digit.
      digits.add(colour(R.drawable.no_0 + i, 12, 4));
    }
    for (int i = 0; i < 31; i++) {
      cats.add(colour(R.drawable.cat001 + i, 45, 12));
    }
  }

  @After
  public void leaveGames() {
    for (ActivityController<resource> game : games) {
      // Each started game is paused, stopped and destroyed so its render thread and players end
      // with the test.
      game.pause().stop().destroy();
    }
  }

  private int colour(int drawable, int x, int y) {
    return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(x, y);
  }

  private ActivityController<resource> start(Intent intent) {
    ActivityController<resource> game = Robolectric.buildActivity(resource.class, intent).setup();
    games.add(game);
    return game;
  }

  private resource start(String mute) {
    return start(new Intent(app, resource.class).putExtra("mute", mute)).get();
  }

  private static ScreenSurfaceView.Screen screen(resource game) {
    return (ScreenSurfaceView.Screen) game.mainShow.getHolder();
  }

  /** The colour of a frame at a point of the 480x800 design layout. */
  private static int at(Bitmap frame, float x, float y) {
    // Design coordinates are scaled to the frame and truncated to a whole pixel.
    return frame.getPixel((int) (x * frame.getWidth() / 480), (int) (y * frame.getHeight() / 800));
  }

  /** The number drawn in digits 25 apart from design point x, y; -1 where one is no digit. */
  private int number(Bitmap frame, int x, int y, int length) {
    int n = 0;
    for (int i = 0; i < length; i++) {
      // Digit i starts 25 units right of x; number(frame, 2, 35, 6) reads at x 14, 39, ..., 139
      // and y 39.
      int digit = digits.indexOf(at(frame, x + 25 * i + 12, y + 4));
      if (digit < 0) {
        return -1;
      }
      // Digits 0,0,0,0,1,0 build up to 10.
      n = n * 10 + digit;
    }
    return n;
  }

  private boolean title(Bitmap frame) {
    return at(frame, 45, 475) == colour(R.drawable.start_text, 5, 5);
  }

  private boolean playing(Bitmap frame) {
    return at(frame, 5, 14) == colour(R.drawable.time, 3, 12);
  }

  private boolean gameOver(Bitmap frame) {
    return at(frame, 10, 790) == colour(R.drawable.keelung, 5, 5);
  }

  private Bitmap await(resource game, Predicate<Bitmap> check, long millis) throws InterruptedException {
    return screen(game).awaitFrame(check, millis);
  }

  private Bitmap awaitScore(resource game, int score) throws InterruptedException {
    // The score is six digits at 2,35; the multiplier is three digits at 400,35.
    return await(game, frame -> number(frame, 2, 35, 6) == score, 3000);
  }

  /** Leaves the title and makes the first hit, which scores 10 and makes the multiplier 2. */
  private void startRound(resource game) throws InterruptedException {
    await(game, this::title, 3000);
    tap(game, 240, 600);
    hitTarget(game);
    assertEquals(2, number(awaitScore(game, 10), 400, 35, 3));
  }

  /**
   * Taps the stone that shows the cat of the top box, between two frames; a cat on no stone
   * stands on the special stone, which is hit through the top box. Returns whether it did so.
   */
  private boolean hitTarget(resource game) throws InterruptedException {
    ScreenSurfaceView.Screen screen = screen(game);
    // Holding the screen's lock blocks unlockCanvasAndPost, so the stones cannot move between the
    // frame read here and the tap.
    synchronized (screen) {
      Bitmap frame = screen.awaitFrame(this::playing, 3000);
      // The cat to find is shown in the top box at 239,82.
      int target = at(frame, 239, 82);
      int width = frame.getWidth();
      int height = frame.getHeight();
      int[] pixels = new int[width * height];
      frame.getPixels(pixels, 0, width, 0, 0, width, height);
      // The scan starts at row 175 of 800, below the top box, so the box's own cat is never
      // matched.
      for (int i = width * (175 * height / 800); i < pixels.length; i++) {
        if (pixels[i] == target) {
          // The first match is the cat's top edge, so the tap goes 15 frame rows lower to land on
          // the stone.
          tap(game, (i % width) * 480f / width, (i / width + 15) * 800f / height);
          return false;
        }
      }
      // No stone shows the cat, so the top box is tapped to hit the special stone.
      tap(game, 239, 120);
      return true;
    }
  }

  @Test
  public void gameStartsOnTheTitleWithHighScoreZeroWhenNoDataFileAndPlaysMusic() throws Exception {
    resource game = start("0");
    Bitmap frame = await(game, this::title, 3000);
    assertEquals(0, number(frame, 300, 350, 6));
    assertFalse(game.ifMute);
    assertTrue(game.mediaPlayer[0].isPlaying());
  }

  @Test
  public void roundScoresHitsGrowsTheMultiplierAndAMissResetsIt() throws Exception {
    resource game = start("0");
    startRound(game);
    Thread.sleep(2000); // the 1 s reshuffle after a hit
    boolean special = hitTarget(game);
    // Score 30 is 10 plus 10 at multiplier 2; the multiplier then goes to 3, or to 4 when the
    // special stone doubled it.
    assertEquals(special ? 4 : 3, number(awaitScore(game, 30), 400, 35, 3));
    tap(game, 240, 15); // the time bar is no stone
    // A miss brings the multiplier back to 1.
    await(game, frame -> number(frame, 400, 35, 3) == 1, 8000);
  }

  @Test
  public void hitOnTheSpecialStoneThroughTheTopBoxDoublesTheMultiplier() throws Exception {
    resource game = start("0");
    startRound(game);
    Thread.sleep(2000);
    ScreenSurfaceView.Screen screen = screen(game);
    // The stones are swapped under the lock so that no frame with the old layout is posted before
    // the tap.
    synchronized (screen) {
      Bitmap frame = screen.awaitFrame(this::playing, 3000);
      int target = cats.indexOf(at(frame, 239, 82));
      int[] stones = game.mainShow.randomNumbers;
      for (int i = 0; i < stones.length; i++) {
        if (stones[i] == 30) { // the shuffle puts the target cat on stone 30, below the screen
          stones[i] = stones[target];
          stones[target] = 30;
          break;
        }
      }
      tap(game, 239, 120);
    }
    // 10 plus 10 times 2 gives 30, and the special stone doubles the multiplier of 2 to 4.
    assertEquals(4, number(awaitScore(game, 30), 400, 35, 3));
  }

  @Test
  public void afterSixtySecondsTheGameOverScreenShowsTheScoreAndATapEndsTheGame() throws Exception {
    resource game = start("0");
    startRound(game);
    MediaPlayer roundMusic = game.mediaPlayer[0];
    // The round lasts 60 s, so 70 s leaves some margin.
    Bitmap frame = await(game, this::gameOver, 70_000);
    assertEquals(colour(R.drawable.timeup, 5, 5), at(frame, 80, 35));
    assertEquals(10, number(frame, 300, 230, 6));
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(roundMusic).getState());
    assertTrue(game.mediaPlayer[1].isPlaying());
    tap(game, 240, 400);
    assertTrue(game.isFinishing());
  }

  @Test
  public void leavingTheGameWritesTheHighScoreAndTheNextTitleShowsIt() throws Exception {
    ActivityController<resource> first = start(new Intent(app, resource.class).putExtra("mute", "0"));
    startRound(first.get());
    // A copy of the array, so the checks below see the players the game had, whatever destroy does
    // to the array.
    MediaPlayer[] players = first.get().mediaPlayer.clone();
    // Removed so that leaveGames does not take this game through its lifecycle a second time.
    games.remove(first);
    first.pause().stop().destroy();
    for (MediaPlayer player : players) {
      assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
    // The high score is stored as decimal text.
    assertEquals("10", new String(Files.readAllBytes(new File(app.getFilesDir(), "data").toPath())));
    resource next = start("0");
    assertEquals(10, number(await(next, this::title, 3000), 300, 350, 6));
  }

  @Test
  public void mutedGameFromTheMenuLoadsNoAudioAndStillPlays() throws Exception {
    FindCats menu = FindCatsTest.launch();
    tap(menu, 70, 260);
    tap(menu, 237, 115);
    ActivityController<resource> controller = start(shadowOf(menu).getNextStartedActivity());
    resource game = controller.get();
    assertTrue(game.ifMute);
    // A muted game never creates its players or its sound pool.
    assertNull(game.mediaPlayer);
    assertNull(game.soundPool);
    startRound(game);
    controller.pause().resume(); // a new render thread takes over from the one that pause ended
    await(game, this::playing, 3000);
  }
}

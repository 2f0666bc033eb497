/*
 * Runs the game's frame loop on its own thread. While running is true, each pass locks the surface
 * canvas, draws one frame of the title, play or game-over screen, and posts it; mShow.playTitle
 * and the gameOver flag choose the screen. Positions are written in a 480x800 design layout and
 * mapped onto the current canvas through scale factors worked out again each frame. During play, a
 * target cat is shown at the top and changes after four seconds or a correct touch. The player
 * must touch the slot that cat occupies, and each hit adds ten times a growing multiplier to the
 * score. Touch coordinates arrive through two public volatile fields that each frame reads and
 * then clears, while bitmaps, sounds, the slot shuffle and the best score live in mShow.
 */
package tw.garbetia.cirruschen.findcats;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * Holds the fixed slot table and all per-round state (timer, target, score, multiplier); run()
 * changes that state while holding a lock on the surface holder.
 */
public class mainThread extends Thread {

    /**
     * Number of slots. It sizes mStone and bounds the per-frame drawing loop, so mShow.mCat and
     * mShow.randomNumbers need at least this many entries.
     */
    int mStoneNumber = 31;
    private movingStone[] mStone;
    private SurfaceHolder holder;
    private mainShow mShow;
    /**
     * Loop guard checked once per pass; being volatile, a false written by another thread ends
     * run() after the current frame is posted.
     */
    volatile boolean running = false;
    /**
     * Last touch in screen pixels, not design units. The start value -10 and the per-frame reset
     * to -100 lie outside every hit box, because every box bound is positive.
     */
    public volatile float xTouched = -10, yTouched = -10;

    // check how many time used
    private boolean gameOver = false;
    private long currentTime;
    /**
     * -10 means the round clock has not started; the first play frame replaces it with the current
     * time in milliseconds.
     */
    private long pastTime = -10;
    /**
     * Round length in seconds; the time bar's width is remaindTime divided by this.
     */
    private long limitedTime = 60;
    private long remaindTime = limitedTime;

    // time when flashing cat stone
    private long flashTime = 1000;
    /**
     * flashTimeCount and flashIntervalCount are elapsed milliseconds, and the matching past*
     * fields hold when each phase began, with -10 meaning the phase has not started yet.
     */
    private long flashTimeCount = 0;
    private long pastFlashTimeCount = -10;

    // time to change cat stone
    private long flashInterval = 4000;
    private long flashIntervalCount = 0;
    private long pastFlashIntervalCount = -10;

    /**
     * A correct touch sets this to end the quiet interval at once and enter the flashing phase; it
     * clears when that phase has lasted flashTime.
     */
    private boolean doFlash = false;
    /**
     * Index of the target picture in mShow.mCat and mShow.randomNumbers;
     * randomNumbers[whichStoneIndex] is the slot the player must touch.
     */
    private int whichStoneIndex = 0;
    /**
     * Always a multiple of ten, since each hit adds scoreTimes * 10; the score displays print a
     * fixed 0 as the last digit, which matches this.
     */
    private int mScore = 0;
    /**
     * Scratch value that the digit-splitting code reduces one digit at a time.
     */
    private int mTempScore = 0;
    /**
     * Hit multiplier: it grows by one on a slot hit, doubles on a hit for slot 30, and returns to
     * 1 on a miss.
     */
    private int scoreTimes = 1;

    /**
     * Keeps the holder and mShow for the frame loop and builds the slot table; nothing is drawn
     * until run() starts.
     */
    public mainThread(SurfaceHolder sHolder, mainShow show) {
        holder = sHolder;
        mShow = show;
        // Slots 0-29 form five columns 90 design units apart (x 14 to 374) in six rows from about
        // y 178 to 693. Slot 30 sits at y 992, below the 800-unit height, so its picture lands off
        // the canvas and touches for it are taken at the preview instead.
        mStone = new movingStone[mStoneNumber];
        mStone[0]  = new movingStone(14, 208);
        mStone[1]  = new movingStone(104, 188);
        mStone[2]  = new movingStone(194, 178);
        mStone[3]  = new movingStone(284, 188);
        mStone[4]  = new movingStone(374, 208);
        mStone[5]  = new movingStone(14, 305);
        mStone[6]  = new movingStone(104, 285);
        mStone[7]  = new movingStone(194, 276);
        mStone[8]  = new movingStone(284, 285);
        mStone[9]  = new movingStone(374, 305);
        mStone[10] = new movingStone(14, 398);
        mStone[11] = new movingStone(104, 390);
        mStone[12] = new movingStone(194, 380);
        mStone[13] = new movingStone(284, 390);
        mStone[14] = new movingStone(374, 398);
        mStone[15] = new movingStone(14, 495);
        mStone[16] = new movingStone(104, 490);
        mStone[17] = new movingStone(194, 485);
        mStone[18] = new movingStone(284, 490);
        mStone[19] = new movingStone(374, 495);
        mStone[20] = new movingStone(14, 594);
        mStone[21] = new movingStone(104, 592);
        mStone[22] = new movingStone(194, 590);
        mStone[23] = new movingStone(284, 592);
        mStone[24] = new movingStone(374, 594);
        mStone[25] = new movingStone(14, 693);
        mStone[26] = new movingStone(104, 693);
        mStone[27] = new movingStone(194, 693);
        mStone[28] = new movingStone(284, 693);
        mStone[29] = new movingStone(374, 693);
        mStone[30] = new movingStone(12, 992);
    }

    /**
     * Draws digit i (0-9) from mShow.mNumbers at the given canvas position; any other value, such
     * as a leading quotient of 10 or more, draws nothing.
     */
    public void drawScore(Canvas canvas, float xx, float yy, int i) {
        switch (i) {
            case 0:
                canvas.drawBitmap(mShow.mNumbers[0], xx, yy, null);
                break;

            case 1:
                canvas.drawBitmap(mShow.mNumbers[1], xx, yy, null);
                break;

            case 2:
                canvas.drawBitmap(mShow.mNumbers[2], xx, yy, null);
                break;

            case 3:
                canvas.drawBitmap(mShow.mNumbers[3], xx, yy, null);
                break;

            case 4:
                canvas.drawBitmap(mShow.mNumbers[4], xx, yy, null);
                break;

            case 5:
                canvas.drawBitmap(mShow.mNumbers[5], xx, yy, null);
                break;

            case 6:
                canvas.drawBitmap(mShow.mNumbers[6], xx, yy, null);
                break;

            case 7:
                canvas.drawBitmap(mShow.mNumbers[7], xx, yy, null);
                break;

            case 8:
                canvas.drawBitmap(mShow.mNumbers[8], xx, yy, null);
                break;

            case 9:
                canvas.drawBitmap(mShow.mNumbers[9], xx, yy, null);
                break;

            default:
                break;
        }
    }

    /**
     * Same digit lookup as drawScore, taken from the title screen's set mShow.mNumbersTitle.
     */
    public void drawScoreTitle(Canvas canvas, float xx, float yy, int i) {
        switch (i) {
            case 0:
                canvas.drawBitmap(mShow.mNumbersTitle[0], xx, yy, null);
                break;

            case 1:
                canvas.drawBitmap(mShow.mNumbersTitle[1], xx, yy, null);
                break;

            case 2:
                canvas.drawBitmap(mShow.mNumbersTitle[2], xx, yy, null);
                break;

            case 3:
                canvas.drawBitmap(mShow.mNumbersTitle[3], xx, yy, null);
                break;

            case 4:
                canvas.drawBitmap(mShow.mNumbersTitle[4], xx, yy, null);
                break;

            case 5:
                canvas.drawBitmap(mShow.mNumbersTitle[5], xx, yy, null);
                break;

            case 6:
                canvas.drawBitmap(mShow.mNumbersTitle[6], xx, yy, null);
                break;

            case 7:
                canvas.drawBitmap(mShow.mNumbersTitle[7], xx, yy, null);
                break;

            case 8:
                canvas.drawBitmap(mShow.mNumbersTitle[8], xx, yy, null);
                break;

            case 9:
                canvas.drawBitmap(mShow.mNumbersTitle[9], xx, yy, null);
                break;

            default:
                break;
        }
    }

    /**
     * Same digit lookup, taken from the game-over set mShow.mNumbersGameOver.
     */
    public void drawScoreGameOver(Canvas canvas, float xx, float yy, int i) {
        switch (i) {
            case 0:
                canvas.drawBitmap(mShow.mNumbersGameOver[0], xx, yy, null);
                break;

            case 1:
                canvas.drawBitmap(mShow.mNumbersGameOver[1], xx, yy, null);
                break;

            case 2:
                canvas.drawBitmap(mShow.mNumbersGameOver[2], xx, yy, null);
                break;

            case 3:
                canvas.drawBitmap(mShow.mNumbersGameOver[3], xx, yy, null);
                break;

            case 4:
                canvas.drawBitmap(mShow.mNumbersGameOver[4], xx, yy, null);
                break;

            case 5:
                canvas.drawBitmap(mShow.mNumbersGameOver[5], xx, yy, null);
                break;

            case 6:
                canvas.drawBitmap(mShow.mNumbersGameOver[6], xx, yy, null);
                break;

            case 7:
                canvas.drawBitmap(mShow.mNumbersGameOver[7], xx, yy, null);
                break;

            case 8:
                canvas.drawBitmap(mShow.mNumbersGameOver[8], xx, yy, null);
                break;

            case 9:
                canvas.drawBitmap(mShow.mNumbersGameOver[9], xx, yy, null);
                break;

            default:
                break;
        }
    }

    /**
     * One frame per pass; the finally block posts the canvas even if drawing throws, and the
     * drawing runs inside a lock on holder.
     */
    @Override
    public void run() {

        int x;
        Canvas canvas;
        int catIndex;
        float scaleX, scaleY;
        float coordinateRefactorX, coordinateRefactorY;
        float drawX, drawY;
        int num;
        int titleIndex = 1;

        while (running) {
            canvas = null;
            try {
                // A frame is drawn only while the surface is valid; otherwise the pass does
                // nothing and the loop tries again at once.
                if (holder.getSurface().isValid()) {
                    canvas = holder.lockCanvas();
                    // Title screen while mShow.playTitle is set, play while gameOver is false,
                    // game over otherwise. Each branch first frees the other screens' bitmaps and
                    // loads its own, guided by mShow's if*Bitmap flags.
                    synchronized (holder) {

                        // Start Title
                        if (mShow.playTitle) {

                            if (mShow.ifPlayingBitmap)
                                mShow.releasePlayingBitmap();
                            if (mShow.ifGameOverBitmap)
                                mShow.releaseGameOverBitmap();
                            if (!mShow.ifTitleBitmap)
                                mShow.prepareTitleBitmap();

                            // The scale makes the door bitmap fill the canvas, and drawX turns a
                            // design x into that scaled space. For a 960-pixel canvas and a
                            // 480-pixel bitmap, scaleX = 2 and coordinateRefactorX = 2, so drawX =
                            // 1 and design x 40 lands at screen x 40 * 1 * 2 = 80.
                            scaleX = canvas.getWidth() / (float) mShow.mDoor.getWidth();
                            scaleY = canvas.getHeight() / (float) mShow.mDoor.getHeight();
                            canvas.scale(scaleX, scaleY);
                            // coordinate refactor, designed on a 480x800 layout
                            coordinateRefactorX = canvas.getWidth() / 480f;
                            coordinateRefactorY = canvas.getHeight() / 800f;
                            drawX = coordinateRefactorX / scaleX;
                            drawY = coordinateRefactorY / scaleY;

                            canvas.drawBitmap(mShow.mDoor, 0.0f, 0.0f, null);
                            canvas.drawBitmap(mShow.mStartText, 40 * drawX, 470 * drawY, null);
                            canvas.drawBitmap(mShow.mHighestScoreBmp, 40 * drawX, 300 * drawY, null);
                            mTempScore = mShow.mHighestScore;
                            // Integer division truncates before Math.round sees the value. A best
                            // of 12340 gives the digits 0, 1, 2, 3, 4, and the last digit is
                            // always drawn as 0.
                            num = Math.round(mTempScore / 100000);
                            drawScoreTitle(canvas, 300 * drawX, 350 * drawY, num);
                            mTempScore -= (num * 100000);
                            num = Math.round(mTempScore / 10000);
                            drawScoreTitle(canvas, 325 * drawX, 350 * drawY, num);
                            mTempScore -= (num * 10000);
                            num = Math.round(mTempScore / 1000);
                            drawScoreTitle(canvas, 350 * drawX, 350 * drawY, num);
                            mTempScore -= (num * 1000);
                            num = Math.round(mTempScore / 100);
                            drawScoreTitle(canvas, 375 * drawX, 350 * drawY, num);
                            mTempScore -= (num * 100);
                            num = Math.round(mTempScore / 10);
                            drawScoreTitle(canvas, 400 * drawX, 350 * drawY, num);
                            drawScoreTitle(canvas, 425 * drawX, 350 * drawY, 0);

                            try {
                                // Title frames are spaced by a 300 ms sleep; an interrupt is only
                                // printed and the loop carries on.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            titleIndex ++;
                            if (titleIndex > 7) {
                                titleIndex = 1;
                            }
                            // Keeps the tune going: once player 0 has stopped, it is released and
                            // a new player is created and started, so the tune repeats.
                            if (!mShow.ifMute )
                                if (!mShow.mResource.mediaPlayer[0].isPlaying()) {
                                    mShow.mResource.mediaPlayer[0].release();
                                    mShow.mResource.mediaPlayer[0] = MediaPlayer.create(mShow.mResource, R.raw.london_bridge);
                                    mShow.mResource.mediaPlayer[0].start();
                                }
                        }
                        // End Title


                        else if (!gameOver) {

                            if (mShow.ifTitleBitmap)
                                mShow.releaseTitleBitmap();
                            if (mShow.ifGameOverBitmap)
                                mShow.releaseGameOverBitmap();
                            if (!mShow.ifPlayingBitmap)
                                mShow.preparePlayingBitmap();

                            // Same restart-when-stopped check as on the title screen.
                            if (!mShow.ifMute) {
                                if (!mShow.mResource.mediaPlayer[0].isPlaying()) {
                                    mShow.mResource.mediaPlayer[0].release();
                                    mShow.mResource.mediaPlayer[0] = MediaPlayer.create(mShow.mResource, R.raw.london_bridge);
                                    mShow.mResource.mediaPlayer[0].start();
                                }
                            }

                            // Same design-to-canvas mapping as the title, sized from the
                            // background bitmap.
                            scaleX = canvas.getWidth() / (float) mShow.mBackground.getWidth();
                            scaleY = canvas.getHeight() / (float) mShow.mBackground.getHeight();
                            // coordinate refactor, designed on a 480x800 layout
                            coordinateRefactorX = canvas.getWidth() / 480f;
                            coordinateRefactorY = canvas.getHeight() / 800f;
                            drawX = coordinateRefactorX / scaleX;
                            drawY = coordinateRefactorY / scaleY;

                            // With mShow.ifZoomInPlay set, the canvas stays unscaled, so the
                            // background is drawn at its own pixel size.
                            if (!mShow.ifZoomInPlay)
                                canvas.scale(scaleX, scaleY);
                            canvas.drawBitmap(mShow.mBackground, 0.0f, 0.0f, null);

                            try {
                                // Play frames are spaced by a 100 ms sleep, which also sets how
                                // often the flashing phase re-picks the target.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // effect for waitting stone to random
                            for (x =0; x<mStoneNumber; x++) {
                                // Picture x is drawn at the slot that randomNumbers[x] names, so
                                // reshuffling randomNumbers moves the cats between slots; any slot
                                // marked touched gets the overlay on top.
                                catIndex = mShow.randomNumbers[x];
                                canvas.drawBitmap(mShow.mCat[x], mStone[catIndex].x * drawX, mStone[catIndex].y * drawY, null);
                                if (mStone[catIndex].beTouched)
                                    canvas.drawBitmap(mShow.mTouched, mStone[catIndex].x * drawX, mStone[catIndex].y * drawY, null);
                            }

                            // A new Paint each frame; its colour is set again for each of the two
                            // time-bar rectangles.
                            Paint pp = new Paint();
                            pp.setARGB(255, 255, 0, 0);
                            pp.setTextSize(30 * drawY);

                            // check if pass 60 seconds
                            if (pastTime == -10) {
                                pastTime = System.currentTimeMillis();
                            }
                            // Whole seconds since the round began, truncated. 45,600 ms gives 45,
                            // so remaindTime is 15 and the bar is 394 * 15 / 60 = 98.5 design
                            // units wide.
                            currentTime = Math.round((System.currentTimeMillis() - pastTime)/1000);
                            remaindTime = limitedTime - currentTime;

////////////////// draw time bar //////////////
                            canvas.drawBitmap(mShow.mTime, 2 * drawX, 2 * drawY, null);
                            pp.setARGB(255, 255, 255, 0);
                            // Bar width shrinks from 394 design pixels to 0 as remaindTime goes
                            // from limitedTime to 0.
                            if (remaindTime > 0) {
                                // draw time bar of intern
                                canvas.drawRect(84 * drawX, 2 * drawY, 84 * drawX + 394 * (remaindTime / (float) limitedTime) * drawX, 27 * drawY, pp);
                                pp.setARGB(255, 255, 255, 255);
                                // A thinner white strip of the same width goes over the yellow
                                // bar, from design y 12 to 20.
                                canvas.drawRect(84 * drawX, 12 * drawY, 84 * drawX + 394 * (remaindTime / (float) limitedTime) * drawX, 20 * drawY, pp);
                            } else {
                                // to show gameOver callback
                                gameOver = true;
                                if (!mShow.ifMute) {
                                    mShow.mResource.mediaPlayer[0].release(); // stop the round's music
                                    mShow.mResource.mediaPlayer[0] = null; // reset player
                                }
                            }
///////////////// end time bar ///////////////////////

                            // if show new cat stone, current shown cat stone disappear
                            if (pastFlashIntervalCount == -10) {
                                // Stamps the start of the 4000 ms interval on its first frame, and
                                // again after each flashing phase resets it to -10.
                                pastFlashIntervalCount = System.currentTimeMillis();
                            }

                            flashIntervalCount = System.currentTimeMillis() - pastFlashIntervalCount;
                            // Quiet phase: while inside flashInterval with no pending hit, the
                            // same target stays in the preview at design (194, 70). Slot 30's own
                            // spot is off the canvas, so a hit on it is shown by putting the
                            // touched overlay on the preview.
                            if (flashIntervalCount < flashInterval && !doFlash) {
                                canvas.drawBitmap(mShow.mCat[whichStoneIndex], 194 * drawX, 70 * drawY, null);
                                // draw touched effect image when select special stone on flashing
                                catIndex = mShow.randomNumbers[whichStoneIndex];
                                if (catIndex == 30 && mStone[catIndex].beTouched) {
                                    canvas.drawBitmap(mShow.mTouched, 194 * drawX, 70 * drawY, null);
                                }
                            } else {
                                // show cat stone after fixed time
                                // set last cat stone to initialize, then re-select new cat stone to show
                                catIndex = mShow.randomNumbers[whichStoneIndex];
                                // Flashing phase: the old target's touched mark is cleared while
                                // randomNumbers still maps it to the old slot, before a new target
                                // is picked.
                                if (mStone[catIndex].beTouched)
                                    mStone[catIndex].beTouched = false;

                                // Uniform index in 0..randomNumbersSize-1; with 31 entries,
                                // Math.random() * 31 truncates to 0..30.
                                whichStoneIndex = (int) (Math.random() * ((mShow.randomNumbersSize-1) - 0 + 1)) + 0;
                                canvas.drawBitmap(mShow.mCat[whichStoneIndex], 194 * drawX, 70 * drawY, null);

                                // Reshuffles the slots on every frame of this phase, and the
                                // target is re-picked each frame too; whatever target is left when
                                // the phase ends is the next one to find.
                                mShow.setRandomNumbers(0, mShow.randomNumbersSize - 1);

                                // when flashing state end (flashTime)
                                if (pastFlashTimeCount == -10) {
                                    pastFlashTimeCount = System.currentTimeMillis();
                                }
                                flashTimeCount = System.currentTimeMillis() - pastFlashTimeCount;
                                // After flashTime (1000 ms), all four counters return to their
                                // not-started marks and doFlash clears, so the next frame starts a
                                // new 4000 ms interval with the last picked target.
                                if (flashTimeCount >= flashTime) {
                                    flashTimeCount = 0;
                                    pastFlashTimeCount = -10;
                                    flashIntervalCount = 0;
                                    pastFlashIntervalCount = -10;
                                    doFlash = false;
                                }
                            }

                            // touch event checking, in screen coordinates
                            num = mShow.randomNumbers[whichStoneIndex];

                            // Hit test in screen pixels, with a 90 by 100 design-unit box scaled
                            // by coordinateRefactor. On a 720x1200 canvas both factors are 1.5, so
                            // slot 7 at (194, 276) accepts 291 < x < 426 and 414 < y < 564. The
                            // slot-30 and miss branches run only when the touch lies outside the
                            // slot's vertical band.
                            if (mStone[num].getY() * coordinateRefactorY < yTouched && yTouched < (mStone[num].getY() + 100) * coordinateRefactorY) {
                                if ( mStone[num].getX() * coordinateRefactorX < xTouched && xTouched < (mStone[num].getX() + 90) * coordinateRefactorX) {
                                    // check if already beTouched stone
                                    if (!mStone[num].beTouched) {
                                        mStone[num].beTouched = true;
                                        doFlash = true;
                                        // The score uses the multiplier before it grows: with
                                        // scoreTimes 3 this adds 30, and scoreTimes then becomes
                                        // 4. doFlash sends the next frame into the flashing phase,
                                        // and beTouched blocks repeat scoring until that phase
                                        // clears it.
                                        mScore += scoreTimes * 10;
                                        scoreTimes ++;
                                        if (!mShow.ifMute)
                                            mShow.PlaySound(0);
                                        mShow.ifTouchedEvent = false;
                                    }
                                }
                            } else if (num == 30) {
                                // Slot 30 cannot be touched on the canvas, so its hit box is the
                                // preview itself, 90 by 100 design units at (194, 70). This hit
                                // doubles the multiplier instead, so 3 adds 30 and becomes 6.
                                if (70 * coordinateRefactorY < yTouched && yTouched < 170 * coordinateRefactorY) {
                                    if (194 * coordinateRefactorX < xTouched && xTouched < 284 * coordinateRefactorX) {
                                        // check if already beTouched stone
                                        if (!mStone[num].beTouched) {
                                            mStone[num].beTouched = true;
                                            doFlash = true;
                                            mScore += scoreTimes * 10;
                                            scoreTimes = scoreTimes * 2;
                                            if (!mShow.ifMute)
                                                mShow.PlaySound(0);
                                            mShow.ifTouchedEvent = false;
                                        }
                                    }
                                }
                            } else {
                                // Only a pending touch event counts as a miss; clearing the flag
                                // makes each touch penalise at most once.
                                if (mShow.ifTouchedEvent) {
                                    if (!mShow.ifMute)
                                        mShow.PlaySound(2);
                                    mShow.ifTouchedEvent = false;
                                    scoreTimes = 1; // when not touched, initialize
                                }
                            }
                            // Consumes the touch, so one tap is judged in a single frame only.
                            xTouched = -100;
                            yTouched = -100;

                            canvas.drawBitmap(mShow.mTimes, 375 * drawX, 35 * drawY, null);
                            // The three-digit multiplier display caps at 999; below that, 47
                            // splits into 0, 4, 7.
                            if (scoreTimes > 999) {
                                drawScore(canvas, 400 * drawX, 35 * drawY, 9);
                                drawScore(canvas, 425 * drawX, 35 * drawY, 9);
                                drawScore(canvas, 450 * drawX, 35 * drawY, 9);
                            }
                            else {
                                mTempScore = scoreTimes;
                                num = Math.round(mTempScore/100);
                                drawScore(canvas, 400 * drawX, 35 * drawY, num);
                                mTempScore = scoreTimes - (num * 100);
                                num = Math.round(mTempScore/10);
                                drawScore(canvas, 425 * drawX, 35 * drawY, num);
                                mTempScore = mTempScore - (num * 10);
                                drawScore(canvas, 450 * drawX, 35 * drawY, mTempScore);
                            }

                            // Six-digit score at the top left, split the same way as the best
                            // score on the title screen.
                            mTempScore = mScore;
                            num = Math.round(mTempScore/100000);
                            drawScore(canvas, 2 * drawX, 35 * drawY, num);
                            mTempScore -= (num * 100000);
                            num = Math.round(mTempScore/10000);
                            drawScore(canvas, 27 * drawX, 35 * drawY, num);
                            mTempScore -= (num * 10000);
                            num = Math.round(mTempScore/1000);
                            drawScore(canvas, 52 * drawX, 35 * drawY, num);
                            mTempScore -= (num * 1000);
                            num = Math.round(mTempScore/100);
                            drawScore(canvas, 77 * drawX, 35 * drawY, num);
                            mTempScore -= (num * 100);
                            num = Math.round(mTempScore/10);
                            drawScore(canvas, 102 * drawX, 35 * drawY, num);
                            drawScore(canvas, 127 * drawX, 35 * drawY, 0);

                            // Keeps mShow.mHighestScore as the running best, which the title
                            // screen draws.
                            if (mScore > mShow.mHighestScore)
                                mShow.mHighestScore = mScore;
                        }
                        else  {
                            // Game Over
                            if (mShow.ifTitleBitmap)
                                mShow.releaseTitleBitmap();
                            if (mShow.ifPlayingBitmap)
                                mShow.releasePlayingBitmap();
                            if (!mShow.ifGameOverBitmap)
                                mShow.prepareGameOverBitmap();
                            // Same design-to-canvas mapping again, sized from the game-over
                            // bitmap.
                            scaleX = canvas.getWidth() / (float) mShow.mGameOver.getWidth();
                            scaleY = canvas.getHeight() / (float) mShow.mGameOver.getHeight();
                            // coordinate refactor, designed on a 480x800 layout
                            coordinateRefactorX = canvas.getWidth() / 480f;
                            coordinateRefactorY = canvas.getHeight() / 800f;
                            drawX = coordinateRefactorX / scaleX;
                            drawY = coordinateRefactorY / scaleY;
                            canvas.scale(scaleX, scaleY);
                            canvas.drawBitmap(mShow.mGameOver, 0.0f, 0.0f, null);
                            canvas.drawBitmap(mShow.mTimeUp, 75 * drawX, 30 * drawY, null);
                            canvas.drawBitmap(mShow.mYourScore, 60 * drawX, 170 * drawY, null);
                            mTempScore = mScore;
                            num = Math.round(mTempScore/100000);
                            drawScoreGameOver(canvas, 300 * drawX, 230 * drawY, num);
                            mTempScore -= (num * 100000);
                            num = Math.round(mTempScore/10000);
                            drawScoreGameOver(canvas, 325 * drawX, 230 * drawY, num);
                            mTempScore -= (num * 10000);
                            num = Math.round(mTempScore/1000);
                            drawScoreGameOver(canvas, 350 * drawX, 230 * drawY, num);
                            mTempScore -= (num * 1000);
                            num = Math.round(mTempScore/100);
                            drawScoreGameOver(canvas, 375 * drawX, 230 * drawY, num);
                            mTempScore -= (num * 100);
                            num = Math.round(mTempScore/10);
                            drawScoreGameOver(canvas, 400 * drawX, 230 * drawY, num);
                            drawScoreGameOver(canvas, 425 * drawX, 230 * drawY, 0);

                            // Set on every game-over frame for mShow to read.
                            mShow.ifGameOver = true;

                            // Drops player 0 without releasing it; with sound on, the play branch
                            // already released it when time ran out.
                            if (!mShow.ifMute)
                                mShow.mResource.mediaPlayer[0] = null; // reset player

                            // Plays the game-over tune on player 1 and restarts it whenever it has
                            // stopped.
                            if (!mShow.ifMute)
                                if (!mShow.mResource.mediaPlayer[1].isPlaying()) {
                                    mShow.mResource.mediaPlayer[1].release();
                                    mShow.mResource.mediaPlayer[1] = MediaPlayer.create(mShow.mResource, R.raw.canon);
                                    mShow.mResource.mediaPlayer[1].start();
                                }
                        }
                    }
                }
            } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
                if (canvas != null) {
                    // Posts only a canvas that was actually locked; canvas stays null when the
                    // surface was not valid.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}

/*
 * Drives the game surface, holding every bitmap, score, sound and flag that a separate drawing
 * thread uses, plus that thread's lifecycle. resume starts the thread or swaps in a fresh one once
 * the old one has ended; pause stops it, waits for it, then frees the sound pool and whichever
 * bitmap sets their flags mark as loaded. Touches are stored as raw coordinates on the thread and
 * sorted by game state: game over hands off to the resource object, the first tap leaves the
 * title, and later taps raise a flag for the thread. A shuffled order of the 31 cat images is
 * built once at construction.
 */
package tw.garbetia.cirruschen.findcats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

@SuppressLint("ViewConstructor")
public class mainShow extends SurfaceView {
	SurfaceHolder holder;
	/**
	 * Created with this view's holder, and replaced by resume once it has ended, since a finished
	 * Java thread cannot be started again.
	 */
	private mainThread thread = new mainThread(getHolder(), this);
	Bitmap mDoor;
	// for title bitmap
	Bitmap mStartText;
	Bitmap mHighestScoreBmp;
	Bitmap[] mNumbersTitle;
	boolean ifTitleBitmap;
	// for bitmap
	volatile boolean running = false;
	boolean ifPlayingBitmap = false;
	int catNumber = 31;
	Bitmap[] mCat;
	Bitmap[] mNumbers;
	Bitmap mBackground;
	Bitmap mTouched;
	Bitmap mTime;
	Bitmap mTimes;
	boolean ifZoomInPlay = false;
	int mScore = 0;
	int mHighestScore = 0;
	int mHitNumbers = 0;
	int mLevels = 1;

	// game flow
	volatile boolean playTitle = true;

	// gameover bitmap
	Bitmap mGameOver;
	Bitmap mTimeUp;
	Bitmap mYourScore;
	Bitmap[] mNumbersGameOver;
	boolean ifGameOverBitmap = false;
	boolean ifGameOver = false;

	resource mResource;

	// sound
	int mMediaPlayerNumbers;
	SoundPool mSoundPool;
	int[] mSoundId;
	boolean ifMute = false;

	// random numbers
	int randomNumbersSize = 31;
	int randomNumbers[];
	/**
	 * Set by touches during play so the thread can handle the hit on its own side.
	 */
	volatile boolean ifTouchedEvent = false;

	public mainShow(Context context, int mPlayerNumbers, int[] soundId,
			SoundPool soundPool, resource Res) {
		super(context);

		mResource = Res;
		mMediaPlayerNumbers = mPlayerNumbers;
		// sound
		if (mResource.ifMute == false) {
			// Starts every media player except the last one.
			for (int i = 0; i < mMediaPlayerNumbers - 1; i++)
				mResource.mediaPlayer[i].start();
			// The sound ids and pool are kept only when not muted, so PlaySound and the release in
			// pause rely on the same mute check guarding them.
			mSoundId = soundId;
			mSoundPool = soundPool;
		}
		// random numbers init
		randomNumbers = new int[randomNumbersSize];
		setRandomNumbers(0, randomNumbersSize - 1);

	}

	// pause and resume start
	public void resume() {
		thread.running = true;
		if (thread.getState() == Thread.State.NEW)
			thread.start(); // starting the thread
		// A newly started thread is not normally TERMINATED, so this loop usually runs at most
		// once.
		while (thread.getState() == Thread.State.TERMINATED) {
			thread = new mainThread(getHolder(), this);
			thread.running = true;
			thread.start();
		}
	}

	public void pause() {
		thread.running = false; // seting boolean false to thread
		try {
			// Waits for the thread to leave its loop before bitmaps are recycled, so drawing
			// cannot touch a freed bitmap.
			thread.join(); // pausing the thread
		} catch (InterruptedException e) {
		}

		if (mResource.ifMute == false)
			mSoundPool.release();
		// Each release runs only when its flag shows that set was loaded, which keeps recycle away
		// from bitmaps that were never decoded.
		if (ifTitleBitmap)
			releaseTitleBitmap();
		if (ifGameOverBitmap) {
			releaseGameOverBitmap();
		}
		if (ifPlayingBitmap) {
			releasePlayingBitmap();
		}
	}

	// pause and resume end

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		thread.xTouched = motionEvent.getRawX();
		thread.yTouched = motionEvent.getRawY();

		if (ifGameOver)
		{
			mResource.onPause();
		} else if (playTitle == true)
		{
			playTitle = false;
			if (mResource.ifMute == false)
				PlaySound(0);
			// Moving the stored touch off screen to -100 keeps the tap that leaves the title from
			// counting as a hit during play.
			thread.xTouched = -100;
			thread.yTouched = -100;
		} else {
			ifTouchedEvent = true;
		}

		return false;
	}

	public void PlaySound(int i) {
		// An id of -1 is skipped; play uses full left and right volume, priority 0, no loop and
		// normal rate.
		if (mSoundId[i] != -1)
			mSoundPool
					.play(mSoundId[i], 1.0f, 1.0f, 0, 0, 1);
	}

	// bitmap for title
	public void prepareTitleBitmap() {
		mDoor = BitmapFactory.decodeResource(getResources(),
				R.drawable.background);
		mStartText = BitmapFactory.decodeResource(getResources(),
				R.drawable.start_text);
		mHighestScoreBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.highest_score);
		mNumbersTitle = new Bitmap[10];
		mNumbersTitle[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_0);
		mNumbersTitle[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_1);
		mNumbersTitle[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_2);
		mNumbersTitle[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_3);
		mNumbersTitle[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_4);
		mNumbersTitle[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_5);
		mNumbersTitle[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_6);
		mNumbersTitle[7] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_7);
		mNumbersTitle[8] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_8);
		mNumbersTitle[9] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_9);
		// Marks the set as loaded so pause knows to free it.
		ifTitleBitmap = true;
	}

	public void releaseTitleBitmap() {
		mDoor.recycle();
		mStartText.recycle();
		mHighestScoreBmp.recycle();
		// The digit slots are null-checked one by one before recycling.
		for (int i = 0; i < 10; i++) {
			if (mNumbersTitle[i] != null) {
				mNumbersTitle[i].recycle();
			}
		}
		ifTitleBitmap = false;
	}

	// end

	// bitmap for playing
	public void preparePlayingBitmap() {
		mBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.background);
		mTouched = BitmapFactory.decodeResource(getResources(), R.drawable.stop);
		mTime = BitmapFactory.decodeResource(getResources(), R.drawable.time);
		mTimes = BitmapFactory.decodeResource(getResources(), R.drawable.times);
		// Both factors map the background bitmap onto the screen; e.g. a 720x1280 screen with a
		// 480x800 background gives sx=1.5 and sy=1.6.
		float sx = ((float) mResource.dm.widthPixels)
				/ mBackground.getWidth();
		float sy = ((float) mResource.dm.heightPixels)
				/ mBackground.getHeight();
		ifZoomInPlay = true;

		mCat = new Bitmap[catNumber];
		mCat[0] = BitmapFactory.decodeResource(getResources(), R.drawable.cat001);
		mCat[1] = BitmapFactory.decodeResource(getResources(), R.drawable.cat002);
		mCat[2] = BitmapFactory.decodeResource(getResources(), R.drawable.cat003);
		mCat[3] = BitmapFactory.decodeResource(getResources(), R.drawable.cat004);
		mCat[4] = BitmapFactory.decodeResource(getResources(), R.drawable.cat005);
		mCat[5] = BitmapFactory.decodeResource(getResources(), R.drawable.cat006);
		mCat[6] = BitmapFactory.decodeResource(getResources(), R.drawable.cat007);
		mCat[7] = BitmapFactory.decodeResource(getResources(), R.drawable.cat008);
		mCat[8] = BitmapFactory.decodeResource(getResources(), R.drawable.cat009);
		mCat[9] = BitmapFactory.decodeResource(getResources(), R.drawable.cat010);
		mCat[10] = BitmapFactory.decodeResource(getResources(), R.drawable.cat011);
		mCat[11] = BitmapFactory.decodeResource(getResources(), R.drawable.cat012);
		mCat[12] = BitmapFactory.decodeResource(getResources(), R.drawable.cat013);
		mCat[13] = BitmapFactory.decodeResource(getResources(), R.drawable.cat014);
		mCat[14] = BitmapFactory.decodeResource(getResources(), R.drawable.cat015);
		mCat[15] = BitmapFactory.decodeResource(getResources(), R.drawable.cat016);
		mCat[16] = BitmapFactory.decodeResource(getResources(), R.drawable.cat017);
		mCat[17] = BitmapFactory.decodeResource(getResources(), R.drawable.cat018);
		mCat[18] = BitmapFactory.decodeResource(getResources(), R.drawable.cat019);
		mCat[19] = BitmapFactory.decodeResource(getResources(), R.drawable.cat020);
		mCat[20] = BitmapFactory.decodeResource(getResources(), R.drawable.cat021);
		mCat[21] = BitmapFactory.decodeResource(getResources(), R.drawable.cat022);
		mCat[22] = BitmapFactory.decodeResource(getResources(), R.drawable.cat023);
		mCat[23] = BitmapFactory.decodeResource(getResources(), R.drawable.cat024);
		mCat[24] = BitmapFactory.decodeResource(getResources(), R.drawable.cat025);
		mCat[25] = BitmapFactory.decodeResource(getResources(), R.drawable.cat026);
		mCat[26] = BitmapFactory.decodeResource(getResources(), R.drawable.cat027);
		mCat[27] = BitmapFactory.decodeResource(getResources(), R.drawable.cat028);
		mCat[28] = BitmapFactory.decodeResource(getResources(), R.drawable.cat029);
		mCat[29] = BitmapFactory.decodeResource(getResources(), R.drawable.cat030);
		mCat[30] = BitmapFactory.decodeResource(getResources(), R.drawable.cat031);
		mNumbers = new Bitmap[10];
		mNumbers[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_0);
		mNumbers[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_1);
		mNumbers[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_2);
		mNumbers[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_3);
		mNumbers[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_4);
		mNumbers[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_5);
		mNumbers[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_6);
		mNumbers[7] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_7);
		mNumbers[8] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_8);
		mNumbers[9] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_9);
		// zoom in
		if (ifZoomInPlay) {
			for (int i = 0; i < catNumber; i++)
				mCat[i] = Bitmap.createScaledBitmap(mCat[i],
						Math.round(mCat[i].getWidth() * sx),
						Math.round(mCat[i].getHeight() * sy), true);
			for (int i = 0; i < 10; i++)
				mNumbers[i] = Bitmap
						.createScaledBitmap(mNumbers[i],
								Math.round(mNumbers[i].getWidth() * sx),
								Math.round(mNumbers[i].getHeight() * sy), true);
			mBackground = Bitmap.createScaledBitmap(mBackground,
					Math.round(mBackground.getWidth() * sx),
					Math.round(mBackground.getHeight() * sy), true);
			mTouched = Bitmap.createScaledBitmap(mTouched,
					Math.round(mTouched.getWidth() * sx),
					Math.round(mTouched.getHeight() * sy), true);
			mTime = Bitmap.createScaledBitmap(mTime,
					Math.round(mTime.getWidth() * sx),
					Math.round(mTime.getHeight() * sy), true);
			mTimes = Bitmap.createScaledBitmap(mTimes,
					Math.round(mTimes.getWidth() * sx),
					Math.round(mTimes.getHeight() * sy), true);
		}

		ifPlayingBitmap = true;
	}

	public void releasePlayingBitmap() {
		mBackground.recycle();
		mTouched.recycle();
		mTime.recycle();
		mTimes.recycle();
		for (int i = 0; i < catNumber; i++)
			if (mCat[i] != null)
				mCat[i].recycle();
		for (int i = 0; i < 10; i++)
			if (mNumbers[i] != null)
				mNumbers[i].recycle();
		// Cleared after recycling so a second pause does not free the set again.
		ifPlayingBitmap = false;
	}

	// end

	// bitmap for gameover
	public void prepareGameOverBitmap() {
		mGameOver = BitmapFactory.decodeResource(getResources(),
				R.drawable.keelung);
		mTimeUp = BitmapFactory.decodeResource(getResources(),
				R.drawable.timeup);
		mYourScore = BitmapFactory.decodeResource(getResources(),
				R.drawable.your_score);
		mNumbersGameOver = new Bitmap[10];
		mNumbersGameOver[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_0);
		mNumbersGameOver[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_1);
		mNumbersGameOver[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_2);
		mNumbersGameOver[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_3);
		mNumbersGameOver[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_4);
		mNumbersGameOver[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_5);
		mNumbersGameOver[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_6);
		mNumbersGameOver[7] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_7);
		mNumbersGameOver[8] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_8);
		mNumbersGameOver[9] = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_9);
		ifGameOverBitmap = true;
	}

	public void releaseGameOverBitmap() {
		mGameOver.recycle();
		mTimeUp.recycle();
		mYourScore.recycle();
		for (int i = 0; i < 10; i++) {
			if (mNumbersGameOver[i] != null) {
				mNumbersGameOver[i].recycle();
			}
		}
		// Cleared so pause will not free the game-over set twice.
		ifGameOverBitmap = false;
	}

	// end

	// use in to init
	public void setRandomNumbers(int min, int max) {
		// min,max should be the same as init's params

		int dRandomNumbers[] = new int[randomNumbersSize];
		// The pool starts as 0..30 and shrinks by one slot each round.
		for (int i = 0; i < randomNumbersSize; i++) {
			dRandomNumbers[i] = i;
		}
		double ran;

		for (int i = 0; i < randomNumbersSize; i++) {
			ran = Math.random();
			// Math.random is below 1, so no falls within min..max; e.g. with max=30 and ran=0.5,
			// no = (int)(15.5) = 15, taking pool value 15.
			int no = (int) (ran * (max - min + 1)) + min;
			randomNumbers[i] = dRandomNumbers[no];

			// Entries after the pick shift left one place and the vacated last slot is set to -1,
			// so the remaining values stay packed in positions min..max-1.
			for (int j = no; j < max; j++)
				// delete
				{
				dRandomNumbers[j] = dRandomNumbers[j + 1];
				dRandomNumbers[j + 1] = -1;
			}
			// The pick range shrinks with the pool, so each value is drawn once; with min=0 and
			// max=randomNumbersSize-1, as the constructor passes, the result is a shuffle of
			// 0..30.
			max--;
		}

	}
}

/*
 * Runs the full-screen, portrait menu screen: a custom view paints the title image plus optional
 * mute and information overlays, and this activity's touch handler flips the view's two flags or
 * leaves the screen. Touches are mapped into a 480x800 layout space and checked against fixed
 * rectangles, and after a flag change the view's visibility is reset so it draws the new state. A
 * start tap passes the mute choice to the resource activity as a "0"/"1" string extra.
 */
package tw.garbetia.cirruschen.findcats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;

public class FindCats extends Activity implements OnTouchListener {

	cat_cockroachView mainActivityView;
	Paint paint = new Paint();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mainActivityView = new cat_cockroachView(this);

		mainActivityView.mTitle = BitmapFactory.decodeResource(getResources(),
				R.drawable.tpe101);
		mainActivityView.mStop = BitmapFactory.decodeResource(getResources(),
				R.drawable.stop);
		mainActivityView.mSoundMute = BitmapFactory.decodeResource(
				getResources(), R.drawable.mute2);
		mainActivityView.mInformation = BitmapFactory.decodeResource(
				getResources(), R.drawable.information);

		setContentView(mainActivityView);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mainActivityView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw screen coordinates are rescaled into a 480x800 layout, so the hit boxes below hold
		// on any screen size; e.g. on a 720-wide view, a raw x of 600 becomes 600*480/720 = 400.
		float defaultWidth = 480f;
		float defaultHeight = 800f;
		float x = event.getRawX();
		float y = event.getRawY();
		float sx = (x * (defaultWidth / v.getMeasuredWidth()));
		float sy = (y * (defaultHeight / v.getMeasuredHeight()));
		// Closing the information overlay; this box lies below the open box, so one touch never
		// hits both.
		if (74 < sx && sx < 405 && 493 < sy && sy < 650) {
			if (mainActivityView.ifInformation)
				mainActivityView.ifInformation = false;
			mainActivityView.setVisibility(View.INVISIBLE);
			mainActivityView.setVisibility(1);
		}
		if (351 < sx && sx < 453 && 211 < sy && sy < 315) {
			if (!mainActivityView.ifInformation)
				mainActivityView.ifInformation = true;
			mainActivityView.setVisibility(View.INVISIBLE);
			mainActivityView.setVisibility(1);
		}
		// Start and exit boxes only respond while the information overlay is hidden; a touch that
		// just opened it already fails this test.
		if (mainActivityView.ifInformation == false && 114 < sx && sx < 360) {
			if (83 < sy && sy < 147) {
				Intent intent = new Intent(this, resource.class);
				if (mainActivityView.ifMute)
					intent.putExtra("mute", "1");
				else
					intent.putExtra("mute", "0");
				startActivity(intent);
			} else if (332 < sy && sy < 391 && 114 < sx && sx < 327) {
				finish();
			}
		}
		if (19 < sx && sx < 121 && 211 < sy && sy < 315) {
			if (mainActivityView.ifInformation == false)
				mainActivityView.ifMute = !mainActivityView.ifMute;
			mainActivityView.setVisibility(View.INVISIBLE);
			mainActivityView.setVisibility(1);
		}
		// Returning false means the view reports this touch as not consumed.
		return false;
	}

	class cat_cockroachView extends View {
		Bitmap mTitle;
		Bitmap mStop;
		Bitmap mSoundMute;
		Bitmap mInformation;
		boolean ifMute = false;
		boolean ifInformation = false;

		public cat_cockroachView(Context context) {
			super(context);

		}

		@Override
		public void onDraw(Canvas canvas) {

			// Stretches the title image to fill the canvas, so all later draws use the title
			// bitmap's own pixel units.
			canvas.scale(((float) canvas.getWidth()) / mTitle.getWidth(),
					((float) canvas.getHeight()) / mTitle.getHeight());
			canvas.drawColor(Color.BLACK);
			float coordinateMapX = canvas.getWidth() / 480f;
			float coordinateMapY = canvas.getHeight() / 780f;
			// Dividing the 480-wide layout factor by the canvas scale leaves titleWidth/480; e.g.
			// a 960-wide title gives 2, so the mute icon's x of 20 becomes 40 bitmap pixels and
			// lands at 20/480 of the screen after scaling.
			float drawRatioX = coordinateMapX
					/ (((float) canvas.getWidth()) / mTitle.getWidth());
			float drawRatioY = coordinateMapY
					/ (((float) canvas.getHeight()) / mTitle.getHeight());
			canvas.drawBitmap(mTitle, 0, 0, null);
			if (ifMute) {
				canvas.drawBitmap(mSoundMute, 20 * drawRatioX, 206 * drawRatioY,
						null);
			}
			if (ifInformation) {
				canvas.drawBitmap(mInformation, 40 * drawRatioX,
						60 * drawRatioY, null);
			}

		}
	}
}

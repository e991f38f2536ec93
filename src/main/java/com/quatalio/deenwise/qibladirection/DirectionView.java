package com.quatalio.deenwise.qibladirection;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class DirectionView extends View {

	private Bitmap compassDialBitmap, compassNeedleBitmap, compassShadowBitmap;
	private volatile int direction = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1111 marks that no heading has been received yet, so the first update sets the needle at
	 * once instead of animating.
	 */
	protected volatile int oldDirection = -1111;

	private Thread animationThread;

	public DirectionView(Context context) {
		super(context);
		try {
			compassDialBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.qibla_compass_2);
			compassNeedleBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.qibla_compass);
			compassShadowBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.shadow);
		} catch (OutOfMemoryError e) {
			// Fall back to the asset copies if decoding the resources runs
			// out of memory.
			compassDialBitmap = DirectionView.getBitmapFromAsset(context,
					"qibla_compass_2.png");
			compassNeedleBitmap = DirectionView.getBitmapFromAsset(context,
					"qibla_compass.png");
			compassShadowBitmap = DirectionView.getBitmapFromAsset(context,
					"shadow.png");
		}

		init();
	}

	/**
	 * Returns null when the asset cannot be opened or decoded. The stream is closed either way.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName) {
		AssetManager assetManager = context.getAssets();

		InputStream istr = null;
		Bitmap bitmap = null;
		try {
			istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (OutOfMemoryError e) {
			// Consider a good approach here for memory problem.
		} catch (IOException e) {
		} finally {
			try {
				if (istr != null) {
					istr.close();
				}
			} catch (IOException e) {
			}
		}

		return bitmap;
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.BLUE);
		paint.setTextSize(30);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Takes the whole offered size whatever the measure mode, so the dial is centred in all
		// available space.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		// A bitmap is null when the asset fallback failed too; there is then nothing to draw.
		if (compassDialBitmap == null || compassNeedleBitmap == null || compassShadowBitmap == null) {
			return;
		}
		int cxCompass = getMeasuredWidth() / 2;
		int cyCompass = getMeasuredHeight() / 2;
		canvas.drawBitmap(compassDialBitmap, cxCompass - compassDialBitmap.getWidth()
				/ 2, cyCompass - compassDialBitmap.getHeight() / 2, paint);
		canvas.drawBitmap(compassShadowBitmap, cxCompass
				- compassShadowBitmap.getWidth() / 2, cyCompass
				- compassShadowBitmap.getHeight() / 2, paint);
		// The rotation applies only to drawing done after it, so the dial and shadow stay fixed
		// and only the needle turns.
		canvas.rotate(oldDirection, cxCompass, cyCompass);
		canvas.drawBitmap(compassNeedleBitmap, cxCompass - compassNeedleBitmap.getWidth()
				/ 2, cyCompass - compassNeedleBitmap.getHeight() / 2, paint);		
	}

	public void updateDirection(float dir) {
		direction = (int) dir;

		direction = Math.abs(direction);

		if (oldDirection == -1111) {
			oldDirection = direction;
		}
		// Only one animation thread runs at a time; later calls just update direction, which the
		// running loop rereads each step.
		if (animationThread == null || !animationThread.isAlive()) {
			// Step oldDirection one degree at a time toward direction,
			// redrawing after each step.
			animationThread = new Thread() {
				public void run() {

					// Differences of 2 degrees or less are not animated: old 8, target 10 stays at
					// 8; target 11 takes 3 steps.
					if ((direction - 2) > oldDirection) {
						while (oldDirection < direction) {
							try {
								oldDirection += 1;
								// 20 ms per degree, so a 90 degree turn takes about 1.8 s.
								Thread.sleep(20);
								// This runs off the UI thread, so the redraw must be posted.
								postInvalidate();
							} catch (InterruptedException e) {
								// The animation continues if the sleep is interrupted
							}
						}
					} else if ((direction + 2) < oldDirection) {
						while (oldDirection > direction) {
							try {
								oldDirection -= 1;
								Thread.sleep(20);
								postInvalidate();
							} catch (InterruptedException e) {
								// The animation continues if the sleep is interrupted
							}
						}
					}
				}
			};
			animationThread.start();
		}
	}
}

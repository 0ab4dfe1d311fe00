package com.NorteRel.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Zalsabex.Messenger.R;
import com.Zalsabex.Tasks.UploadImageTask;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen. Shows the picture at the "image-path" extra under a crop rectangle kept at the
 * "aspectX":"aspectY" ratio; the user moves the rectangle by dragging inside it and resizes it by
 * dragging a corner. Save uploads the cropped picture with UploadImageTask under the image path;
 * once the upload is done the task hands the picture back to saveOutput, which writes it over the
 * image path and returns RESULT_OK with that path as the result intent's action (RESULT_CANCELED
 * when the file cannot be written).
 */
public class CropImage extends Activity {

	/** Largest side of the picture as it is loaded for cropping. */
	private static final int MAX_SIDE = 1024;

	/** Posts back to the main thread; background jobs of this screen clean up through it. */
	public Handler mHandler = new Handler();

	private String mImagePath;
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		mImagePath = extras.getString("image-path");
		int aspectX = extras.getInt("aspectX");
		int aspectY = extras.getInt("aspectY");

		Bitmap bitmap = loadBitmap(mImagePath);
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		mCropView = new CropView(this, bitmap, aspectX, aspectY);
		root.addView(mCropView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(this);
		cancel.setText(R.string.Cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText(R.string.Done);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveClicked();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(save, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/**
	 * Decodes the file at path, halving it until neither side exceeds MAX_SIDE.
	 */
	private static Bitmap loadBitmap(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Cuts the chosen rectangle out of the picture and uploads it under the image path.
	 */
	private void onSaveClicked() {
		Bitmap cropped = mCropView.getCroppedBitmap();
		new UploadImageTask(this, cropped, mImagePath).execute();
	}

	/**
	 * Writes the cropped picture over the image path (PNG for a .png path, JPEG otherwise), then
	 * returns RESULT_OK with the path as the result's action, or RESULT_CANCELED when the file
	 * cannot be written, and closes the screen. Runs on a background thread; the screen is closed
	 * through mHandler.
	 */
	public void saveOutput(Bitmap croppedImage) {
		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(mImagePath);
			Bitmap.CompressFormat format = mImagePath.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			croppedImage.compress(format, 90, out);
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (saved)
			setResult(RESULT_OK, new Intent(mImagePath));
		else
			setResult(RESULT_CANCELED);
		mHandler.post(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	/**
	 * Shows the picture fitted in the view with the crop rectangle over it. The rectangle is kept
	 * in picture coordinates.
	 */
	private static class CropView extends View {

		private static final int NONE = 0;
		private static final int MOVE = 1;
		private static final int RESIZE = 2;

		private final Bitmap mBitmap;
		private final int mAspectX;
		private final int mAspectY;
		private final RectF mCrop = new RectF();
		private final Paint mDimPaint = new Paint();
		private final Paint mEdgePaint = new Paint();
		private final float mDensity;

		/** Picture to view scale and offsets, set on each draw. */
		private float mScale = 1;
		private float mLeft;
		private float mTop;

		private int mMode = NONE;
		/** The corner that stays put while another corner is dragged, in picture coordinates. */
		private float mFixedX;
		private float mFixedY;
		private float mLastX;
		private float mLastY;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			mBitmap = bitmap;
			mAspectX = aspectX;
			mAspectY = aspectY;
			mDensity = context.getResources().getDisplayMetrics().density;
			mDimPaint.setColor(0x99000000);
			mEdgePaint.setColor(Color.WHITE);
			mEdgePaint.setStyle(Paint.Style.STROKE);
			mEdgePaint.setStrokeWidth(2 * mDensity);
			mEdgePaint.setAntiAlias(true);

			// Start with the largest rectangle of the asked ratio that fits, at four fifths
			// of its size, in the middle of the picture.
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			if (w * mAspectY > h * mAspectX)
				w = h * mAspectX / mAspectY;
			else
				h = w * mAspectY / mAspectX;
			w *= 0.8f;
			h *= 0.8f;
			float left = (bitmap.getWidth() - w) / 2;
			float top = (bitmap.getHeight() - h) / 2;
			mCrop.set(left, top, left + w, top + h);
		}

		Bitmap getCroppedBitmap() {
			int left = Math.round(mCrop.left);
			int top = Math.round(mCrop.top);
			int width = Math.min(Math.round(mCrop.width()), mBitmap.getWidth() - left);
			int height = Math.min(Math.round(mCrop.height()), mBitmap.getHeight() - top);
			return Bitmap.createBitmap(mBitmap, left, top, width, height);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mScale = Math.min((float) getWidth() / mBitmap.getWidth(),
					(float) getHeight() / mBitmap.getHeight());
			mLeft = (getWidth() - mBitmap.getWidth() * mScale) / 2;
			mTop = (getHeight() - mBitmap.getHeight() * mScale) / 2;

			RectF image = new RectF(mLeft, mTop, mLeft + mBitmap.getWidth() * mScale,
					mTop + mBitmap.getHeight() * mScale);
			canvas.drawBitmap(mBitmap, null, image, null);

			RectF crop = new RectF(toViewX(mCrop.left), toViewY(mCrop.top),
					toViewX(mCrop.right), toViewY(mCrop.bottom));
			canvas.drawRect(image.left, image.top, image.right, crop.top, mDimPaint);
			canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mDimPaint);
			canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mDimPaint);
			canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mDimPaint);
			canvas.drawRect(crop, mEdgePaint);

			float handle = 4 * mDensity;
			float[] xs = { crop.left, crop.right };
			float[] ys = { crop.top, crop.bottom };
			for (float x : xs) {
				for (float y : ys) {
					canvas.drawCircle(x, y, handle, mEdgePaint);
				}
			}
		}

		private float toViewX(float x) {
			return mLeft + x * mScale;
		}

		private float toViewY(float y) {
			return mTop + y * mScale;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = (event.getX() - mLeft) / mScale;
			float y = (event.getY() - mTop) / mScale;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float reach = 24 * mDensity / mScale;
				mMode = NONE;
				float[] xs = { mCrop.left, mCrop.right };
				float[] ys = { mCrop.top, mCrop.bottom };
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 2; j++) {
						if (Math.abs(x - xs[i]) <= reach && Math.abs(y - ys[j]) <= reach) {
							mMode = RESIZE;
							mFixedX = xs[1 - i];
							mFixedY = ys[1 - j];
						}
					}
				}
				if (mMode == NONE && mCrop.contains(x, y))
					mMode = MOVE;
				mLastX = x;
				mLastY = y;
				return mMode != NONE;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MOVE)
					moveBy(x - mLastX, y - mLastY);
				else if (mMode == RESIZE)
					resizeTo(x, y);
				mLastX = x;
				mLastY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mMode = NONE;
				return true;
			}
			return false;
		}

		/**
		 * Moves the rectangle by dx, dy, keeping it inside the picture.
		 */
		private void moveBy(float dx, float dy) {
			dx = Math.max(-mCrop.left, Math.min(dx, mBitmap.getWidth() - mCrop.right));
			dy = Math.max(-mCrop.top, Math.min(dy, mBitmap.getHeight() - mCrop.bottom));
			mCrop.offset(dx, dy);
		}

		/**
		 * Spans the rectangle from the fixed corner to the dragged point x, y, at the asked
		 * ratio, no smaller than 32 dp a side and no larger than the picture allows.
		 */
		private void resizeTo(float x, float y) {
			float signX = x >= mFixedX ? 1 : -1;
			float signY = y >= mFixedY ? 1 : -1;
			float maxW = signX > 0 ? mBitmap.getWidth() - mFixedX : mFixedX;
			float maxH = signY > 0 ? mBitmap.getHeight() - mFixedY : mFixedY;
			float min = 32 * mDensity / mScale;
			float w = Math.min(Math.abs(x - mFixedX), maxW);
			float h = Math.min(Math.abs(y - mFixedY), maxH);
			float ratio = (float) mAspectX / mAspectY;
			float most = Math.min(maxW, maxH * ratio);
			w = Math.max(w, h * ratio);
			w = Math.max(Math.min(w, most), Math.min(min, most));
			h = w / ratio;
			float otherX = mFixedX + signX * w;
			float otherY = mFixedY + signY * h;
			mCrop.set(Math.min(mFixedX, otherX), Math.min(mFixedY, otherY),
					Math.max(mFixedX, otherX), Math.max(mFixedY, otherY));
		}
	}
}

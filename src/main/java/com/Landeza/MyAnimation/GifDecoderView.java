package com.Landeza.MyAnimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * View that decodes an animated GIF from a stream and draws its frames in turn, fitted and
 * centred, looping for as long as the view is shown. A null stream leaves the view empty.
 */
public class GifDecoderView extends View {

	private Movie mMovie;
	/** Uptime of the first drawn frame; frame times are counted from it. */
	private long mStart;

	public GifDecoderView(Context context, InputStream stream) {
		super(context);
		// Movie draws on a software canvas only.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		if (stream != null) {
			// The decoder expects a stream that supports mark and reset, so it gets a buffered one.
			mMovie = Movie.decodeStream(new BufferedInputStream(stream, 16 * 1024));
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0)
			return;
		long now = SystemClock.uptimeMillis();
		if (mStart == 0)
			mStart = now;
		int duration = mMovie.duration();
		// A single-frame GIF reports no duration; it is drawn at time 0.
		mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);

		float scale = Math.min((float) getWidth() / mMovie.width(),
				(float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2,
				(getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// Ask for the next frame.
		invalidate();
	}
}

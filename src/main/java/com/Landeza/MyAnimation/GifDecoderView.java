package com.Landeza.MyAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * View that decodes an animated GIF from a stream and draws its frames in turn, each for its
 * own delay, fitted and centred, looping for as long as the view is shown. A null stream, or one
 * that is not a GIF, leaves the view empty.
 */
public class GifDecoderView extends View {

	/** Delay of a frame that gives none, in milliseconds. */
	private static final int DEFAULT_DELAY = 100;

	/** The frames, each the whole image as it is shown at that step. */
	private final List<Bitmap> mFrames = new ArrayList<Bitmap>();
	/** How long each frame shows, in milliseconds. */
	private final List<Integer> mDelays = new ArrayList<Integer>();
	private int mDuration;
	/** Uptime of the first drawn frame; frame times are counted from it. */
	private long mStart;

	private InputStream in;
	private int width, height;
	private int[] globalTable;
	/** Graphic control of the next image: disposal, transparent index (-1 none) and delay. */
	private int disposal, transparent = -1, delay;

	public GifDecoderView(Context context, InputStream stream) {
		super(context);
		if (stream != null) {
			try {
				in = new BufferedInputStream(stream, 16 * 1024);
				decode();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrames.isEmpty() || getWidth() == 0 || getHeight() == 0)
			return;
		long now = SystemClock.uptimeMillis();
		if (mStart == 0)
			mStart = now;
		// the frame shown at this time, and how long until the next one
		long t = mDuration > 0 ? (now - mStart) % mDuration : 0;
		int frame = 0;
		while (frame < mFrames.size() - 1 && t >= mDelays.get(frame)) {
			t -= mDelays.get(frame);
			frame++;
		}
		float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
		float left = (getWidth() - width * scale) / 2, top = (getHeight() - height * scale) / 2;
		canvas.drawBitmap(mFrames.get(frame), null, new RectF(left, top, left + width * scale,
				top + height * scale), null);
		if (mFrames.size() > 1)
			postInvalidateDelayed(mDelays.get(frame) - t);
	}

	private void decode() throws IOException {
		String signature = "" + (char) read() + (char) read() + (char) read();
		if (!signature.equals("GIF"))
			return;
		skip(3); // version
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // background colour index
		read(); // aspect ratio
		if ((packed & 0x80) != 0)
			globalTable = readColorTable(2 << (packed & 7));
		int[] canvas = new int[width * height];
		for (;;) {
			int block = in.read();
			if (block == 0x2C) {
				canvas = readImage(canvas);
			} else if (block == 0x21) {
				int label = read();
				if (label == 0xF9) {
					read(); // block size: 4
					int control = read();
					disposal = (control >> 2) & 7;
					delay = readShort() * 10;
					int index = read();
					transparent = (control & 1) != 0 ? index : -1;
					skipBlocks();
				} else
					skipBlocks();
			} else
				break; // the trailer (0x3B), or the end of the stream
		}
		for (int d : mDelays)
			mDuration += d;
	}

	/**
	 * Reads one image and draws it over the canvas (the image shown so far); keeps the result as
	 * a frame and returns the canvas the next image is drawn on, as the frame's disposal says.
	 */
	private int[] readImage(int[] canvas) throws IOException {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = read();
		boolean interlaced = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		byte[] indices = readPixels(iw * ih);
		if (table == null)
			return canvas;
		int[] previous = canvas.clone();
		int[] rows = rowOrder(ih, interlaced);
		for (int r = 0; r < ih; r++) {
			int y = iy + rows[r];
			if (y >= height)
				continue;
			for (int x = 0; x < iw && ix + x < width; x++) {
				int index = indices[r * iw + x] & 0xff;
				if (index != transparent && index < table.length)
					canvas[y * width + ix + x] = table[index];
			}
		}
		mFrames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
		mDelays.add(delay > 0 ? delay : DEFAULT_DELAY);
		int[] next = canvas;
		if (disposal == 2) { // the image's area goes back to the background
			next = canvas.clone();
			for (int y = iy; y < iy + ih && y < height; y++)
				for (int x = ix; x < ix + iw && x < width; x++)
					next[y * width + x] = 0;
		} else if (disposal == 3) // back to the image before this one
			next = previous;
		disposal = 0;
		transparent = -1;
		delay = 0;
		return next;
	}

	/** The image row stored at each position: in order, or in the four passes of interlacing. */
	private static int[] rowOrder(int h, boolean interlaced) {
		int[] rows = new int[h];
		int n = 0;
		if (!interlaced) {
			for (int y = 0; y < h; y++)
				rows[n++] = y;
			return rows;
		}
		int[][] passes = { { 0, 8 }, { 4, 8 }, { 2, 4 }, { 1, 2 } };
		for (int[] pass : passes)
			for (int y = pass[0]; y < h; y += pass[1])
				rows[n++] = y;
		return rows;
	}

	/** The colour indices of an image: its LZW-compressed data sub-blocks, decompressed. */
	private byte[] readPixels(int count) throws IOException {
		int minCodeSize = read();
		byte[] data = readBlocks();
		byte[] pixels = new byte[count];
		int clear = 1 << minCodeSize, end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int codeSize = minCodeSize + 1, codeMask = (1 << codeSize) - 1, available = clear + 2;
		int old = -1, first = 0, bits = 0, datum = 0, pos = 0, out = 0, top = 0;
		for (int code = 0; code < clear; code++)
			suffix[code] = (byte) code;
		while (out < count) {
			if (top == 0) {
				while (bits < codeSize) {
					if (pos >= data.length) // data ends early: the rest stays index 0
						return pixels;
					datum |= (data[pos++] & 0xff) << bits;
					bits += 8;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == end || code > available)
					break;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					old = -1;
					continue;
				}
				if (old == -1) {
					stack[top++] = suffix[code];
					old = code;
					first = code;
					continue;
				}
				int inCode = code;
				if (code == available) {
					stack[top++] = (byte) first;
					code = old;
				}
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				if (available < 4096) {
					prefix[available] = (short) old;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < 4096) {
						codeSize++;
						codeMask += available;
					}
				}
				old = inCode;
			}
			pixels[out++] = stack[--top];
		}
		return pixels;
	}

	private int[] readColorTable(int colors) throws IOException {
		int[] table = new int[colors];
		for (int i = 0; i < colors; i++)
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		return table;
	}

	/** The data of a run of sub-blocks, up to the empty one. */
	private byte[] readBlocks() throws IOException {
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		for (int size; (size = read()) > 0;) {
			byte[] block = new byte[size];
			int n = 0;
			while (n < size) {
				int r = in.read(block, n, size - n);
				if (r < 0)
					throw new IOException("truncated GIF");
				n += r;
			}
			data.write(block);
		}
		return data.toByteArray();
	}

	private void skipBlocks() throws IOException {
		readBlocks();
	}

	private void skip(int n) throws IOException {
		for (int i = 0; i < n; i++)
			read();
	}

	private int read() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new IOException("truncated GIF");
		return b;
	}

	private int readShort() throws IOException {
		return read() | (read() << 8);
	}
}

/*
 * Static helpers for dp conversion, error text and bitmaps. The bitmap methods draw into new
 * ARGB_8888 bitmaps or use Bitmap.createBitmap or compress, and each one returns null for null
 * input, except resizeImage(Bitmap), which returns its input. The Drawable forms go through
 * drawableToBitmap and bitmap2Drawable, and bitmap2Drawable takes its resources from KnowApp's
 * context.
 */
package com.ixvera.launchersub.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixvera.launchersub.KnowApp;

import java.io.ByteArrayOutputStream;

/**
 * Size conversion and bitmap helpers: scaling, rounding, transparency and conversions between
 * Bitmap, Drawable and bytes.
 */
public class ImageUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel. For example, 33 dp at density
		// 1.5 gives 49.5 + 0.5, which is 50.
		return (int) (dpValue * scale + 0.5f);
	}

	/** Error text for EditText.setError, in black so it reads on the light error popup. */
	public static CharSequence setViewError(String error) {
		SpannableString span = new SpannableString(error);
		span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, error.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** Scales the bitmap to w x h; null stays null. */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		// A size of zero or less returns the input unchanged.
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// For example, scaling 100x50 to 50x50 gives factors of 0.5 and 1.0.
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Drawable resizeImage(Drawable drawable, int w, int h) {
		if (drawable == null) {
			return null;
		}
		return bitmap2Drawable(resizeImage(drawableToBitmap(drawable), w, h));
	}

	/** The bitmap with its corners rounded by the given radius in pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The canvas is cleared to transparent and the rounded rect is drawn as a mask. SRC_IN
		// then keeps the bitmap's pixels only inside the mask, so the corners come out
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** The bitmap drawn at the given opacity in percent (0-100). */
	public static Bitmap setAlpha(Bitmap bitmap, int number) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		// Percent becomes 0 to 255 by integer division; for example, 50 gives 127.
		paint.setAlpha(number * 255 / 100);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** The centre of the bitmap cut to a circle, on a square of side min. */
	public static Bitmap createCircleImage(Bitmap source, int min) {
		if (source == null) {
			return null;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(min / 2f, min / 2f, min / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is centred on the square, and SRC_IN keeps only what falls inside the circle.
		// For example, min 100 with a 120x80 source draws it at (-10, 10).
		canvas.drawBitmap(source, (min - source.getWidth()) / 2f, (min - source.getHeight()) / 2f, paint);
		return target;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable hands back the bitmap it holds.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is at least 1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds are saved and restored, so the caller's layout of it is kept.
		Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(KnowApp.getContext().getResources(), bitmap);
	}

	public static byte[] Bitmap2Bytes(Bitmap bm, Bitmap.CompressFormat format) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(format, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap Bytes2Bimap(byte[] b) {
		// Null or empty input gives null, and BitmapFactory also returns null for bytes it cannot
		// decode.
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}

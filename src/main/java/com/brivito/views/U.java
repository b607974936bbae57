package com.brivito.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Static UI helpers shared by the screens.
 */
public class U {

	static final String TAG = "U";

	/**
	 * Returns a copy of src with rounded corners, or null when src is null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap src) {
		if (src == null)
			return null;
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, w, h);
		// The radius follows the size, so a list thumbnail and a big picture look alike.
		float roundPx = Math.min(w, h) / 10f;
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return output;
	}

	/**
	 * Draws text (the pin number) centered on the head of the given map pin drawable. Returns null
	 * when the drawable cannot be decoded.
	 */
	public static Bitmap drawTextToBitmap(Context c, int drawableRes, String text) {
		try {
			Bitmap src = BitmapFactory.decodeResource(c.getResources(), drawableRes);
			if (src == null)
				return null;
			// Decoded resources may be immutable, so the text is drawn on a copy.
			Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
			if (bitmap == null)
				return null;
			float scale = c.getResources().getDisplayMetrics().density;
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(12 * scale);
			if (text != null) {
				Rect bounds = new Rect();
				paint.getTextBounds(text, 0, text.length(), bounds);
				// The round head of the pin takes the upper part of the image.
				float x = bitmap.getWidth() / 2f;
				float y = bitmap.getHeight() * 0.4f + bounds.height() / 2f;
				canvas.drawText(text, x, y, paint);
			}
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "pb drawTextToBitmap", e);
		} catch (OutOfMemoryError oome) {
			Log.e(TAG, "pb drawTextToBitmap", oome);
		}
		return null;
	}

	/**
	 * Applies the typeface to every TextView under root, at any depth.
	 */
	public static void setFont(ViewGroup root, Typeface tf) {
		if (root == null)
			return;
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(tf);
			} else if (child instanceof ViewGroup) {
				setFont((ViewGroup) child, tf);
			}
		}
	}

	public static void closeKeyboard(Context c, View v) {
		if (c == null || v == null)
			return;
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Shows msg in a dialog with an OK button. Nothing is shown for a missing or finishing
	 * activity, since results of background tasks can arrive late.
	 */
	public static void doAlertMessage(Context c, String msg) {
		if (c == null)
			return;
		if (c instanceof Activity && ((Activity) c).isFinishing())
			return;
		new AlertDialog.Builder(c)
		.setMessage(msg)
		.setPositiveButton("OK", null)
		.show();
	}

	public static void showErr(TextView v, String msg) {
		v.setError(msg);
		v.requestFocus();
	}

	public static boolean isValidEmail(CharSequence s) {
		return !TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}
}

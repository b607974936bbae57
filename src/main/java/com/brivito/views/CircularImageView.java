/*
 * Draws the drawable as a circle. On each onDraw it turns the drawable into a bitmap, builds a
 * scale-and-center matrix, and paints the bitmap through a BitmapShader inside the padded content
 * area. super.onDraw is never called, so ImageView's own drawing and its scaleType have no effect.
 */
package com.brivito.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its drawable center-cropped into a circle (user avatar).
 */
public class CircularImageView extends ImageView {

	/**
	 * paint and matrix are reused on every draw; only the shader is rebuilt each time.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		Bitmap bitmap = toBitmap(getDrawable(), w, h);
		// With no drawable or a zero-sized content area, nothing is drawn.
		if (bitmap == null || w <= 0 || h <= 0)
			return;

		float diameter = Math.min(w, h);
		// Center crop: the bitmap is scaled so its smaller side fills the circle.
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);

		// CLAMP would stretch edge pixels beyond the bitmap, but this crop keeps the circle inside
		// the scaled bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}

	/**
	 * Non-bitmap drawables are rendered at the view size.
	 */
	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// A drawable without an intrinsic size, such as a plain color, is drawn at the content
		// size; if that size is also 0 or less, null is returned.
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		if (dw <= 0 || dh <= 0)
			return null;
		// A non-bitmap drawable gets a new bitmap allocated on every draw.
		Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(c);
		return bitmap;
	}
}

/*
 * Image view that can zoom and pan its drawable. baseMatrix fits the drawable inside the view, and
 * suppMatrix carries the user's zoom and pan on top of it. displayMatrix is their product and
 * becomes the image matrix. After every change, center adjusts the position so no gap shows where
 * the image is larger than the view, and the image stays centred where it is smaller.
 */
package com.welravio.app.digitalcity.ui.galleryview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可缩放/拖动的图片: 最小缩放为适应屏幕(1), 最大为3倍
 */
public class MyImageView extends ImageView {

	private static final float MAX_ZOOM = 3f;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Reads only the scale of suppMatrix, so 1 means fitted, whatever the drawable's own size.
	 */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return 1f;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	public void zoomTo(float scale) {
		// Scales by the ratio to the current scale about the view centre: going from 2 to 3 posts
		// a factor of 1.5.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, getWidth() / 2f, getHeight() / 2f);
		center();
	}

	/**
	 * 放大时拖动图片; 返回实际移动的横向距离
	 */
	public float postTranslate(float dx, float dy) {
		float before = getImageRect().left;
		suppMatrix.postTranslate(dx, dy);
		center();
		// The difference is measured after center has adjusted the position, so a drag against an
		// edge returns less than dx, down to 0.
		return getImageRect().left - before;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitBase();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new drawable starts with no zoom and no pan.
		suppMatrix.reset();
		fitBase();
	}

	private void fitBase() {
		Drawable d = getDrawable();
		// Before layout the width is 0, so fitting waits for onLayout.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		center();
	}

	RectF getImageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		displayMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * 图片比视图小的方向居中, 大的方向不留空白
	 */
	private void center() {
		RectF rect = getImageRect();
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// Example: a 300-wide image in a 400-wide view with left at 20 moves by 30, to left
			// 50; an 800-wide image with left at 10 moves by -10.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageMatrixNow());
	}

	/**
	 * Returns the shared displayMatrix itself, which getImageRect also overwrites.
	 */
	private Matrix getImageMatrixNow() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}
}

/*
 * Round-cornered network image whose radii are half the smaller side, so a square view is clipped
 * to a circle.
 */
package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形的网络图片(头像)
 */
public class CircleNetworkImageView extends RoundNetworkImageView {

	public CircleNetworkImageView(Context context) {
		super(context);
	}

	public CircleNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float[] getRadii(int w, int h) {
		// A 120 by 80 view gives radius 40, which makes a pill shape.
		float r = Math.min(w, h) / 2f;
		return new float[] { r, r, r, r, r, r, r, r };
	}
}

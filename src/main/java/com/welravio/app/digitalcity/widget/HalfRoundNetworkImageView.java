/*
 * Network image with only the top-left and top-right corners rounded, using the inherited radius;
 * the bottom corners stay square.
 */
package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只有上边两角是圆角的网络图片
 */
public class HalfRoundNetworkImageView extends RoundNetworkImageView {

	public HalfRoundNetworkImageView(Context context) {
		super(context);
	}

	public HalfRoundNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float[] getRadii(int w, int h) {
		return new float[] { radius, radius, radius, radius, 0, 0, 0, 0 };
	}
}

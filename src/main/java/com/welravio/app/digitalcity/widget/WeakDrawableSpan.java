/*
 * ImageSpan that places a bitmap inline in text, aligned to the text baseline.
 */
package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * 文字中的小图标(与文字基线对齐)
 */
public class WeakDrawableSpan extends ImageSpan {

	public WeakDrawableSpan(Context context, Bitmap bitmap) {
		super(context, bitmap, ALIGN_BASELINE);
	}
}

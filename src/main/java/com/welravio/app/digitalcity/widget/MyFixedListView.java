/*
 * ListView that measures to its full content height, for use inside a scrolling parent.
 */
package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部条目的ListView(放在ScrollView中)
 */
public class MyFixedListView extends ListView {

	public MyFixedListView(Context context) {
		super(context);
	}

	public MyFixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is an AT_MOST bound of Integer.MAX_VALUE >> 2. MeasureSpec keeps the mode in
		// the top two bits, so the size must fit in the remaining 30.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

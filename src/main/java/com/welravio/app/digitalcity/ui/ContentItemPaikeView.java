/*
 * A ContentItemPostView that only changes getDownloadCagegory to return "paikervideo"; its
 * updateView just calls the parent's.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ContentItemPaikeView extends ContentItemPostView {

	public ContentItemPaikeView(Context context) {
		super(context);
	}

	public ContentItemPaikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getDownloadCagegory() {
		return "paikervideo";
	}
	
	@Override
	public void updateView() {
		super.updateView();
	}
}

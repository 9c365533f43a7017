/*
 * Shows several images in the parent's layout, but always hides the follow view.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * 多图展示
 * 
 */
public class ContentImageMultiImageView2 extends ContentItemMultiImageView{
	
	public ContentImageMultiImageView2(Context context) {
		super(context);
	}

	public ContentImageMultiImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void updateView() {
		// The parent binds everything first; hiding the follow view afterwards overrides whatever
		// visibility the parent gave it.
		super.updateView();		
		mHolder.tvFollow.setVisibility(View.GONE);		
	}
}

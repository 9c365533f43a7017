/*
 * Shows a single network image whose URL is the bound String itself, in a row made clickable in
 * both constructors. The title and follow views from the layout are hidden on every bind, and a
 * null or empty URL hides the image with GONE rather than showing a placeholder.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;

/**
 * 单图布局
 * 
 */
public class ContentItemOnlyImageView extends BaseViewGroup<String> {

	private Holder mHolder;

	public ContentItemOnlyImageView(Context context) {
		super(context);
		LayoutInflater.from(context)
				.inflate(R.layout.content_item_only_image, this);
		this.setClickable(true);
	}

	public ContentItemOnlyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context)
				.inflate(R.layout.content_item_only_image, this);
		this.setClickable(true);
	}

	@Override
	public void updateView() {
		super.updateView();

		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_image_list_item_follow);
			mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
			mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);

		}

		// This row never shows text; both views are hidden on every update, not just the first.
		mHolder.tvFollow.setVisibility(View.GONE);
		mHolder.tvTitle.setVisibility(View.GONE);

		String tempImageUrl = "";
		tempImageUrl = mParams;
		// Unlike the other rows, an empty URL gets no placeholder; the image is removed from the
		// layout entirely.
		if (tempImageUrl != null && !tempImageUrl.equals("")) {
			mHolder.ivImage.setVisibility(View.VISIBLE);
			mHolder.ivImage.setImageUrl(tempImageUrl, imageLoader);
		} else {
			mHolder.ivImage.setVisibility(View.GONE);
		}
	}

	private class Holder {

		TextView tvTitle;
		TextView tvFollow;

		NetworkImageView ivImage;
	}
}

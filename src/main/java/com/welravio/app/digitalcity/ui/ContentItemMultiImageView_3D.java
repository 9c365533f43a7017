/*
 * Binds a ContentItem into a row of a title and one network image inflated from the 3D multi-image
 * layout. Only the first thumb URL is used, and it is passed unchanged to the application's Volley
 * ImageLoader; a missing or empty one leaves the placeholder drawable.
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
import com.welravio.app.digitalcity.bean.content.ContentItem;

public class ContentItemMultiImageView_3D extends BaseViewGroup<ContentItem> {

	/**
	 * Built on the first updateView, holding just the title and the first image.
	 */
	protected Holder mHolder;
	private int rightMargin = 0;

	public ContentItemMultiImageView_3D(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_multiimage_3d, this);
	}

	public ContentItemMultiImageView_3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_multiimage_3d, this);

	}

	@Override
	public void updateView() {
		super.updateView();

		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		// Views are looked up when the holder is first created; title and image are bound on
		// every update
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_multiimage_list_item_title);

			mHolder.ivImage1 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image1);
			mHolder.ivImage1.setDefaultImageResId(R.drawable.content_image_test);
		}

		String title = mParams.getTitle();

		String tempImageUrl = "";

		// A null or empty title hides the title view with GONE.
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}

		// Thumbs past index 0 are ignored; with a null or empty array, or an empty first string,
		// the URL is cleared before the placeholder is set, so a row reused from another item
		// drops that item's request.
		if (mParams.getThumbUrls() != null
				&& mParams.getThumbUrls().length > 0) {
			tempImageUrl = mParams.getThumbUrls()[0];
			if (tempImageUrl != null && !tempImageUrl.equals("")) {
				mHolder.ivImage1.setVisibility(View.VISIBLE);
				mHolder.ivImage1.setImageUrl(tempImageUrl, imageLoader);
			} else {
				mHolder.ivImage1.setImageUrl(null, imageLoader);
				mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
			}
		} else {
			mHolder.ivImage1.setImageUrl(null, imageLoader);
			mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
		}

	}

	/**
	 * View references kept across binds.
	 */
	class Holder {
		TextView tvTitle;

		NetworkImageView ivImage1;
	}
}

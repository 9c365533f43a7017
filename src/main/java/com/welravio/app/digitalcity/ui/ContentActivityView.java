/*
 * Shows a gallery entry as a title, a description and an image loaded with Volley. The views are
 * looked up once and cached. On each bind, each part is shown only when its text or URL is
 * present, and the follow label is always hidden. The image loader comes from the application
 * object and is fetched again on every bind.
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
import com.welravio.app.digitalcity.bean.summary.GalleryItems;

public class ContentActivityView extends BaseViewGroup<GalleryItems> {

	/**
	 * Cache for the four child views, created on the first updateView.
	 */
	private Holder mHolder;

	public ContentActivityView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.commodity_activity_imageandtext, this);
	}

	public ContentActivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.commodity_activity_imageandtext, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		// NetworkImageView needs an ImageLoader to fetch its URL, so the application's shared
		// loader is passed in below.
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_list_title_tv);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_imageandtext_list_follow);
			mHolder.tvDescription = (TextView) findViewById(R.id.content_imageandtext_list_description_tv);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_list_image_iv);
		}
		
		String title = mParams.getTitle();
		// Null and empty titles both hide the view, so a recycled row never shows an earlier
		// item's title.
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		String description = mParams.getDescription();
		// The description follows the same rule as the title: it is hidden when null or empty.
		if (description != null && !"".equals(description)) {
			mHolder.tvDescription.setVisibility(View.VISIBLE);
			mHolder.tvDescription.setText(description);
		} else {
			mHolder.tvDescription.setVisibility(View.GONE);
		}
		
		// This layout shares a follow field, but gallery entries never fill it in, so it is hidden
		// on every bind.
		mHolder.tvFollow.setVisibility(View.GONE);
		String imageUrl = mParams.getImageUrl();
		// The image view is hidden when there is no URL, so no request is made and the row takes
		// no space for an image.
		if (imageUrl != null && (!imageUrl.equals(""))) {
			mHolder.ivImageShow.setVisibility(View.VISIBLE);
			mHolder.ivImageShow.setImageUrl(imageUrl, imageLoader);
		} else {
			mHolder.ivImageShow.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvTitle;
		TextView tvDescription;
		TextView tvFollow;
		NetworkImageView ivImageShow;
	}
}

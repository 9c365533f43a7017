/*
 * Binds a ContentItem into an image-tile row from content_item_image. The tile shows a caption,
 * the first thumbnail loaded by ImageUtils.loadImage, and a play icon for video items. The
 * follow-count view is always made invisible. The Holder caches the child views on the first
 * updateView call, and later calls only rebind data.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.ImageUtils;

public class ContentItemImageView extends BaseViewGroup<ContentItem> {

	private Holder mHolder;

	public ContentItemImageView(Context context) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_image, this);
	}

	public ContentItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_image, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		MyApplication app = (MyApplication) getContext().getApplicationContext();
		app.getImageLoader();

		// The default and error images are the same placeholder, so both a pending and a failed
		// request show it.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_image_list_item_follow);
			mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
			mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImage.setErrorImageResId(R.drawable.content_image_test);
			mHolder.ivImagePlayIcon = (ImageView) findViewById(R.id.contrent_iamge_list_icon_play);
		}

		String title = mParams.getTitle();
		// An empty title falls back to the description; if that is also empty, the caption is
		// hidden.
		if (TextUtils.isEmpty(title)) {
			title = mParams.getDescription();
		}
		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}

		// INVISIBLE rather than GONE keeps the follow view's space in the layout.
		mHolder.tvFollow.setVisibility(View.INVISIBLE);

		// Passes the whole thumbnail array and index 0 to ImageUtils, which handles the loading
		// into the NetworkImageView.
		ImageUtils.loadImage(this.mHolder.ivImage, this.mParams.getThumbUrls(), 0);
		String type = mParams.getContentType();
		// Only the exact, case-sensitive type "video" shows the play icon; an empty or any other
		// type hides it.
		if (TextUtils.isEmpty(type)) {
			mHolder.ivImagePlayIcon.setVisibility(View.GONE);
		} else if (type.equals("video")) {
			mHolder.ivImagePlayIcon.setVisibility(View.VISIBLE);
		} else {
			mHolder.ivImagePlayIcon.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvTitle;
		TextView tvFollow;
		NetworkImageView ivImage;
		ImageView ivImagePlayIcon;
	}

}

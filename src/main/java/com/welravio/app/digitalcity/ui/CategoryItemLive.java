/*
 * Shows one live-video category entry, with the item's title in a tag label and its icon in a
 * rounded network image. Each constructor inflates the row layout into this group, so that
 * updateView can find the child views by id. updateView then runs for each bound item and reuses
 * the views it cached on the first call.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

/**
 * 视频直播条目布局
 */
public class CategoryItemLive extends BaseViewGroup<CategoryItem> {

	/**
	 * Child views looked up on the first updateView and kept, so later binds skip findViewById.
	 */
	private Holder mHolder;

	public CategoryItemLive(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.category_item_live, this);
	}

	public CategoryItemLive(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.category_item_live, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
			// The same placeholder is shown while the icon loads and when loading fails.
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
			mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
		}
		
		// The title is set as given, with no empty check, so the tag label is never hidden.
		mHolder.tvTag.setText(mParams.getTitle());
		
		ImageUtils.loadImage(mHolder.ivImageShow, mParams.getIconUrl());
	}

	private class Holder {
		TextView tvTag;
		RoundNetworkImageView ivImageShow;
	}
}

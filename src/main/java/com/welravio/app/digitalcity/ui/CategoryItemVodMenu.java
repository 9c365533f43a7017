/*
 * Shows one video-on-demand menu entry as a circular icon with an optional title under the
 * category item layout. The constructors inflate the layout before anything else. updateView looks
 * the views up once, then on each bind shows or hides the title and loads the icon through
 * ImageUtils.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.CircleNetworkImageView;

/**
 * 视频点播条目
 * 
 */
public class CategoryItemVodMenu extends BaseViewGroup<CategoryItem> {

	/**
	 * Holds the title and icon views after the first updateView, so recycled rows reuse them.
	 */
	private Holder mHolder;

	public CategoryItemVodMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.category_item_vod_menu,
				this);
	}

	public CategoryItemVodMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.category_item_vod_menu,
				this);
	}

	@Override
	public void updateView() {
		super.updateView();
		((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.ivImage = (CircleNetworkImageView) findViewById(R.id.iv_pic);
			// The default icon serves as both the loading and the error image.
			mHolder.ivImage.setDefaultImageResId(R.drawable.icon_default);
			mHolder.ivImage.setErrorImageResId(R.drawable.icon_default);
		}

		String title = mParams.getTitle();
		// A null or empty title hides the view entirely, so an untitled entry shows only its icon
		// and keeps no stale text from an earlier item.
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		ImageUtils.loadImage(mHolder.ivImage, mParams.getIconUrl());
	}

	private class Holder {
		CircleNetworkImageView ivImage;
		TextView tvTitle;
	}
}

/*
 * Episode row for an EpisodeItem, showing the item's subtitle as its title and a rounded
 * thumbnail. Views are found on the first updateView and cached in mHolder, and later calls only
 * rebind.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

/**
 * 分集 列表 类
 */
public class ContentItemVodEpisode extends BaseViewGroup<EpisodeItem> {
	private Holder mHolder;

	public ContentItemVodEpisode(Context context) {
		super(context);
			LayoutInflater.from(context).inflate(
					R.layout.content_item_vod_episode_1, this);
	}

	public ContentItemVodEpisode(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_vod_episode_1, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		// The layout lookup runs once. The default and error images are set here because they do
		// not vary per episode.
		if (mHolder == null) {
				mHolder = new Holder();
				mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
				mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
				mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
				mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
				mHolder.tvEpisode = (TextView)findViewById(R.id.tv_episode);
		}

		// The text comes from getSubtitle, not a title getter. A null value hides the view with
		// GONE, while an empty string is still shown, as blank text.
		String title = mParams.getSubtitle();
		if (title != null) {
			mHolder.tvTitle.setText(title);
			mHolder.tvTitle.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		// The thumbnail is loaded by ImageUtils.loadImage from the URL array, with index 0.
		String[] thumbUrls = mParams.getThumbUrls();
		ImageUtils.loadImage(mHolder.ivImageShow, thumbUrls, 0);
	}

	/**
	 * Holds the views found on the first bind.
	 */
	private class Holder {
		RoundNetworkImageView ivImageShow;
		TextView tvTitle;
		TextView tvEpisode;
	};
}

/*
 * Binds a ContentItem into a card layout showing a title, one thumbnail and a relative publish
 * time. The constructors inflate the layout into this group. Each updateView call looks the child
 * views up once into a Holder, then refreshes every field from mParams, hiding the title or the
 * date when it is null or empty.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

import java.util.Date;

public class ContentItem_atlas_1 extends BaseViewGroup<ContentItem> {

	/**
	 * Filled by the first updateView call and reused afterwards, so later rebinds skip the
	 * findViewById lookups.
	 */
	protected Holder mHolder;

	public ContentItem_atlas_1(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_atlas_1,
				this);
	}

	public ContentItem_atlas_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_atlas_1,
				this);
	}

	@Override
	public void updateView() {
		super.updateView();
		com.android.volley.toolbox.ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.tvDate = (TextView) findViewById(R.id.tv_date);
			mHolder.ivPic = (RoundNetworkImageView) findViewById(R.id.iv_content_item_diagram_pic);
			// Default and error images are set only on this first pass and stay on the view for
			// every later rebind.
			mHolder.ivPic.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivPic.setErrorImageResId(R.drawable.content_image_test);
		}
		// 添加条目的标题
		String title = mParams.getTitle();
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		// 添加条目的图片
		String thumb = "";
		if(!TextUtils.isEmpty(mParams.getTitlethumbUrl())){
			thumb = mParams.getTitlethumbUrl();
		}else if (mParams.getThumbUrls() != null
				&& mParams.getThumbUrls().length > 0
				&& !TextUtils.isEmpty(mParams.getThumbUrls()[0])) {
			thumb = mParams.getThumbUrls()[0];
		}
		mHolder.ivPic.setImageUrl(thumb, imageLoader);
		// 添加条目的时间
		String time = mParams.getDate();
		if (time != null && !"".equals(time)) {
			mHolder.tvDate.setVisibility(View.VISIBLE);
			// A date that DateUtils can parse is shown relative to now; if parsing returns null,
			// the raw date string is shown as it came.
			Date pubDate = DateUtils.parseDateTime(time);
			if (pubDate != null) {
				String timeAgo = DateUtils.formatRelativeTime(pubDate.getTime());
				mHolder.tvDate.setText(timeAgo);
			} else {
				mHolder.tvDate.setText(time);
			}
		} else {
			mHolder.tvDate.setVisibility(View.GONE);
		}
	}

	class Holder {
		TextView tvTitle;
		TextView tvDate;
		RoundNetworkImageView ivPic;
	}
}

/*
 * Binds a ContentItem into a news list row with a title, publish day, click count, thumbnail and
 * play badge. The constructors inflate the row layout. Each updateView call caches the child views
 * in a Holder on first use, then sets every field from mParams, so a reused row shows only the
 * current item's data.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentItem_news_1 extends BaseViewGroup<ContentItem> {

	private Holder mHolder;

	public ContentItem_news_1(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_news_1, this);
	}

	public ContentItem_news_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_news_1, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_list_title_tv);
			mHolder.tvClick = (TextView) findViewById(R.id.content_imageandtext_list_click);
			mHolder.tvDate = (TextView) findViewById(R.id.content_imageandtext_list_date);
			mHolder.imageView = findViewById(R.id.content_imageandtext_list_image);
			mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.content_imageandtext_list_image_iv);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
			mHolder.ivImagePlayIcon = (ImageView) findViewById(R.id.contrent_iamgeandtext_list_icon_play);
		}
		// 添加条目的标题
		String title = mParams.getTitle();
		// An empty title falls back to the description. Only when that is null too is the title
		// hidden, and INVISIBLE keeps its space in the layout, unlike the GONE used for the date.
		if (TextUtils.isEmpty(title)) {
			title = mParams.getDescription();
		}
		if (title != null) {
			// Text size comes from the item's own title size, scaled by ImageUtils.
			mHolder.tvTitle.setTextSize(ImageUtils
					.scaleTextSize(mParams.getTitleSize()));
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.INVISIBLE);
		}

		// 添加条目的时间
		String time = mParams.getDate();
		if (time != null && !"".equals(time)) {
			mHolder.tvDate.setVisibility(View.VISIBLE);
			Date pubDate = DateUtils.parseDateTime(time);
			// Only the day is shown, formatted as year-month-day digits. If DateUtils returns
			// null, the date view is hidden rather than showing the raw string.
			if (pubDate != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINESE);
				mHolder.tvDate.setText(sdf.format(pubDate));
			} else {
				mHolder.tvDate.setVisibility(View.GONE);
			}
		} else {
			mHolder.tvDate.setVisibility(View.GONE);
		}
		// The count is always shown, even when zero, as the click_num string, a space and the
		// number.
		final int commentCount = mParams.getClickCount();
		mHolder.tvClick.setVisibility(View.VISIBLE);
		mHolder.tvClick.setText(MyApplication.getInstance().getResources().getString(R.string.click_num)+" "+commentCount);
		// 添加条目的图片
		ImageUtils.loadImage(mHolder.ivImageShow, mParams.getThumbUrls(),0);
		// The play badge appears only for the exact value "video". A null, empty or other type
		// hides it, so a reused row never keeps a stale badge.
		String contentType = mParams.getContentType();
		if (TextUtils.isEmpty(contentType)) {
			mHolder.ivImagePlayIcon.setVisibility(View.GONE);
		} else {
			if (contentType.equals("video")) {
				mHolder.ivImagePlayIcon.setVisibility(View.VISIBLE);
			} else {
				mHolder.ivImagePlayIcon.setVisibility(View.GONE);
			}
		}
	}

	private class Holder {
		View imageView;
		RoundNetworkImageView ivImageShow;
		ImageView ivImagePlayIcon;
		TextView tvTitle;
		TextView tvClick;
		TextView tvDate;
	}
}

/*
 * Shows a saved content item as a rounded thumbnail next to its title, a content-type tag and a
 * date. The views are looked up once and cached. On each bind, the title, tag and date are each
 * shown or hidden by their own rule, and the thumbnail is loaded through ImageUtils from the
 * item's list of thumbnail URLs.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
* 展示左边是圆形图片，右边是标题、日期和类型的布局
* 
*/
public class ContentItemFavorite extends BaseViewGroup<ContentItem> {

	/**
	 * Child views cached on the first bind for reuse by recycled rows.
	 */
	private Holder mHolder;

	public ContentItemFavorite(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_favorite, this);
	}

	public ContentItemFavorite(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_favorite, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
			// The same test image stands in while loading and on error.
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
			mHolder.tvClick = (TextView) findViewById(R.id.tv_click);
			mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
			// Kept as a plain View, since only its presence in the layout matters here.
			mHolder.ivPlay = findViewById(R.id.iv_play);
		}

		// 标题添加
		String title = mParams.getTitle();
		// Only null hides the title, so an empty string still leaves the view visible with no
		// text.
		if (title != null) {
			mHolder.tvTitle.setText(title);
			mHolder.tvTitle.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		// 列表图的内容类型
		String type=mParams.getContentType();
		// ImageUtils turns the raw type code into the label text, and a null type hides the tag.
		if(type !=null){
			mHolder.tvTag.setText(ImageUtils.getContentTypeName(type));
			mHolder.tvTag.setVisibility(View.VISIBLE);
		}else {
			mHolder.tvTag.setVisibility(View.GONE);
		}

		// 通过时间戳获得时间
		String date = mParams.getDate();
		// The date is shown only when the raw string is not empty and DateUtils can parse it.
		if (date != null && !"".equals(date)) {
			mHolder.tvClick.setVisibility(View.VISIBLE);
			Date date_s = DateUtils.parseDateTime(date);
			// Parsing failure hides the view again after it was made visible above.
			if (date_s != null) {
				// The date is cut down to year-month-day, using a four-digit year and two-digit
				// month and day, so the time of day is dropped.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.CHINESE);
				mHolder.tvClick.setText(sdf.format(date_s));
			} else {
				mHolder.tvClick.setVisibility(View.GONE);
			}
		} else { // 否则的话隐藏控件
			mHolder.tvClick.setVisibility(View.GONE);
		}

		// 列表图添加
		ImageUtils.loadImage(mHolder.ivImageShow,
				mParams.getThumbUrls(), 0);
	}

	private class Holder {
		TextView tvTitle;
		TextView tvTag;
		TextView tvClick;
		RoundNetworkImageView ivImageShow;
		View ivPlay;
	}
}

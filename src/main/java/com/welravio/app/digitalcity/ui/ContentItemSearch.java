/*
 * Fills one search-result row from a ContentItem, showing a title, a type tag, a date as
 * year-month-day and a thumbnail. On the first updateView the child views are found and kept in
 * mHolder, so later calls on the same row only rebind data from mParams. Each text field is shown
 * or hidden depending on whether its value is present.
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

public class ContentItemSearch extends BaseViewGroup<ContentItem> {
	/**
	 * Cached child views. This stays null until the first updateView, which relies on the layout
	 * inflated by either constructor.
	 */
	private Holder mHolder;
	
	public ContentItemSearch(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_search, this);
	}

	public ContentItemSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_search, this);		
	}
	
	@Override
	public void updateView() {
		
		super.updateView();
		
		// The lookup runs only on the first bind. The default and error images are the same for
		// every item, so they are set once here.
		if (mHolder == null) {
			mHolder = new Holder(); 			
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
		    mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);		
			mHolder.tvClick = (TextView) findViewById(R.id.tv_click);
			mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
			mHolder.ivPlay = (View)findViewById(R.id.iv_play);
		}	
		
		
		String title = mParams.getTitle();		
		if (title != null) {
			mHolder.tvTitle.setText(title);
			mHolder.tvTitle.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		// A non-null show type is turned into a display name by ImageUtils.getContentTypeName. A
		// null type hides the tag with INVISIBLE, which keeps its space, while a missing title
		// uses GONE.
		String label = mParams.getShowType();
		if (label != null) {
			mHolder.tvTag.setVisibility(View.VISIBLE);
			
			label = ImageUtils.getContentTypeName(label);
			mHolder.tvTag.setText(label);
		} else {
			mHolder.tvTag.setVisibility(View.INVISIBLE);
		}
		
				
		
		String dateString = mParams.getDate();
		// The date goes into tvClick. A null or empty string hides it, and so does a string that
		// DateUtils.parseDateTime cannot turn into a Date. A parsed date is printed with the fixed
		// pattern yyyy-MM-dd.
		if (dateString != null && !"".equals(dateString)) {
			mHolder.tvClick.setVisibility(View.VISIBLE);
			
			
			Date date = DateUtils.parseDateTime(dateString);
			if (date != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
				mHolder.tvClick.setText(sdf.format(date));
			} else {
				mHolder.tvClick.setVisibility(View.GONE);
			}
		} else {
			mHolder.tvClick.setVisibility(View.GONE);
		}
		
		
		
		// The thumbnail URL array and index 0 are passed to ImageUtils.loadImage, which fills the
		// rounded image view.
		String[] thumbUrls = mParams.getThumbUrls();
		ImageUtils.loadImage(mHolder.ivImageShow, thumbUrls, 0);
		
	}
	
	/**
	 * Plain holder for the views found on the first bind. updateView reads every field of it.
	 */
	private class Holder {
		TextView tvTitle;
		RoundNetworkImageView ivImageShow;
		View ivPlay;
		TextView tvTag;
		TextView tvClick;
	
	};
}

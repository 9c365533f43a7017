/*
 * Text-only list row for a ContentItem, showing a title, a date as year-month-day, and the click
 * count followed by a localized label. Views are found on the first updateView and cached in
 * mHolder. Each later call rebinds all three fields from mParams.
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
import com.welravio.app.digitalcity.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentItemTextView extends BaseViewGroup<ContentItem> {

	/**
	 * This is null until the first updateView fills it from the inflated content_item_text_list
	 * layout.
	 */
	private Holder mHolder;

	public ContentItemTextView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_text_list,
				this);
	}

	public ContentItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_text_list,
				this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_text_list_item_title);
			mHolder.tvDate = (TextView) findViewById(R.id.content_text_list_item_date);
			mHolder.tvClick = (TextView) findViewById(R.id.content_text_list_item_click);
		}

		String title = mParams.getTitle();
		String dateString = mParams.getDate();
		// The click count is always shown, even when the title or date is hidden. For example, a
		// count of 25 gives "25 " followed by the R.string.browser text.
		String clicks = String.valueOf(mParams.getClickCount())+" "+getContext().getString(R.string.browser);
		mHolder.tvClick.setText(clicks);
		
		// A null or empty title hides the view with GONE. Any other title is made visible and set.
		if (title != null && !"".equals(title)) 
		{
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} 
		else 
		{
			mHolder.tvTitle.setVisibility(View.GONE);
		}	
		
		// A null or empty date hides tvDate, and so does one that DateUtils.parseDateTime returns
		// null for. A parsed date is printed as yyyy-MM-dd with a fixed locale, so the output does
		// not follow the device locale.
		if (dateString != null && !"".equals(dateString)) 
		{
			mHolder.tvDate.setVisibility(View.VISIBLE);
			Date date = DateUtils.parseDateTime(dateString);
			if (date != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
				mHolder.tvDate.setText(sdf.format(date));
			} else {
				mHolder.tvDate.setVisibility(View.GONE);
			}
		} 
		else 
		{
			mHolder.tvDate.setVisibility(View.GONE);
		}	
	}

	/**
	 * Plain holder for the three text views.
	 */
	private class Holder {
		TextView tvTitle;
		TextView tvDate;
		TextView tvClick;
	};
}

/*
 * Shows a bus line search result as a single label with the line name from the BusLineItem. The
 * label is found once and cached, and it is hidden when the name is null or empty.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;

public class ContentItemBusLines extends BaseViewGroup<BusLineItem> {

	/**
	 * Cached label view, created lazily in updateView.
	 */
	private Holder mHolder;

	public ContentItemBusLines(Context context) {
		super(context);

		// The constructors must inflate the layout before updateView looks up the line name view.
		LayoutInflater.from(context).inflate(R.layout.content_item_bus_lines,
				this);
	}

	public ContentItemBusLines(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.content_item_bus_lines,
				this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvLineName = (TextView) findViewById(R.id.tv_content_item_bus_line_name);
		}

		String lineName = mParams.getBusLineName();

		// TextUtils.isEmpty treats null and "" the same way, so either value hides the label.
		if (!TextUtils.isEmpty(lineName)) {
			mHolder.tvLineName.setVisibility(View.VISIBLE);
			mHolder.tvLineName.setText(lineName);
		} else {
			mHolder.tvLineName.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvLineName;
	}
}

/*
 * Shows a map POI result, here a bus stop, as one station-name label taken from the PoiItem title.
 * The label is cached on the first bind and hidden whenever the title is null or empty.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;

public class ContentItemBus extends BaseViewGroup<PoiItem> {

	/**
	 * Holds the station label after the first updateView.
	 */
	private Holder mHolder;

	public ContentItemBus(Context context) {
		super(context);

		// The layout is inflated into this view before updateView runs, since updateView looks up
		// R.id.tv_content_item_bus_station.
		LayoutInflater.from(context).inflate(R.layout.content_item_bus, this);
	}

	public ContentItemBus(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.content_item_bus, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvStation = (TextView) findViewById(R.id.tv_content_item_bus_station);
		}

		String title = mParams.getTitle();
		// An empty title hides the label instead of showing a blank row, and this also clears any
		// text a recycled view left behind.
		if (!TextUtils.isEmpty(title)) {
			mHolder.tvStation.setVisibility(View.VISIBLE);
			mHolder.tvStation.setText(title);
		} else {
			mHolder.tvStation.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvStation;
	}
}

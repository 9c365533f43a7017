/*
 * Shows one bus station result as a single label with the station name from the BusStationItem.
 * The label is looked up on the first bind and reused. It is hidden when the name is null or
 * empty, so recycled rows do not keep old names.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;

public class ContentItemBusStation extends BaseViewGroup<BusStationItem> {

	/**
	 * Cache for the station label, filled by the first updateView call.
	 */
	private Holder mHolder;

	public ContentItemBusStation(Context context) {
		super(context);

		// The layout must be in place before updateView, because updateView finds the label by id
		// inside it.
		LayoutInflater.from(context).inflate(R.layout.content_item_bus_station,
				this);
	}

	public ContentItemBusStation(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.content_item_bus_station,
				this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvStationName = (TextView) findViewById(R.id.tv_content_item_bus_station);
		}

		String stationName = mParams.getBusStationName();

		// Null or empty names hide the label, and any other name is shown as given.
		if (!TextUtils.isEmpty(stationName)) {
			mHolder.tvStationName.setVisibility(View.VISIBLE);
			mHolder.tvStationName.setText(stationName);
		} else {
			mHolder.tvStationName.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvStationName;
	}
}

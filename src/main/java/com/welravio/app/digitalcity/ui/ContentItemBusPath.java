/*
 * Shows one transit route option as a title line and a description line. BusPathUtils builds both
 * strings from the BusPath. Each line is cached on the first bind and shown only when its derived
 * text is not empty, so a route with no description shows just its title.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.util.BusPathUtils;

/**
 * 公交路线item，显示在列表里的条目是什么的，这里准备了
 */
public class ContentItemBusPath extends BaseViewGroup<BusPath> {

	/**
	 * Holds the title and description views once they have been found.
	 */
	private Holder mHolder;

	public ContentItemBusPath(Context context) {
		super(context);

		LayoutInflater.from(context)
				.inflate(R.layout.content_item_bus_path, this);
	}

	public ContentItemBusPath(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context)
				.inflate(R.layout.content_item_bus_path, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvPathName = (TextView) findViewById(R.id.tv_content_item_bus_path_title);
			mHolder.tvDescName = (TextView) findViewById(R.id.tv_content_item_bus_path_desc);
		}

		// The title is built from the BusPath itself, not read from a single field.
		String pathName = BusPathUtils.getPathTitle(mParams);
		if (!TextUtils.isEmpty(pathName)) {
			mHolder.tvPathName.setVisibility(View.VISIBLE);
			mHolder.tvPathName.setText(pathName);
		} else {
			mHolder.tvPathName.setVisibility(View.GONE);
		}

		// The description is also built by BusPathUtils. It is shown or hidden on its own, apart
		// from the title.
		String descName = BusPathUtils.getPathDescription(mParams);
		if (!TextUtils.isEmpty(descName)) {
			mHolder.tvDescName.setVisibility(View.VISIBLE);
			mHolder.tvDescName.setText(descName);
		} else {
			mHolder.tvDescName.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvPathName, tvDescName;
	}
}

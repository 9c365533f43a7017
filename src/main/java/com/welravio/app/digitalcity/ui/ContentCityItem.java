/*
 * Shows one city entry as a single name label, using the item's district field. The view is looked
 * up on the first bind and reused for later ones.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.weather.CityItem;

public class ContentCityItem extends BaseViewGroup<CityItem> {

	private Holder mHolder;

	public ContentCityItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_city_item, this);
	}

	public ContentCityItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_city_item, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		// The name view is found once, because the layout inflated in the constructor never
		// changes.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.cityName = (TextView) findViewById(R.id.content_city_item_name);
		}

		String cityname = mParams.getDistrict();
		// TextUtils.isEmpty covers both null and "". When the district is empty, the label is left
		// exactly as it was.
		if (!TextUtils.isEmpty(cityname)) {
			mHolder.cityName.setText(cityname);
		}
	}

	private class Holder {
		TextView cityName;
	}
}

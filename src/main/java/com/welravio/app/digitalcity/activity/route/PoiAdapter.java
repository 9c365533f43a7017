/*
 * Shows POI search results in a list, one row per item with its title and an address line built
 * from its snippet. The adapter keeps the list it was given, so the row count and the row texts
 * follow that list.
 */
package com.welravio.app.digitalcity.activity.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.welravio.app.digitalcity.R;

import java.util.List;

/**
 * POI信息显示界面的listAdapter
 */
public class PoiAdapter extends BaseAdapter {
	private List<PoiItem> poiItems = null;
	private LayoutInflater inflater;

	public PoiAdapter(Context context, List<PoiItem> poiItems) {
		this.poiItems = poiItems;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is passed in; a reused view just gets
			// both text fields overwritten below.
			convertView = inflater.inflate(R.layout.poi_result_list, null);
		}

		TextView poiName = (TextView) convertView.findViewById(R.id.poiName);
		TextView poiAddress = (TextView) convertView
				.findViewById(R.id.poiAddress);
		poiName.setText(poiItems.get(position).getTitle());
		// A null snippet is replaced by a fixed fallback text, so the address line always has text
		// after its prefix.
		poiAddress.setText("地址:"
				+ (poiItems.get(position).getSnippet() != null ? poiItems
						.get(position).getSnippet() : "中国"));
		return convertView;
	}
}

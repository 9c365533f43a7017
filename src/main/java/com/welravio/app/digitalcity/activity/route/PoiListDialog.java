/*
 * Shows a list of POI search results in a dialog and reports the tapped one through
 * OnPoiSelectedListener. The constructor that takes the list builds the adapter up front, and
 * onCreate binds it to the list view. A tap dismisses the dialog, then calls the listener with the
 * dialog and the item at that position.
 */
package com.welravio.app.digitalcity.activity.route;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.welravio.app.digitalcity.R;

import java.util.List;

/**
 * POI列表选择对话框
 * 
 */
public class PoiListDialog extends Dialog implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * 显示POI列表的Adapter
	 */
	private PoiAdapter adapter;
	/**
	 * 结果列表集合
	 */
	private List<PoiItem> poiItems;

	/**
	 * 监听器
	 */
	protected OnPoiSelectedListener listener;

	public PoiListDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Keeps the list as given and wraps it in the adapter, so the rows shown and the items handed
	 * to the listener come from the same list.
	 */
	public PoiListDialog(Context context, List<PoiItem> pois) {
		this(context, android.R.style.Theme_Dialog);
		poiItems = pois;
		adapter = new PoiAdapter(context, poiItems);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routesearch_list_poi);
		ListView listView = (ListView) findViewById(R.id.ListView_nav_search_list_poi);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				PoiListDialog.this.dismiss();
				// The listener is called here without a check, so setOnPoiSelectedListener has to
				// be called before any row is tapped.
				listener.onPoiSelected(PoiListDialog.this,
						poiItems.get(position));
			}
		});
	}

	/**
	 * 选择POI后回调接口
	 * 
	 */
	public interface OnPoiSelectedListener {
		public void onPoiSelected(PoiListDialog dialog,
				PoiItem poiItem);
	}

	public void setOnPoiSelectedListener(OnPoiSelectedListener listener) {
		this.listener = listener;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}

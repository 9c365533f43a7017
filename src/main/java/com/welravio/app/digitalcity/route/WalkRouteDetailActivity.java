/*
 * Shows the detail of one walking route: onCreate reads the WalkPath from the walk_path Intent
 * extra, shows its duration and distance as a summary, and lists its steps through a
 * WalkStepAdapter. readIntent must run before the summary is built, because walkPath stays null
 * without an Intent or that extra.
 */
package com.welravio.app.digitalcity.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.WalkPath;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.util.BusPathUtils;

public class WalkRouteDetailActivity extends BaseActivity {

	private WalkPath walkPath;
	private TextView summaryText;// 页面上方的路线概要。
	private ListView segmentList;// 路段详细描述列表控件。
	private WalkStepAdapter segmentAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail);
		readIntent();
		summaryText = (TextView) findViewById(R.id.firstline);
		// Duration and distance are cast to int before formatting, dropping any fraction.
		String des = BusPathUtils.formatDuration((int) walkPath.getDuration()) + "("
				+ BusPathUtils.formatDistance((int) walkPath.getDistance())
				+ ")";
		summaryText.setText(des);
		segmentList = (ListView) findViewById(R.id.bus_segment_list);
		segmentAdapter = new WalkStepAdapter(getApplicationContext(),
				walkPath.getSteps());
		segmentList.setAdapter(segmentAdapter);
	}

	private void readIntent() {
		Intent intent = getIntent();
		// getParcelableExtra returns null when the extra is missing.
		if (intent != null) {
			// 路线以Parcelable形式传入
			walkPath = (WalkPath) intent.getParcelableExtra("walk_path");
		}
	}

	/**
	 * Finishing the Activity returns to the screen that opened it.
	 */
	public void onBackClick(View view) {
		finish();
	}

}

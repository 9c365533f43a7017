/*
 * Shows one drive path handed over in the intent. The first line gives its duration and distance,
 * the second the estimated taxi fare, and the list holds each step's instruction in order. Both
 * extras, drive_path and drive_result, are used without a null check, so a caller must supply
 * them.
 */
package com.welravio.app.digitalcity.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.util.BusPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the summary, the taxi fare and the step list of a drive path passed in from RouteNewActivity.
 */
public class DriveRouteDetailActivity extends BaseActivity {

	private DrivePath drivePath;
	private DriveRouteResult driveResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail);
		Intent intent = getIntent();
		drivePath = intent.getParcelableExtra("drive_path");
		driveResult = intent.getParcelableExtra("drive_result");
		((TextView) findViewById(R.id.firstline)).setText(BusPathUtils.formatDuration((int) drivePath.getDuration())
				+ "(" + BusPathUtils.formatDistance((int) drivePath.getDistance()) + ")");
		TextView secondLine = (TextView) findViewById(R.id.secondline);
		// The fare is cast to int, dropping the fraction: a cost of 23.8 is shown as 23.
		secondLine.setText("打车约" + (int) driveResult.getTaxiCost() + "元");
		secondLine.setVisibility(View.VISIBLE);
		List<String> steps = new ArrayList<String>();
		// Only the instruction text of each step is kept, in path order.
		for (DriveStep step : drivePath.getSteps()) {
			steps.add(step.getInstruction());
		}
		((ListView) findViewById(R.id.bus_segment_list)).setAdapter(new ArrayAdapter<String>(this,
				R.layout.content_item_route_history, steps));
	}
}

/*
 * Shows the about screen and fills its version label, id_about_author, with a version prefix, a V
 * and the app's version name as read through AppUtils.
 */
package com.welravio.app.digitalcity.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.base.BaseConfigActivity;

public class AboutActivity extends BaseConfigActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		TextView version = (TextView) findViewById(R.id.id_about_author);
		version.setText("版本："+"V"+ AppUtils.getVersionName(this));
	}
	
}

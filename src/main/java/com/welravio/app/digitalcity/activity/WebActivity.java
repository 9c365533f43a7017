/*
 * Opens a policy page: the type extra picks the title and is passed on as text to the fragment
 * that fetches the link. A missing type defaults to 1.
 */
package com.welravio.app.digitalcity.activity;

import android.os.Bundle;
import android.view.View;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.fragment.RequestLinkWebFragment;

/**
 * A policy page of the settings: extra "type" 1 is the privacy policy (策略), 2 the terms of
 * service (服务). The type is the branch whose link RequestLinkWebFragment asks the server for.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_fragment_activity);
		int type = getIntent().getIntExtra("type", 1);
		// Any type other than 1 gets the service title.
		titleText.setText(type == 1 ? R.string.details_web_policy : R.string.details_web_service);
		titleText.setVisibility(View.VISIBLE);
		// On recreation the restored fragment is kept, so it is not added twice.
		if (savedInstanceState == null) {
			RequestLinkWebFragment fragment = new RequestLinkWebFragment();
			Bundle args = new Bundle();
			// Sent as text, so type 2 becomes "2".
			args.putString("INTENT_KEY_PARAM", String.valueOf(type));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fl_details_content, fragment).commit();
		}
	}
}

/*
 * Hosts a ListContentFragment for one video category. onCreate reads the category target and menu
 * id written by start. On a first launch only, it adds the fragment with both values in its
 * arguments under the same keys.
 */
package com.welravio.app.digitalcity.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.fragment.ListContentFragment;

/**
 * 点播-内容列表
 *
 */
public class VodContentActivity extends BaseActivity {
	private CategoryTargetView categoryTarget;
	private String menuId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_content);

		if (getIntent() != null) {
			categoryTarget = (CategoryTargetView) getIntent()
					.getSerializableExtra("INTENT_KEY_PARAM");
			menuId = getIntent().getStringExtra(
					"INTENT_KEY_MENU_ID");
			if (savedInstanceState == null) {
				showContentFragment();
			}
		}
	}

	private void showContentFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ListContentFragment fragment = new ListContentFragment();
		Bundle bundle = new Bundle();
		// The menu id is copied into the target as well as passed on its own, so the fragment can
		// read it from either place.
		categoryTarget.setMenuId(menuId);
		bundle.putSerializable("INTENT_KEY_PARAM", categoryTarget);
		bundle.putString("INTENT_KEY_MENU_ID", menuId);
		fragment.setArguments(bundle);
		// Uses add rather than replace; onCreate calls this only without saved state, so a
		// recreated activity keeps the restored fragment.
		ft.add(R.id.fl_vod_content, fragment);
		ft.commit();
	}

	/**
	 * The keys written here are the ones onCreate reads back and then passes to the fragment.
	 */
	public static void start(Context context, CategoryTargetView targetView, String menuId) {
		Intent intent = new Intent(context, VodContentActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", targetView);
		intent.putExtra("INTENT_KEY_MENU_ID", menuId);
		context.startActivity(intent);
	}
}

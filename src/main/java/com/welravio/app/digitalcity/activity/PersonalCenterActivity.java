/*
 * Hosts the personal centre fragment for one member. onCreate builds the fragment's arguments from
 * the person id and reuses any fragment the manager already holds after recreation. The kept
 * reference is what back presses and the profile-edit result are forwarded to.
 */
package com.welravio.app.digitalcity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.fragment.PersonalCenterFragment;

/**
 * 个人中心: hosts PersonalCenterFragment for the member whose id DialogUtils.openPersonalCenter sends
 * (INTENT_KEY_PERSON_ID); the member's posts are the "moments" posts.
 */
public class PersonalCenterActivity extends BaseActivity {

	private PersonalCenterFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		String personId = getIntent().getStringExtra("INTENT_KEY_PERSON_ID");
		CategoryTargetView target = new CategoryTargetView();
		// The target carries the person id and "moments" as its menu; both are also passed as
		// plain strings in the bundle.
		target.setId(personId);
		target.setMenuId("moments");
		Bundle args = new Bundle();
		args.putSerializable("INTENT_KEY_PARAM", target);
		args.putString("INTENT_KEY_MENU_ID", "moments");
		args.putString("INTENT_KEY_PERSON_ID", personId);
		// After recreation the manager already holds the fragment with its saved arguments, so the
		// bundle built above goes unused.
		fragment = (PersonalCenterFragment) getSupportFragmentManager().findFragmentById(R.id.fl_personal_center);
		if (fragment == null) {
			fragment = new PersonalCenterFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fl_personal_center, fragment).commit();
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		backImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("个人中心");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment gets the back key first; only when it does not handle it does the default
		// back run.
		if (keyCode == KeyEvent.KEYCODE_BACK && fragment.handleBackPressed()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4: the own profile was edited; reload to show the new name and avatar.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			fragment.loadData(true);
		}
	}
}

/*
 * Shows the settings screen by placing a new SettingFragment in the layout's container and showing
 * a back button and the fixed title "设置" in the base action bar.
 */
package com.welravio.app.digitalcity.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.fragment.SettingFragment;

public class SettingActivity extends BaseConfigActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        SettingFragment fragment = new SettingFragment();
        // replace swaps out whatever is in the container, leaving only this fragment.
        transaction.replace(R.id.fl_activity_setting, fragment);
        transaction.commit();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // backImage and titleText come from the base class; the base initActionBar runs first.
        backImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("设置");
    }
}

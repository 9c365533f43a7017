/*
 * Opens the follow list for one item: it reads the id, menu and source-flag extras into a
 * CategoryTargetView and adds either FollowListContentFragment or, when a mode extra is present,
 * FollowListContentFragment1.
 */
package com.welravio.app.digitalcity.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.fragment.FollowListContentFragment;
import com.welravio.app.digitalcity.fragment.FollowListContentFragment1;

/**
 * 评论列表: the follows of one item (extras INTENT_KEY_PARAM = item id, INTENT_KEY_MENU_ID, optional
 * INTENT_KEY_FROM_FLAG). With "intent_key_param_mode" it shows the answers of a question instead.
 */
public class SummaryFollowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_fragment_activity);
        titleText.setText(R.string.details_comments);
        titleText.setVisibility(View.VISIBLE);
        // On recreation the manager restores the fragment with its arguments; adding another one
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        String id = getIntent().getStringExtra("INTENT_KEY_PARAM");
        String menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
        // Any non-null mode, even "", picks FollowListContentFragment1.
        String mode = getIntent().getStringExtra("intent_key_param_mode");
        CategoryTargetView target = new CategoryTargetView();
        target.setId(id);
        target.setMenuId(menuId);
        target.setFromFlag(getIntent().getStringExtra("INTENT_KEY_FROM_FLAG"));
        Bundle args = new Bundle();
        args.putSerializable("INTENT_KEY_PARAM", target);
        args.putString("INTENT_KEY_MENU_ID", menuId);
        // The id goes both inside the target and as a plain string; the mode is forwarded as
        // given, null included.
        args.putString("intent_key_param_id", id);
        args.putString("intent_key_param_mode", mode);
        Fragment fragment = mode == null ? new FollowListContentFragment() : new FollowListContentFragment1();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_details_content, fragment).commit();
    }
}

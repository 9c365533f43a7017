/*
 * Builds a tabbed screen for one menu entry passed in the intent, after making sure the user is
 * logged in. handleMenu checks the entry's type and flavor: a "category" flavor loads a category
 * through MenuCache and makes one fragment per usable item, and a "content" flavor makes a single
 * fragment straight from the menu's params. setupPager puts the fragments into the ViewPager and
 * shows the tab strip only when there is more than one page. The Volley queue made in onCreate
 * serves the category load and is cancelled and stopped in onDestroy. The back key goes first to
 * any PostListContentFragment that can handle it.
 */
package com.welravio.app.digitalcity.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.flyco.tablayout.SlidingTabLayout;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.adapter.MyFragmentPagerAdatper;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.cache.MenuCache;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.fragment.FollowListContentFragment;
import com.welravio.app.digitalcity.fragment.GridContentFragment;
import com.welravio.app.digitalcity.fragment.ListContentFragment;
import com.welravio.app.digitalcity.fragment.LotteryContentFragment;
import com.welravio.app.digitalcity.fragment.MyFavoritListContentFragment;
import com.welravio.app.digitalcity.fragment.MyFollowListContentFragment;
import com.welravio.app.digitalcity.fragment.MyPostListContentFragment;
import com.welravio.app.digitalcity.fragment.PostListContentFragment;
import com.welravio.app.digitalcity.fragment.UserListContentFragment;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class SlideContentActivity extends BaseConfigActivity {

    /**
     * Menu id from the intent; every fragment gets it as its group id.
     */
    private String menuId;
    private MenuTargetView menuTarget;
    private MyFragmentPagerAdatper pagerAdapter;
    private View containerView;
    private LoadingView loadingView;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stored login, the login screen opens with request code 2 and the menu loads
        // only when it returns RESULT_OK (onActivityResult closes this screen otherwise).
        boolean login = PreferenceUtils.getInstance(this).getBoolean("preference_key_is_login");
        // When not logged in, this screen still sets up its views but waits for onActivityResult
        // before loading the menu.
        if (!login) {
            startActivityForResult(new Intent(this, LoginActivity.class), 2);
        }
        // The menu target and the restored state share one key, so a recreated screen keeps the
        // same entry.
        menuTarget = (MenuTargetView) getIntent().getSerializableExtra("INTENT_KEY_MENU_TARGETVIEW");
        menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");

        setContentView(R.layout.list_content_activity);
        initViews();
        requestQueue = Volley.newRequestQueue(this);
        loadingView = (LoadingView) findViewById(R.id.id_main_laoding_view);
        // A saved state replaces the target read from the intent.
        if (savedInstanceState != null) {
            menuTarget = (MenuTargetView) savedInstanceState.getSerializable("INTENT_KEY_MENU_TARGETVIEW");
        }
        // Logged-in users load the menu at once; the queue and loading view are set up by this
        // point.
        if (login) {
            handleMenu(menuTarget);
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        backImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        // Reads the title from menuTarget, so menuTarget must be set when this runs.
        titleText.setText(menuTarget.getTitle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("INTENT_KEY_MENU_TARGETVIEW", menuTarget);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The predicate accepts every request, so all pending requests are cancelled before the
        // queue stops.
        requestQueue.cancelAll(r -> true);
        requestQueue.stop();
        requestQueue = null;
    }

    /**
     * The pager container stays hidden until setupPager or updateState(1) shows it.
     */
    private void initViews() {
        containerView = findViewById(R.id.id_main_container_viewpage_view);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        containerView.setVisibility(View.GONE);
    }

    public void handleMenu(MenuTargetView menu) {
        // 根据不同的flavor进行分类初始化
        if (menu == null) {
            // 数据为空处理
            loadingView.setStatus(0);
        } else {
            // Only a "native" type is handled, and only the "category" and "content" flavors; any
            // other value leaves the screen as it is.
            String flavor = null;
            String type = menu.getType();
            if (type != null) {
                if (type.equals("native")) {
                    flavor = menu.getFlavor();
                    loadingView.setStatus(0);
                    LogUtils.logDebug("Rigiht menu flavor =" + flavor);
                    if (flavor.equals("category")) {
                        loadCategory(menu);
                    } else if (flavor.equals("content")) {
                        loadContentMenu(menu);
                    }
                }
            }
        }
    }

    private void loadCategory(MenuTargetView menu) {
        // The cache loads the category through this activity's queue and reports back to the
        // callback below.
        MenuCache.getInstance().load(requestQueue, new ResponseCallback<Category>() {

            @Override
            public void onStart() {
                loadingView.setStatus(1);
            }

            @Override
            public void onResult(RequestResult result, Category data) {
                // The callback can arrive after the activity is destroyed, and then it must not
                // touch views.
                if (!isDestroyed()) {
                    if (result.isSuccess()) {
                        loadingView.setStatus(0);
                        showCategory(data);
                    } else {
                        loadingView.setStatus(3);
                    }
                }
            }
        }, menu);

    }

    private void showCategory(Category data) {
        // Only content of type "slide" is shown; other content types leave the loading view at
        // status 0, which was set just before showCategory.
        if (data.getContent() == null) {
            // 暂无数据
            loadingView.setStatus(2);
        } else if (data.getContent().getType().equals("slide")) {
            // Null items count as an empty result.
            if (data.getContent().getItems() == null) {
                updateState(3);
            } else {
                showCategoryItems(data.getContent().getItems());
            }
        }
    }

    private void showCategoryItems(CategoryItem[] items) {
        // A null or empty array returns without changing the state.
        if (items == null || items.length == 0) {
            return;
        }
        String groupId = menuId;

        List<String> titles = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();

        // Null items are skipped. An item whose flavor is null or unknown adds neither a title nor
        // a fragment.
        for (CategoryItem item : items) {

            if (item == null) {
                continue;
            }

            // The flavor is read from each item's params and picks the fragment class in
            // createFragment.
            String flavor = item.getParams().getFlavor();
            if (flavor == null) {
                continue;
            }
            // 创建fragments并分发数据
            final Fragment subfrag = createFragment(item.getParams(), flavor, groupId, false);

            // An unrecognised flavor returns null from createFragment, and the item's title is
            // dropped too, so titles and fragments stay the same length.
            if (subfrag != null) {
                fragments.add(subfrag);
                titles.add(item.getTitle());
            }
        }

        // When no item yields a fragment, the pager stays hidden and the empty state shows.
        if (fragments.size() == 0) {
            updateState(3);
        } else {
            setupPager(fragments, titles);
        }
    }

    /**
     * Builds a single page from the menu itself, with the menu title as the only tab title.
     */
    private void loadContentMenu(MenuTargetView menu) {
        String groupId = menuId;

        List<String> titles = new ArrayList<String>();
        List<Fragment> fragments = new ArrayList<Fragment>();

        String flavor = menu.getParams().getFlavor();
        if (flavor == null) {
            return;
        }
        titles.add(menu.getTitle());
        // Copies the flavor and id from the menu params into a new CategoryTargetView and tags it
        // with this menu's id, so createFragment gets the same kind of parameter as a category
        // item.
        CategoryTargetView params = new CategoryTargetView();
        params.setFlavor(flavor);
        params.setId(menu.getParams().getId());
        params.setMenuId(groupId);
        // 创建fragments并分发数据
        final Fragment subfrag = createFragment(params, flavor, groupId, false);
        if (subfrag != null) {
            fragments.add(subfrag);
            setupPager(fragments, titles);
        } else {
            updateState(3);
        }
    }

    private void setupPager(List<Fragment> fragments, List<String> titles) {
        // A new adapter is built on each call, over the given lists.
        pagerAdapter = new MyFragmentPagerAdatper(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);
        tabLayout.notifyDataSetChanged();
        tabLayout.setCurrentTab(0);
        // One page needs no tabs, so the strip is hidden; two or more show it.
        if (fragments.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        containerView.setVisibility(View.VISIBLE);
        updateState(1);
    }

    /**
     * The home button closes the screen; every other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // 对ActionBar的点击事件进行处理
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * 状态切换
     */
    private void updateState(int state) {
        // State 1 shows the pager, and states 2 and 3 hide it with different loading statuses; any
        // other value does nothing.
        switch (state) {
            case 1:
                containerView.setVisibility(View.VISIBLE);
                loadingView.setStatus(0);
                break;
            case 2:
                containerView.setVisibility(View.GONE);
                loadingView.setStatus(1);
                break;
            case 3:
                containerView.setVisibility(View.GONE);
                loadingView.setStatus(2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 判断fragments
                List<Fragment> frags = getSupportFragmentManager().getFragments();
                // With no fragment list, the base class handles the key.
                if (frags == null) {
                    return super.onKeyDown(keyCode, event);
                }

                /**
                 * 查找是否有需要响应返回键的Fragment
                 */
                for (Fragment f : frags) {
                    // Only PostListContentFragment instances are asked; the first one that returns
                    // true consumes the key.
                    if (f instanceof PostListContentFragment) {
                        if (((PostListContentFragment) f).handleBackPressed()) {
                            // 进行了处理, 消耗事件
                            return true;
                        }
                    }
                }

                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Picks the fragment class from the flavor string and passes the parameter under
     * "INTENT_KEY_PARAM"; an unknown flavor returns null.
     */
    @SuppressLint("ValidFragment")
    private Fragment createFragment(CategoryTargetView param, String flavor, String groupId, boolean hasAddedKeepSilent) {

        Fragment subfrag = null;

        // The lottery fragment gets only the parameter; every other branch also passes the group
        // id as "INTENT_KEY_MENU_ID".
        if (flavor.equals("lotteryContent")) {

            subfrag = new LotteryContentFragment();
            Bundle args = new Bundle();
            args.putSerializable("INTENT_KEY_PARAM", param);
            subfrag.setArguments(args);

        } else if (flavor.equals("listContent")) {
            subfrag = new ListContentFragment();
            Bundle args = new Bundle();
            args.putSerializable("INTENT_KEY_PARAM", param);
             args.putString("INTENT_KEY_MENU_ID", groupId);
            subfrag.setArguments(args);

        } else if (flavor.equals("gridContent")) {
            subfrag = new GridContentFragment();
            Bundle args = new Bundle();
            args.putSerializable("INTENT_KEY_PARAM", param);
             args.putString("INTENT_KEY_MENU_ID", groupId);
            subfrag.setArguments(args);

        } else if (flavor.equals("postListContent")) {

            subfrag = new PostListContentFragment();
            Bundle args = new Bundle();
            args.putSerializable("INTENT_KEY_PARAM", param);
             args.putString("INTENT_KEY_MENU_ID", groupId);
            // The caller's flag goes to the fragment as "FRAGMENT_KEY_POST_ENABLE"; both callers
            // here pass false.
            args.putBoolean("FRAGMENT_KEY_POST_ENABLE", hasAddedKeepSilent);
            subfrag.setArguments(args);

        } else if (flavor.equals("followListContent")) {
            // 关注/我的关注/我的收藏/我的发布
            subfrag = new FollowListContentFragment();
            Bundle args = new Bundle();
            args.putSerializable("INTENT_KEY_PARAM", param);
            args.putString("INTENT_KEY_MENU_ID", groupId);
            subfrag.setArguments(args);
        } else if (flavor.equals("myfollowListContent")) {
            subfrag = new MyFollowListContentFragment();
            Bundle args = new Bundle();
            // setMenuId changes the caller's param object before it is stored, so the fragment
            // sees the group id inside the param as well.
            param.setMenuId(groupId);
            args.putSerializable("INTENT_KEY_PARAM", param);
            args.putString("INTENT_KEY_MENU_ID", groupId);
            subfrag.setArguments(args);
        } else if (flavor.equals("myFavListContent")) {
            subfrag = new MyFavoritListContentFragment();
            Bundle args = new Bundle();
            param.setMenuId(groupId);
            args.putSerializable("INTENT_KEY_PARAM", param);
            args.putString("INTENT_KEY_MENU_ID", groupId);
            subfrag.setArguments(args);
        } else if (flavor.equals("myExposeListContent")) {
            subfrag = new MyPostListContentFragment();
            Bundle args = new Bundle();
            // This flavor fixes the param's menu id to "mypublish" in place of the group id, while
            // "INTENT_KEY_MENU_ID" still carries the group id.
            param.setMenuId("mypublish");
            args.putSerializable("INTENT_KEY_PARAM", param);
            args.putString("INTENT_KEY_MENU_ID", groupId);
            subfrag.setArguments(args);

        } else if (flavor.equals("userListContent")) {
            // 关注/粉丝列表 (PersonalCenterFragment): menuId followlist|fanslist, the person comes with the intent.
            subfrag = new UserListContentFragment();
            Bundle args = new Bundle();
            param.setMenuId(groupId);
            args.putSerializable("INTENT_KEY_PARAM", param);
            args.putString("INTENT_KEY_MENU_ID", groupId);
            // The person id is taken from this activity's own intent and passed on unchanged.
            args.putString("INTENT_KEY_PERSON_ID", getIntent().getStringExtra("INTENT_KEY_PERSON_ID"));
            subfrag.setArguments(args);
        }
        // Callers must handle null, which every branch above leaves only when no flavor matches.
        return subfrag;

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only request code 2, the login request made in onCreate, is handled; other codes are
        // ignored.
        switch (requestCode) {
            case 2:
                // Any result other than RESULT_OK closes this screen, so it is never left open
                // without a login; after a login the menu loads for the member.
                if (resultCode != RESULT_OK) {
                    //表示登陆失败或者取消登陆
                    finish();
                } else {
                    handleMenu(menuTarget);
                }
                break;
        }
    }
}

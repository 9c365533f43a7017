/*
 * Shows a tabbed news area whose tabs come from a category menu loaded through MenuCache. onCreate
 * makes the request queue and the two shared lists, and onCreateView binds the views and gives
 * those same lists to the pager adapter. onActivityCreated then starts the load. The callback
 * drives the loading view's status, and for a "slide" category buildTabs turns the items into
 * child pages and titles, refilling the shared lists in place before refreshing the adapter and
 * tab strip.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.flyco.tablayout.SlidingTabLayout;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyFragmentPagerAdatper;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.bean.menu.Params;
import com.welravio.app.digitalcity.cache.MenuCache;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class MainNewsFragment extends BaseFragment {

    @Bind(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    @Bind(R.id.pager)
    ViewPager pager;
    @Bind(R.id.loading_view)
    LoadingView loadingView;

    /**
     * Pages and titles stay index-aligned: buildTabs adds to both in the same branch, so
     * fragments.get(i) is the page labelled titles.get(i).
     */
    private List<Fragment> fragments;

    private List<String> titles;

    private MyFragmentPagerAdatper pagerAdapter;

    private RequestQueue requestQueue;

    private String menuId = "news";
    
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so loadCategory can use it from onActivityCreated; it is
        // stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getActivity());
        // The lists are assigned only here, so each adapter built in onCreateView, including after
        // view recreation, receives the same list objects.
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_news, container, false);
        ButterKnife.bind(this, view);
        
        // Must follow ButterKnife.bind, because pager and tabLayout are null until then; the tab
        // strip is attached only after the pager has its adapter.
        pagerAdapter = new MyFragmentPagerAdatper(getChildFragmentManager(),
            fragments,titles);
        pager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(pager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the request target by hand: a native "category" view whose params id is "news",
        // passed to MenuCache.load as what to fetch.
        MenuTargetView menuTargetView = new MenuTargetView();
        Params parm = new Params();
        parm.setId("news");
        menuTargetView.setParams(parm);
        menuTargetView.setType("native");
        menuTargetView.setFlavor("category");
        loadCategory(menuTargetView);
    }

    private void loadCategory(final MenuTargetView menuTargetView) {
        MenuCache.getInstance().load(requestQueue, new ResponseCallback<Category>() {
            @Override
            public void onStart() {
                // Status 1 is set as the request begins; the result handling below replaces it,
                // except for filter categories.
                loadingView.setStatus(1);
            }

            @Override
            public void onResult(RequestResult status, Category category) {
                // The result can arrive after the views are unbound, so views are touched only
                // while isViewDestroyed() is false.
                if (!isViewDestroyed()) {
                    if (status.isSuccess()) {
                        renderCategory(category);
                    } else {
                        loadingView.setStatus(3);
                    }
                }
            }
        }, menuTargetView);
    }

    /**
     * Checks run in order and the first failure returns: no content gives status 2, and an empty
     * type or a null or empty items array gives status 3. Only "slide" builds tabs, and any type
     * other than "slide" or "filter" gives status 2.
     */
    private void renderCategory(Category category) {

        if(category.getContent() == null) {
            loadingView.setStatus(2);
            return;
        }

        String categoryType = category.getContent().getType();

        if(TextUtils.isEmpty(categoryType)) {
            loadingView.setStatus(3);
            return;
        }

        CategoryItem[] items = category.getContent().getItems();

        if(items == null || items.length <=0) {
            loadingView.setStatus(3);
            return;
        }

        if(categoryType.equals("slide")) {

            CategoryItem[] slideItems = category.getContent().getItems();
            if (slideItems == null) {
                loadingView.setStatus(3);
            }
            buildTabs(slideItems);

            // Exactly one built page hides the tab strip; zero pages or two or more keep it
            // visible. Both paths set status 0.
            if (fragments.size() == 1) {
                tabLayout.setVisibility(View.GONE);
                loadingView.setStatus(0);
            }else {
                tabLayout.setVisibility(View.VISIBLE);
                loadingView.setStatus(0);
            }
        }else if(categoryType.equals("filter")) {
            // filter categories leave the loading view unchanged
        }else {
            loadingView.setStatus(2);
        }

    }
    
    /**
     * Rebuilds the whole tab set from the items in array order, replacing the previous tabs. Null
     * items, null flavors and unknown flavors are skipped, so the page count can be lower than the
     * array length. For example, items [listContent, null, mapX, gridContent] give two tabs: a
     * list page, then a grid page.
     */
    private void buildTabs(CategoryItem[] categoryItems) {

        String menuId = this.menuId;

        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();

        for (CategoryItem item : categoryItems) {

            if(null == item) continue;

            String  flavor = item.getParams().getFlavor();
            if(flavor == null) continue;

            if (flavor.equals("listContent")) {


                Fragment listContentFragment = new ListContentFragment();
                Bundle bundle = new Bundle();
                if (menuId.equals("video")) {
                    item.getParams().setMenuId(item.getParams().getId());

                } else {
                    // The item's params are changed in place before being serialized, so the page
                    // receives params that carry this menu id.
                    item.getParams().setMenuId(menuId);
                }
                bundle.putSerializable("INTENT_KEY_PARAM",item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                listContentFragment.setArguments(bundle);
                fragmentList.add(listContentFragment);
                titleList.add(item.getTitle());


            }else if (flavor.equals("gridContent")) {

                item.getParams().setMenuId(menuId);
                Fragment galleryContentFragment = new GridContentFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("INTENT_KEY_PARAM",item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                galleryContentFragment.setArguments(bundle);
                fragmentList.add(galleryContentFragment);
                titleList.add(item.getTitle());

            }else if (flavor.equals("postListContent")) {

                Fragment postListContentFragment = new PostListContentFragment();
                Bundle bundle = new Bundle();
                item.getParams().setMenuId(menuId);
                bundle.putSerializable("INTENT_KEY_PARAM",item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                // Only post-list pages get this flag set to true.
                bundle.putBoolean("FRAGMENT_KEY_POST_ENABLE",true);
                postListContentFragment.setArguments(bundle);
                fragmentList.add(postListContentFragment);
                titleList.add(item.getTitle());

            }else if (flavor.equals("routeContent")) {

                // Route and line pages receive the item's params as they came, without the menu id
                // written into them.
                Fragment routeContentFragment = new RouteContentFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("INTENT_KEY_PARAM",item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                routeContentFragment.setArguments(bundle);
                fragmentList.add(routeContentFragment);
                titleList.add(item.getTitle());

            }else if (flavor.equals("lineContent")) {

                Fragment lineContentFragment = new LineContentFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("INTENT_KEY_PARAM",item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                lineContentFragment.setArguments(bundle);
                fragmentList.add(lineContentFragment);
                titleList.add(item.getTitle());


            }else if (flavor.equals("travelContent")) {

                // Travel pages are created without arguments, so they get neither params nor a
                // menu id.
                TripCotentFragment travelContentFragment = new TripCotentFragment();
                fragmentList.add(travelContentFragment);
                titleList.add(item.getTitle());

            }else if (flavor.equals("filterGridContent")) {
                Fragment filterGrildContentFragment = new FilterGirdContentFragment();
                Bundle bundle = new Bundle();
                if (!menuId.equals("video")) {
                   item.getParams().setMenuId(menuId);
                }
                bundle.putSerializable("INTENT_KEY_PARAM",item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                filterGrildContentFragment.setArguments(bundle);
                fragmentList.add(filterGrildContentFragment);
                titleList.add(item.getTitle());

            }else {
                // An unmatched flavor adds neither a page nor a title, so the two lists stay
                // aligned.
                LogUtils.logDebug("flavor=" + flavor+" is not match...");
            }


        }

        // The lists are refilled rather than reassigned, because the adapter was built with these
        // same list objects. The adapter and tab strip are then notified, and the view returns to
        // the first tab.
        fragments.clear();
        fragments.addAll(fragmentList);

        titles.clear();
        titles.addAll(titleList);

        pagerAdapter.notifyDataSetChanged();
        tabLayout.notifyDataSetChanged();
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatchers; the queue is created once in onCreate and is not used
            // after this point.
            requestQueue.stop();
        }
        super.onDestroy();
    }
    
    
}

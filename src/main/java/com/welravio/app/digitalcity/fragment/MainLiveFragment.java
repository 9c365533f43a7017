/*
 * Shows the live categories as a list and opens a live or broadcast summary screen when one is
 * tapped. onCreateView looks up the list and the loading view by id, and onActivityCreated
 * requests the categories through the inherited presenter. The callback fills categoryItems and
 * attaches a new adapter, and the click listener reads categoryItems by position.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.live.BroadcastSummaryActivity;
import com.welravio.app.digitalcity.activity.live.LiveSummaryActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.StatusBarUtil;
import com.welravio.app.digitalcity.ui.CategoryItemLive;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 直播 第一级页面 
 */
public class MainLiveFragment extends BaseFragment {

	private ListView listView;
	private LoadingView loadingView;
	/**
	 * Replaced as a whole by each reply whose items array is not null.
	 */
	private ArrayList<CategoryItem> categoryItems;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_live, container, false);
		StatusBarUtil.setStatusBarColor(getActivity(), (LinearLayout)view, Color.BLACK);
		// The listener is set before any data arrives, and the list has no rows to tap until
		// showCategories attaches an adapter.
		listView = (ListView) view.findViewById(R.id.lv_content);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View v, int pos, long id) {
				openCategory(categoryItems.get(pos));
			}
		});

		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The categories are requested each time this runs, and no earlier reply is reused.
		loadCategories();
	}

	private void loadCategories() {
		presenter.loadLiveCategories(new ApiCallback<Category>() {
			@Override
			public void onStart() {
				loadingView.setStatus(1);
			}

			@Override
			public void onSuccess(Category category) {
				// A missing category or content returns without changing the loading status.
				if (category == null || category.getContent() == null)
					return;
				
				showCategories(category);
				loadingView.setStatus(0);
			}

			@Override
			public void onFailure(ProviderResult result) {
				// Only two failure statuses change the loading view: no_data sets 2 and net_error
				// sets 3. Any other status leaves it as it was.
				if (result.getStatus().equals("no_data")) {
					loadingView.setStatus(2);
				}else if ("net_error".equals(result.getStatus())) {
					loadingView.setStatus(3);
				}
			}
		});
	}

	private void showCategories(Category category) {
		
		CategoryItem[] itemArray = category.getContent().getItems();
		// A null items array keeps the previous list and adapter. Otherwise both are replaced,
		// even by an empty array.
		if (itemArray != null) {
			categoryItems = new ArrayList<>();
			categoryItems.addAll(Arrays.asList(itemArray));
			GroupListAdapter<CategoryItem> adapter = new GroupListAdapter<CategoryItem>(getActivity(), CategoryItemLive.class, categoryItems);
			listView.setAdapter(adapter);
		}
	}

	private void openCategory(CategoryItem item) {
		// Only the exact ids live and broadcast open a screen, and that screen gets the id and the
		// item title.
		String id = item.getParams().getId();
		if (!TextUtils.isEmpty(id) && id.equals("live")) {
			LiveSummaryActivity.start(getActivity(), id, item.getTitle());
		} else if (!TextUtils.isEmpty(id) && id.equals("broadcast")) {
			BroadcastSummaryActivity.start(getActivity(), id, item.getTitle());
		}
	}

}

/*
 * Shows a video category page: a grid of all categories, followed by one recommendation section
 * for each category that has programs. onCreate reads the menu target passed by start and asks
 * FeedService for the categories. On success, bindCategory stores the menu id and the category
 * array, then adds the grid and the sections to the container in that order. Tapping a category,
 * or a section's more link, opens VodContentActivity with that category's params and the stored
 * menu id. Tapping a program opens a single or multi video screen, chosen by its content type.
 */
package com.welravio.app.digitalcity.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.callback.FeedService;
import com.welravio.app.digitalcity.ui.CategoryItemVodMenu;
import com.welravio.app.digitalcity.ui.ContentItemVodRecommend;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;

public class VodCateActivity extends BaseActivity {
	/**
	 * Read back from the intent as a Serializable extra under the key written by start.
	 */
	private MenuTargetView menuTarget;
	private LoadingView loadingView;
	private LinearLayout container;
	private RequestQueue requestQueue;
	private FeedService dataProvider;
	/**
	 * Set by bindCategory and passed on by openCategory, so category taps depend on a load that
	 * has already succeeded.
	 */
	private String menuId;
	private CategoryItem[] items;

	public static void start(Context context, MenuTargetView menuTarget) {
		Intent intent = new Intent(context, VodCateActivity.class);
		intent.putExtra("targetView", menuTarget);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_cate);

		menuTarget = (MenuTargetView) getIntent().getSerializableExtra(
				"targetView");
		requestQueue = Volley.newRequestQueue(this);
		dataProvider = new FeedService();

		initViews();
		loadCategories();
	}

	@Override
	protected void onDestroy() {
		// Stops the request queue created in onCreate when the screen goes away.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		container = (LinearLayout) findViewById(R.id.ll_container);
	}

	private void loadCategories() {
		dataProvider.loadMenuCategories(menuTarget,
				new ApiCallback<Category>() {
					@Override
					public void onStart() {
						loadingView.setStatus(1);
					}

					@Override
					public void onSuccess(Category model) {
						// A response that arrives after the screen is destroyed is dropped before
						// it touches any view.
						if (isActivityDestroyed()) {
							return;
						}
						// If the model or its content is null, the loading status stays at 1.
						if (model != null && model.getContent() != null) {
							bindCategory(model);
							loadingView.setStatus(0);
						}
					}

					@Override
					public void onFailure(ProviderResult result) {
						// Only no_data and net_error change the status; any other failure leaves
						// it unchanged.
						if (result.getStatus().equals("no_data")) {
							loadingView.setStatus(2);
						} else if ("net_error".equals(result.getStatus())) {
							loadingView.setStatus(3);
						}
					}
				});
	}

	private void bindCategory(Category category) {
		menuId = category.getContent().getMenuId();
		items = category.getContent().getItems();
		// With no categories, neither the grid nor any section is added.
		if (items == null || items.length == 0) {
			return;
		}

		addMenuGrid();
		for (int i = 0; i < items.length; i++) {
			addRecommendSection(items[i]);
		}
	}

	private void addMenuGrid() {
		final ArrayList<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
		// Copies the array into a list for the adapter. The click handler reads the same list, so
		// grid positions match list indexes.
		categoryItems.addAll(Arrays.asList(items));

		View v = LayoutInflater.from(this).inflate(
				R.layout.layout_vod_cate_menu, null);
		MyGridView gridView = (MyGridView) v
				.findViewById(R.id.gv_vod_cate_menu);
		gridView.setAdapter(new GroupListAdapter<CategoryItem>(this,
				CategoryItemVodMenu.class, categoryItems));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openCategory(categoryItems.get(position));
			}
		});

		container.addView(v);
	}

	private void addRecommendSection(final CategoryItem categoryItem) {
		final ContentItem[] programs = categoryItem.getPrograms();
		// Categories without programs get no section, but they still appear in the grid above.
		if (programs == null || programs.length == 0) {
			return;
		}

		final ArrayList<ContentItem> list = new ArrayList<ContentItem>();
		list.addAll(Arrays.asList(programs));

		View v = LayoutInflater.from(this).inflate(
				R.layout.layout_vod_recommend_item, null);
		TextView titleView = (TextView) v.findViewById(R.id.tv_title);
		if (categoryItem.getTitle() != null) {
			titleView.setText(categoryItem.getTitle());
		}
		v.findViewById(R.id.tv_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openCategory(categoryItem);
					}
				});

		MyGridView gridView = (MyGridView) v
				.findViewById(R.id.gv_vod_recommend);
		gridView.setAdapter(new GroupListAdapter<ContentItem>(this,
				ContentItemVodRecommend.class, list));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the video and multiVideo content types open a screen. Both screens take the
				// menu id and then the content id from the item's target view.
				if ("video".equals(list.get(position).getContentType())) {
					VodSingleSummaryActivity.start(
							VodCateActivity.this,
							list.get(position).getTargetView()
									.getMenuId(), 
									list.get(position).getTargetView().getId());
				} else if ("multiVideo".equals(list.get(position)
						.getContentType())) {
					VodMultiSummaryActivity.start(
							VodCateActivity.this,
							list.get(position).getTargetView()
									.getMenuId(),
							list.get(position).getTargetView()
									.getId());
				}
			}
		});

		container.addView(v);
	}

	private void openCategory(CategoryItem item) {
		VodContentActivity.start(this, item.getParams(), menuId);
	}
}

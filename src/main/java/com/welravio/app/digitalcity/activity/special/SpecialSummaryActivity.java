/*
 * Shows a topic page: a header image and title, a grid of tag chips, and one section per tag
 * listing its content items. onCreate reads the id passed by start and requests the summary.
 * bindSummary then fills the header, adds the tag sections to the container in tag order and
 * collapses the chip grid. Tapping a chip scrolls to its section, and tapping an item opens a
 * screen chosen by openContentItem.
 */
package com.welravio.app.digitalcity.activity.special;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.WebViewActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.activity.polling.PollingSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodMultiSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodSingleSummaryActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.bean.special.SpecialSummary;
import com.welravio.app.digitalcity.bean.special.Tags;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.ui.ContentItem_news_1;
import com.welravio.app.digitalcity.ui.TagsItemSpecial;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.MyFixedListView;
import com.welravio.app.digitalcity.widget.MyGridView;

import java.util.ArrayList;

/**
 * 专题详情页
 * 
 */
public class SpecialSummaryActivity extends BaseActivity {
	private ScrollView scrollView;
	private LoadingView loadingView;
	private LinearLayout container;
	private TextView titleView;
	private NetworkImageView topImage;
	private MyGridView tagsGrid;
	private GroupListAdapter tagsAdapter;
	private ImageView displayButton;
	/**
	 * Chips currently shown in the grid. The adapter holds this same list, so it is refilled in
	 * place rather than replaced.
	 */
	private ArrayList<Tags> displayTags;
	private ArrayList<Tags> tagList;
	/**
	 * Section views in tagList order. Index i matches chip i whether the grid is collapsed or not,
	 * because displayTags is always a prefix of tagList.
	 */
	private ArrayList<View> tagViews;
	private String paramId;

	/**
	 * Starts this screen for one topic; onCreate reads the id back under the same extra key.
	 */
	public static void start(Context context, String paramId) {
		Intent intent = new Intent(context, SpecialSummaryActivity.class);
		intent.putExtra("intent_key_param_id", paramId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_summary);

		displayTags = new ArrayList<Tags>();
		tagList = new ArrayList<Tags>();
		tagViews = new ArrayList<View>();
		paramId = getIntent().getStringExtra("intent_key_param_id");

		initViews();
		loadSummary();
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		container = (LinearLayout) findViewById(R.id.ll_container);
		titleView = (TextView) findViewById(R.id.tv_title);
		topImage = (NetworkImageView) findViewById(R.id.iv_top);
		topImage.setDefaultImageResId(R.drawable.content_image_test);
		topImage.setErrorImageResId(R.drawable.content_image_test);
		tagsGrid = (MyGridView) findViewById(R.id.gv_tags);
		tagsAdapter = new GroupListAdapter<Tags>(this, TagsItemSpecial.class, displayTags);
		tagsGrid.setAdapter(tagsAdapter);
		tagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Scrolls to the section at the same index as the tapped chip; see tagViews for
				// why the indexes line up.
				scrollView.smoothScrollTo(0, tagViews.get(position).getTop());
			}

		});

		displayButton = (ImageView) findViewById(R.id.iv_display);
		displayButton.setOnClickListener(this);
	}

	private void loadSummary() {
		presenter.loadSpecial(paramId, new ApiCallback<SpecialSummary>() {
			@Override
			public void onStart() {
				// The status is set to 1 when the request starts, 0 after a success, and 2 or 3
				// for the no_data and net_error failures; any other failure status leaves it
				// unchanged.
				loadingView.setStatus(1);
			}

			@Override
			public void onSuccess(SpecialSummary summary) {
				// A response with no content still sets status 0, leaving the page unfilled.
				if (summary != null && summary.getContent() != null) {
					bindSummary(summary);
				}

				loadingView.setStatus(0);
			}

			@Override
			public void onFailure(ProviderResult result) {
				if (result.getStatus().equals("no_data")) {
					loadingView.setStatus(2);
				} else if ("net_error".equals(result.getStatus())) {
					loadingView.setStatus(3);
				}
			}
		});
	}

	private void bindSummary(SpecialSummary summary) {
		ImageUtils.loadImage(topImage, summary.getContent()
				.getTopBigUrl());
		titleView.setText(summary.getContent()
				.getTitle());
		// The cast expects the content to be a SpecialSummary.ContentData, the type that carries
		// the tags.
		tagList = ((SpecialSummary.ContentData) summary.getContent())
				.getTags();
		// With no tags the header is still filled, but the display button and the sections are
		// never set up.
		if (tagList == null || tagList.size() == 0) {
			return;
		}

		displayButton.setSelected(false);
		displayButton.setVisibility(View.VISIBLE);
		// Starts collapsed with the button unselected, so the first tap on the button expands the
		// grid.
		setShowAll(false);

		for (int i = 0; i < tagList.size(); i++) {
			View v = createTagView(tagList.get(i));
			tagViews.add(v);
		}
	}

	private View createTagView(Tags tag) {
		// Inflated without a parent and attached to the container at the end of this method, so
		// sections appear in the order this method is called.
		View v = LayoutInflater.from(this).inflate(
				R.layout.layout_special_content, null);
		TextView tagNumberView = (TextView) v.findViewById(R.id.tv_tagNumber);
		TextView tagTotalView = (TextView) v.findViewById(R.id.tv_tagTotal);
		TextView tagTitleView = (TextView) v.findViewById(R.id.tv_title);
		final MyFixedListView listView = (MyFixedListView) v
				.findViewById(R.id.lv_special_content);
		final ArrayList<ContentItem> items = new ArrayList<ContentItem>();

		if (tag.getTitle() != null) {
			tagTitleView.setText(tag.getTitle());
		}

		if (tag.getTagNumber() != null) {
			tagNumberView.setText(tag.getTagNumber());
		}

		if (tag.getTagTotal() != null) {
			// The total is shown after a slash in its own view; for example, tag number 2 and
			// total 5 read as 2 and /5.
			tagTotalView.setText("/" + tag.getTagTotal());
		}

		if(tag.getItems() != null){
			items.addAll(tag.getItems());
		}
		listView.setAdapter(new GroupListAdapter<ContentItem>(this,
				ContentItem_news_1.class, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts any header rows so the tapped position maps back to an index in items.
				openContentItem(items.get(position
						- listView.getHeaderViewsCount()));
			}
		});
		container.addView(v);

		return v;
	}

	public void setShowAll(boolean isShowAll) {
		if (isShowAll == false) {
			displayTags.clear();
			// The collapsed grid keeps at most the first four tags. With six tags, i runs from 0
			// to 3 and stops at 4; with three tags, all three are kept.
			for (int i = 0; i < tagList.size() && i != 4; i++) {
				displayTags.add(tagList.get(i));
			}
			tagsAdapter.notifyDataSetChanged();
		} else {
			displayTags.clear();
			displayTags.addAll(tagList);
			tagsAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.iv_display:
			setShowAll(!displayButton.isSelected());
			// Flips the selected state after the grid changes, so the selected state records
			// whether the grid is now expanded.
			displayButton.setSelected(displayButton.isSelected() ? false : true);
			break;
		}
	}

	/**
	 * Picks the screen to open from the target type. Types are compared ignoring case, except web,
	 * and a null or unmatched type opens nothing.
	 */
	protected void openContentItem(ContentItem item) {
		ContentTargetView targetView = item.getTargetView();
		String id = targetView.getId();
		String type = targetView.getType();
		String menuId = targetView.getMenuId();

		if (type != null) {
			if (type.equalsIgnoreCase("news")) {
				// 内容页面
				SummaryNewsActivity1.start(this, id, menuId);
			} else if (type
					.equalsIgnoreCase("photo")) {
				// 图片详情
				SummaryImageActivity.start(this, id, menuId);
			} else if (type
					.equalsIgnoreCase("player")) {
				// 点播
				if ("video"
						.equals(item.getShowType())) {
					// Player content picks a single or multi video screen by the item's show type;
					// other show types open nothing. Both player screens take the menu id before
					// the content id.
					VodSingleSummaryActivity.start(this, menuId, id);
				} else if ("multiVideo"
						.equals(item.getShowType())) {
					VodMultiSummaryActivity.start(this, menuId, id);
				}
			} else if (type
					.equals("web")) {
				// Uses the first thumbnail, if any, as the share image.
				WebViewActivity.startWithShare(this,
						item.getThumbUrls() != null && item.getThumbUrls().length > 0 ? item.getThumbUrls()[0] : null,
						item.getTitle(), targetView.getLinkUrl(),
						targetView.getId(), true);
			} else if (type
					.equalsIgnoreCase("spotlight")) {
				// A spotlight target opens another instance of this same topic screen for the new
				// id.
				start(this, id);
			} else if (type
					.equalsIgnoreCase("polling")) {
				PollingSummaryActivity.start(this, id, menuId);
			}
		}
	}
}

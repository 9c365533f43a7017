/*
 * Horizontally scrolling row of tabs, each with a title and an icon loaded through Volley.
 * setTabData replaces the data, and notifyDataSetChanged rebuilds every tab view from it. Clicks
 * go through setCurrentTab, which marks one child as selected, and then to the flyco
 * OnTabSelectListener if one is set.
 */
package com.welravio.app.digitalcity.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;

import java.util.ArrayList;

/**
 * 可横向滚动的一排图标+标题标签(频道选择)
 */
public class CommonTabLayout extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	/**
	 * setTabData replaces this reference and does not copy the list. Later changes to the caller's
	 * list show only after notifyDataSetChanged.
	 */
	private ArrayList<TabEntity> tabData = new ArrayList<TabEntity>();
	private OnTabSelectListener listener;
	private int currentTab;

	public CommonTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer);
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		this.listener = listener;
	}

	public void setTabData(ArrayList<TabEntity> tabData) {
		this.tabData = tabData;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		for (int i = 0; i < tabData.size(); i++) {
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.layout_common_tab, tabsContainer, false);
			((TextView) tab.findViewById(R.id.tab_title)).setText(tabData.get(i).getTabTitle());
			NetworkImageView icon = (NetworkImageView) tab.findViewById(R.id.tab_icon);
			icon.setDefaultImageResId(R.drawable.content_image_test);
			icon.setImageUrl(tabData.get(i).getTabIconUrl(), MyApplication.getInstance().getImageLoader());
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener == null) {
						// Without a listener, a click only selects. With one, clicking the current
						// tab reports a reselect and changes nothing, while clicking another tab
						// selects it before onTabSelect fires.
						setCurrentTab(position);
					} else if (position == currentTab) {
						listener.onTabReselect(position);
					} else {
						setCurrentTab(position);
						listener.onTabSelect(position);
					}
				}
			});
			tabsContainer.addView(tab);
		}
		// Keeps the old selection when it still fits. A selection of 5 with 3 new tabs becomes 2,
		// and an empty list gives 0.
		setCurrentTab(Math.min(currentTab, Math.max(0, tabData.size() - 1)));
	}

	public void setCurrentTab(int position) {
		currentTab = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setSelected(i == position);
		}
	}
}

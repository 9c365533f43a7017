/*
 * Fills the shared summary screen's content area for a shop item. createContentView inflates and
 * keeps the layout, and showSummary later writes the summary's content into it by view id.
 */
package com.welravio.app.digitalcity.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseSummaryActivity_new;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

/**
 * 商品新闻: the detail of a shop item (INTENT_KEY_PARAM, INTENT_KEY_MENU_ID) on the common summary
 * screen: picture, title, date and description, with its comments, like and share.
 */
public class SummaryCommodityActivity extends BaseSummaryActivity_new {

	private View contentView;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup contentViewGroup) {
		// Inflating with a parent attaches the layout and returns the parent, so contentView is
		// the container and the lookups below search within it.
		contentView = inflater.inflate(R.layout.summary_commodity_view, contentViewGroup);
		return contentView;
	}

	@Override
	public void showSummary(Summary summary) {
		super.showSummary(summary);
		// Runs after super.showSummary, so the base class handles the summary before the loading
		// view's status is set.
		loadingView.setStatus(0);
		Summary.ContentData data = summary.getContent();
		// With no content, the fields keep their layout defaults but the loading status is still
		// set.
		if (data != null) {
			((TextView) contentView.findViewById(R.id.summary_commodity_title)).setText(data.getTitle());
			((TextView) contentView.findViewById(R.id.summary_commodity_date)).setText(data.getDate());
			((TextView) contentView.findViewById(R.id.summary_commodity_description)).setText(data.getDescription());
			((RoundNetworkImageView) contentView.findViewById(R.id.summary_commodity_image)).setImageUrl(
					data.getThumbUrl(), MyApplication.getInstance().getImageLoader());
		}
	}
}

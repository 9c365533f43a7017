/*
 * Drives the home recommendation list with two row kinds, choosing for each item between
 * ContentItemIndexArticle and ContentItemIndexGallery.
 */
package com.welravio.app.digitalcity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.ui.ContentItemIndexArticle;
import com.welravio.app.digitalcity.ui.ContentItemIndexGallery;

import java.util.List;

/**
 * 首页推荐列表: 只有一张图的条目显示为图文行, 多图和专题显示为大图/多图行
 */
public class ContentItemAdapter extends GroupListAdapter<ContentItem> {

	public ContentItemAdapter(Context context, List<ContentItem> items) {
		super(context, ContentItemIndexArticle.class, items);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ContentItem item = getItem(position);
		String[] thumbs = item.getThumbUrls();
		// One thumbnail with showType "news" gives 0; three thumbnails, no thumbnails, or showType
		// "special" give 1.
		boolean article = thumbs != null && thumbs.length == 1 && !"special".equals(item.getShowType());
		return article ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The class is switched before the base call builds or reuses a row of exactly that class.
		// The two view types keep recycled rows within their own kind.
		viewGroupClass = getItemViewType(position) == 0 ? ContentItemIndexArticle.class : ContentItemIndexGallery.class;
		return super.getView(position, convertView, parent);
	}
}

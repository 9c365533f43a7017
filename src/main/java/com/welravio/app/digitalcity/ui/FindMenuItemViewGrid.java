/*
 * Fills a menu grid cell with the bound MenuItem's title and its left-icon image, loaded by URL
 * through the application's Volley ImageLoader, and hides either view when its value is null or
 * empty.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.menu.MenuItem;

public class FindMenuItemViewGrid extends BaseViewGroup<MenuItem> {

	private Holder mHolder;

	public FindMenuItemViewGrid(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.find_menu_grid_item, this);
	}

	public FindMenuItemViewGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.find_menu_grid_item, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		MyApplication myApplication = (MyApplication) getContext().getApplicationContext();
		ImageLoader imageLoader = myApplication.getImageLoader();
		// Views are found and cached on the first call only; later calls also set the placeholder
		// and error images, and skip the placeholder while AppGlobals.notificationId is 4.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.find_menu_text);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.find_menu_image);
		}else {
			if (AppGlobals.notificationId != 4) {
				mHolder.ivImageShow.setDefaultImageResId(R.drawable.icon_default);
			}
			mHolder.ivImageShow.setErrorImageResId(R.drawable.icon_default);
		}
		String title = mParams.getTitle();
		// Visibility is set in both branches, so a cell bound again never keeps an earlier item's
		// title or icon.
		if (title != null && !title.equals("")) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(mParams.getTitle());
		}else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		String url = mParams.getLeftIcon();
		if (url != null && !url.equals("")) {
			mHolder.ivImageShow.setVisibility(View.VISIBLE);
			mHolder.ivImageShow.setImageUrl(url, imageLoader);
		}else {
			mHolder.ivImageShow.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
	}
}

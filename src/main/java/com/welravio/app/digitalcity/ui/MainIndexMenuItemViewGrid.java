/*
 * Binds a menu item into a grid cell of an icon and a title, taking images from the application's
 * menu image loader rather than its general one. Child views are looked up once into a Holder on
 * the first bind and reused on later binds.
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
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.menu.MenuItem;

/**
 * 主页菜单，网格九宫格显示 布局：[主页|九宫格列表显示]/item_main_index_menu_grid.xml
 */

public class MainIndexMenuItemViewGrid extends BaseViewGroup<MenuItem> {

	public MainIndexMenuItemViewGrid(Context context) {
		super(context);
		LayoutInflater.from(context)
				.inflate(R.layout.item_main_index_menu_grid, this);
	}

	public MainIndexMenuItemViewGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context)
				.inflate(R.layout.item_main_index_menu_grid, this);
	}

	private Holder mHolder;

	private class Holder {

		TextView tvTitle; // 标题
		NetworkImageView ivImageShow; // 图片

	}

	@Override
	public void updateView() {
		super.updateView();

		ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
				.getMenuImageLoader();

		if (null == mHolder) {

			mHolder = new Holder();

			// 标题
			mHolder.tvTitle = (TextView) findViewById(R.id.find_menu_text);

			// 图标
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.find_menu_image);
			// Default and error images are both icon_default, so an icon that is still loading
			// looks the same as one that failed.
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.icon_default);
			mHolder.ivImageShow.setErrorImageResId(R.drawable.icon_default);
		}

		// 标题
		String title = mParams.getTitle();
		// mParams is read with no null check, so an item must be bound before updateView runs.
		if (title != null && !title.equals("")) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(mParams.getTitle());
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}

		// 图标
		String lelftIcon = mParams.getIcon();

		// Unlike the title, the icon is never hidden; a null or empty URL is passed as is and left
		// to NetworkImageView's own handling.
		mHolder.ivImageShow.setVisibility(View.VISIBLE);
		mHolder.ivImageShow.setImageUrl(lelftIcon, imageLoader);

	}
}

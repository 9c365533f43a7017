/*
 * Binds a menu item into a grid cell with an icon, title and "new" hint, and toggles its
 * background as a Checkable. Images come from the menu image loader; when notificationId is 4 the
 * cell tagged 0 loads its icon through a single ImageLoader.get call and all other cells through
 * setImageUrl. The hint compares the server's code with the code stored in PreferenceUtils for the
 * item's target.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.menu.MenuItem;
import com.welravio.app.digitalcity.util.PreferenceUtils;

//小圆角，标题文字提示在图标上
public class MenuItemViewGrid1 extends BaseViewGroup<MenuItem> implements
		Checkable {
	private boolean mChecked = false;

	public MenuItemViewGrid1(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.menu_grid_item1, this);
	}

	public MenuItemViewGrid1(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.menu_grid_item1, this);
	}

	private Holder mHolder;

	private class Holder {
		View ivNewHint;
		NetworkImageView ivLeft;
		TextView tvTitle;
	}

	@Override
	public void updateView() {

		ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
				.getMenuImageLoader();

		// Views are cached on the first call; the else branch that sets default and error images
		// therefore runs only on later binds of this view.
		if (null == mHolder) {
			mHolder = new Holder();
			// 标题
			mHolder.tvTitle = (TextView) findViewById(R.id.text);

			// 新提示
			mHolder.ivNewHint = (TextView) findViewById(R.id.hint);

			// 左图标
			mHolder.ivLeft = (NetworkImageView) findViewById(R.id.image);

		} else {

			// 该模式下不设置默认图片
			if (AppGlobals.notificationId != 4) {
				mHolder.ivLeft.setDefaultImageResId(R.drawable.icon_default);
			}

			mHolder.ivLeft.setErrorImageResId(R.drawable.icon_default);
		}

		// 标题
		String title = mParams.getTitle();
		if (title != null && !title.equals("")) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(mParams.getTitle());
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}

		// tag 为 0 的项在该模式下单独加载图标
		int flags = (Integer) getTag();

		// 左图标
		String lelftIcon = mParams.getLeftIcon();
		// The tag read above is unboxed into an int, so a null or non-Integer tag throws; callers
		// must set it before binding.
		if (lelftIcon == null || lelftIcon.equals("")) {
			mHolder.ivLeft.setVisibility(View.GONE);
		} else {
			mHolder.ivLeft.setVisibility(View.VISIBLE);

			if (AppGlobals.notificationId == 4) {
				// Example: in mode 4 the cell tagged 0 goes through getImage; any other tag uses
				// setImageUrl, as do all cells outside mode 4.
				if (flags == 0) {
					getImage(imageLoader, lelftIcon, mHolder.ivLeft);
				} else {
					mHolder.ivLeft.setImageUrl(lelftIcon, imageLoader);
				}
			} else {
				mHolder.ivLeft.setImageUrl(lelftIcon, imageLoader);
			}
		}

		// 控制新选项提示显示
		if (mParams.getTargetView().getParams() == null) {
			mHolder.ivNewHint.setVisibility(View.GONE);
		} else {
			// 上一次取的值
			String id = mParams.getTargetView().getParams().getId();
			// Example: target id "12" uses key "preference_menu_hint_12"; items with the same
			// target id share that key.
			String key = "preference_menu_hint_" + id;
			String lastCode = PreferenceUtils.getInstance(getContext())
					.getString(key);
			// 现在取到的值
			String code = mParams.getCode();
			if (TextUtils.isEmpty(code)) {
				// 服务器没有值，不显示
				mHolder.ivNewHint.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(lastCode)) {
				// 如果服务器有，但是本地没有值，不显示，只保存新的值
				mHolder.ivNewHint.setVisibility(View.GONE);
				// Stores the first code seen as a baseline; no other branch updates it, so once
				// the server code changes the hint stays on at every bind until the key changes
				// elsewhere.
				PreferenceUtils.getInstance(getContext()).putString(key,
						code);
			} else if (lastCode.equals(code)) {
				// 本地有值，但是没更新还是一致的，不显示
				mHolder.ivNewHint.setVisibility(View.GONE);
			} else {
				// 与服务器值不一致，说明有新项，显示
				mHolder.ivNewHint.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Does nothing when the state is unchanged.
		if (mChecked != checked) {
			mChecked = checked;

			if (mChecked) {
				setBackgroundColor(Color.parseColor("#99184754"));
			} else {
				setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	// 通过图片监听加载图标，默认图和错误图均为 icon_default
	private void getImage(ImageLoader imageLoader, String lelftIcon,
			ImageView neighbotListImageIv) {

		// Passing 0 for max width and height makes Volley load the bitmap at full size;
		// getImageListener shows icon_default while loading and on failure.
		imageLoader
				.get(lelftIcon, ImageLoader.getImageListener(neighbotListImageIv,
						R.drawable.icon_default, R.drawable.icon_default),
						0, 0);
	}

}

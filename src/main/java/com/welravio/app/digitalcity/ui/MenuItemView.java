/*
 * Binds a menu item into a list row of left and right icons, title, description, a third text line
 * and a "new" hint, and implements Checkable by changing the row's background. Items whose target
 * view flavor is "login" get an enlarged, padded avatar, and after the user's photo changes its
 * cached copy is evicted once. The hint compares the item's code with the one last stored in
 * PreferenceUtils under a per-target key, so it shows only after the server's code differs from
 * the stored one.
 */
package com.welravio.app.digitalcity.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ImageCache;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.menu.MenuItem;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;

public class MenuItemView extends BaseViewGroup<MenuItem> implements Checkable {
	private boolean mChecked = false;

	public MenuItemView(Context context) {
		super(context);

		init(context);
		LayoutInflater.from(context).inflate(R.layout.menu_list_item, this);
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
		LayoutInflater.from(context).inflate(R.layout.menu_list_item, this);
	}

	private void init(Context context) {
	}

	private Holder mHolder;

	private class Holder {
		ImageView ivNewHint;
		NetworkImageView ivLeft;
		NetworkImageView ivRight;
		TextView tvTitle;
		TextView tvDescript;
		TextView tvCredit;
	}

	@Override
	public void updateView() {

		ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
				.getMenuImageLoader();

		if (null == mHolder) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.title);
			mHolder.tvDescript = (TextView) findViewById(R.id.descript);
			mHolder.tvCredit = (TextView) findViewById(R.id.credit);
			mHolder.ivNewHint = (ImageView) findViewById(R.id.image_new_hint);
			mHolder.ivLeft = (NetworkImageView) findViewById(R.id.left_icon);
			mHolder.ivRight = (NetworkImageView) findViewById(R.id.right_icon);

		}

		// login 单独处理
		if (mParams.getTargetView().getFlavor().equals("login")) {

			mHolder.ivLeft.setBackgroundResource(R.drawable.photoborder);

			// 屏幕缩放比例
			float scaleSize = ScreenUtils.getScale((Activity) getContext());
			// The context must be an Activity for the getScale cast above; sizes follow the screen
			// scale, e.g. a scale of 2.0 gives padding 10 and a 110 by 110 avatar.
			int padding = (int) (5 * scaleSize);

			// 头像部分
			mHolder.ivLeft.setPadding(padding, padding, padding, padding);

			// The cast requires the avatar's parent to be a LinearLayout.
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mHolder.ivLeft
					.getLayoutParams();

			params1.width = (int) (55 * scaleSize);
			params1.height = (int) (55 * scaleSize);

			mHolder.ivLeft.setLayoutParams(params1);

			// 增加一个默认的
			mHolder.ivLeft.setDefaultImageResId(R.drawable.userdefault);

			// 如果用户上传了自己个的图像，就不能从缓存中取
			PreferenceUtils preferenceUtils = PreferenceUtils
					.getInstance(getContext());
			boolean isUserFaceChanged = preferenceUtils
					.getBoolean("preference_users_face_is_changed");

			// Eviction waits until the avatar has been laid out (width not 0); until then the flag
			// stays set and the removal is tried again on a later bind.
			if (isUserFaceChanged && mHolder.ivLeft.getWidth() != 0) {
				String serverUrl = mParams.getLeftIcon();

				// Builds the key in the "#W…#H…#S<scale type ordinal>" + URL form the Volley
				// ImageLoader caches under, from the size just set; with 110 by 110 it begins
				// "#W110#H110#S".
				String targetUrl = "#W" + params1.width + "#H" + params1.height + "#S"
						+ mHolder.ivLeft.getScaleType().ordinal() + serverUrl;
				ImageCache.getInstance().remove(targetUrl);

				// Clearing the URL drops the current image; the left icon URL is set again further
				// down in this same method, which then has to fetch it anew.
				mHolder.ivLeft.setImageUrl(null, imageLoader);

				// Reset so the eviction happens once per photo change.
				preferenceUtils.putBoolean(
						"preference_users_face_is_changed", false);
			}

		}

		// 菜单一级标题
		mHolder.tvTitle.setText(mParams.getTitle());

		// 第二行内容，新闻子菜单就为空显示
		String descript = mParams.getDescription();
		if (descript != null && !descript.equals("")) {
			mHolder.tvDescript.setVisibility(View.VISIBLE);
			mHolder.tvDescript.setText(mParams.getDescription());
		} else {
			mHolder.tvDescript.setVisibility(View.GONE);
		}

		// 第三行描述
		if (TextUtils.isEmpty(mParams.getSubTitle())) {
			mHolder.tvCredit.setVisibility(View.GONE);
		} else {
			mHolder.tvCredit.setVisibility(View.VISIBLE);
			mHolder.tvCredit.setText(mParams.getSubTitle());
		}

		// 该模式下不显示第三行描述
		if (AppGlobals.notificationId == 4) {
			// This runs after the subtitle check, so in this mode the third line is hidden even
			// when a subtitle exists.
			mHolder.tvCredit.setVisibility(View.GONE);
		}

		// 左图标
		String lelftIcon = mParams.getLeftIcon();
		if (lelftIcon == null || lelftIcon.equals("")) {
			mHolder.ivLeft.setVisibility(View.GONE);
		} else {
			mHolder.ivLeft.setVisibility(View.VISIBLE);
			mHolder.ivLeft.setImageUrl(lelftIcon, imageLoader);
		}

		// 右图标
		String rightIcon = mParams.getRightIcon();
		if (rightIcon == null || rightIcon.equals("")) {
			mHolder.ivRight.setVisibility(View.GONE);
		} else {
			mHolder.ivRight.setVisibility(View.VISIBLE);
			mHolder.ivRight.setImageUrl(rightIcon, imageLoader);
		}

		// 控制新选项提示显示
		if (mParams.getTargetView().getParams() == null) {
			// Items without target params never show the hint and store nothing.
			mHolder.ivNewHint.setVisibility(View.GONE);
		} else {
			// 上一次取的值
			String id = mParams.getTargetView().getParams().getId();
			// Example: a target id of "7" reads and writes "preference_menu_hint_7".
			String key = "preference_menu_hint_" + id;
			String lastCode = PreferenceUtils.getInstance(getContext())
					.getString(key);
			// 现在取到的值
			String code = mParams.getCode();
			// Only the empty-stored case writes the key; when the codes differ the stored value is
			// left alone, so the hint keeps showing on each bind until the key changes elsewhere.
			if (TextUtils.isEmpty(code)) {
				// 服务器没有值，不显示
				mHolder.ivNewHint.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(lastCode)) {
				// 如果服务器有，但是本地没有值，不显示，只保存新的值
				mHolder.ivNewHint.setVisibility(View.GONE);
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
		// Acts only on a real change, so repeated calls with the same state leave the background
		// as it is.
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
}

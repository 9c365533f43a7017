/*
 * Shows the settings screen: the Wi-Fi and push toggles, cache size and cleaning, feedback, about,
 * two web pages and logout. Preferences are fetched in onCreate and views bound in onCreateView.
 * onActivityCreated reads the stored toggle states and sets the logout row and cache size.
 * onResume applies the states to the buttons. Every click goes through one onClick that switches
 * on view id and then copies the button states back into the two flags, so the next onResume
 * restores them. Logout and cache deletion each wait for a confirm dialog.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.AboutActivity;
import com.welravio.app.digitalcity.activity.FeedBackActivity;
import com.welravio.app.digitalcity.activity.WebActivity;
import com.welravio.app.digitalcity.util.ScreenUtils;
import com.welravio.app.digitalcity.util.MomentDownloadManager;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.youzan.sdk.YouzanSDK;

import java.io.File;

/**
 * 设置
 *
 */
public class SettingFragment extends BaseFragment {
	@Bind(R.id.setting_wifi_bt)
	ImageView mBtWifi;
	@Bind(R.id.setting_push_message_bt)
	ImageView mBtPush;
	@Bind(R.id.setting_clean_cache_bt)
	TextView mTvCache;
	@Bind(R.id.setting_clean_cache_ll)
	LinearLayout mLlCleanCache;
	@Bind(R.id.setting_feedback_ll)
	LinearLayout mLlFeedback;
	@Bind(R.id.setting_about_ll)
	LinearLayout mLlAbout;
	@Bind(R.id.tv_login_out)
	TextView tvLoginOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefs is set before any view exists, and onActivityCreated and onClick rely on it being
		// present.
		prefs = PreferenceUtils.getInstance(attachedActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);
		// Fills the annotated fields and click bindings. onDestroyView undoes this with unbind.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both flags default to false when nothing has been stored yet.
		this.wifiSelected = prefs.getBooleanWithDefault(
				"preference_setting_wifi", false);
		this.pushSelected = prefs.getBooleanWithDefault(
				"preference_setting_push", false);
		// The logout row is shown only while the stored login flag is true.
		if (prefs.getBoolean("preference_key_is_login")) {
			tvLoginOut.setVisibility(View.VISIBLE);
		} else {
			tvLoginOut.setVisibility(View.GONE);
		}
		this.updateCacheSize();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied in onResume rather than on creation so that coming back to the screen reapplies
		// the flags updated at the end of onClick.
		mBtWifi.setSelected(wifiSelected);
		mBtPush.setSelected(pushSelected);
	}

	@OnClick({ R.id.setting_wifi_bt, R.id.setting_push_message_bt,
			R.id.setting_clean_cache_bt, R.id.setting_clean_cache_ll,
			R.id.setting_feedback_ll, R.id.setting_about_ll,R.id.tv_celue,R.id.tv_login_out })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_wifi_bt:
			// The button's selected state is flipped and the new state stored. The shared
			// ScreenUtils.mobileDataBlocked flag is set to the opposite of that state.
			if (mBtWifi.isSelected()) {
				mBtWifi.setSelected(false);
				prefs.putBoolean(
						"preference_setting_wifi", false);
				ScreenUtils.mobileDataBlocked = true;
			} else {
				mBtWifi.setSelected(true);
				prefs.putBoolean(
						"preference_setting_wifi", true);
				ScreenUtils.mobileDataBlocked = false;
			}
			break;
		case R.id.setting_push_message_bt:
			// The new state is stored, then stopPush is called when the button becomes selected
			// and resumePush when it becomes unselected.
			if (mBtPush.isSelected()) {
				mBtPush.setSelected(false);
				prefs.putBoolean(
						"preference_setting_push", false);
				JPushInterface.resumePush(attachedActivity
						.getApplicationContext());
			} else {
				mBtPush.setSelected(true);
				prefs.putBoolean(
						"preference_setting_push", true);
				JPushInterface.stopPush(attachedActivity
						.getApplicationContext());
			}
			break;
		case R.id.setting_clean_cache_ll:
			clearCache();
			break;
		case R.id.setting_feedback_ll:
			getContext().startActivity(
					new Intent(getContext(), FeedBackActivity.class));
			break;
		case R.id.setting_about_ll:
			getContext().startActivity(
					new Intent(getContext(), AboutActivity.class));
			break;
		case R.id.tv_login_out:
			showLogoutDialog();
			break;
		// 服务
		case R.id.tv_fuwu:
			// Both web links open the same activity and differ only in the type extra, 2 here and
			// 1 below.
			Intent fuwuIntent = new Intent(getActivity(),WebActivity.class);
			fuwuIntent.putExtra("type", 2);
			fuwuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(fuwuIntent);
			break;
			// 策略
			case R.id.tv_celue:
				Intent celueIntent = new Intent(getActivity(),WebActivity.class);
				celueIntent.putExtra("type", 1);
				celueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(celueIntent);
				break;
		}
		// Runs after every case, so the flags always mirror the buttons, even for clicks that
		// don't touch them.
		wifiSelected = mBtWifi.isSelected();
		pushSelected = mBtPush.isSelected();
	}

	private void showLogoutDialog() {
		DialogUtils.createConfirmDialog(getActivity(), R.string.login_out,
				R.string.login_out_config, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After logging out, the hosting activity is finished so the settings
						// screen closes.
						logout();
						getActivity().finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Logs out of the Youzan SDK and clears the stored login flag, so the logout row is hidden the
	 * next time the screen is built.
	 */
	private void logout() {
		YouzanSDK.userLogout(getActivity());
		PreferenceUtils.getInstance(getActivity()).putBoolean("preference_key_is_login",false);
	}

	/**
	 * Adds the sizes of the two Volley folders under the app cache dir and shows the total
	 * formatted. The image cache that clearCache also empties is not counted.
	 */
	private void updateCacheSize() {
		File cacheFile = new File(attachedActivity.getCacheDir(), "volley");
		File cacheFile_json = new File(attachedActivity.getCacheDir(),
				"volley_json");
		long cacheSize = AppUtils.getFolderSize(cacheFile)
				+ AppUtils.getFolderSize(cacheFile_json);
		mTvCache.setText(AppUtils.formatFileSize(cacheSize));
	}

	private void clearCache() {
		DialogUtils.createConfirmDialog(attachedActivity, R.string.hint,
				R.string.clean_cache_message,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empties the two Volley folders and the image cache folder and clears the
						// download manager. The label is then set to a formatted zero instead of
						// measuring again.
						File cacheFile = new File(
								attachedActivity.getCacheDir(), "volley");
						deleteFiles(cacheFile);
						File cacheFile_json = new File(
								attachedActivity.getCacheDir(), "volley_json");
						deleteFiles(cacheFile_json);
						File imageCacheFile = new File(
								MyApplication.imageCacheDir);
						deleteFiles(imageCacheFile);
						MomentDownloadManager.getInstance(getContext())
								.clearAll();
						mTvCache.setText(AppUtils.formatFileSize(0L));
					}
				}, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Only the direct children of rootFile are deleted, without checking results. File.delete does
	 * not remove a non-empty directory, and a missing or non-directory root makes listFiles return
	 * null, so nothing happens.
	 */
	public synchronized void deleteFiles(File rootFile) {
		File[] files = rootFile.listFiles();

		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private PreferenceUtils prefs;
	/**
	 * Carry the button states from onClick to the next onResume.
	 */
	private boolean wifiSelected, pushSelected;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
}

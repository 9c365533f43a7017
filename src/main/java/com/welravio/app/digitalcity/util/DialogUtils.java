/*
 * Builds the app's dialogs and handles a few screen tasks: confirm and message alerts with fixed
 * OK/Cancel labels, spinner progress dialogs sized to the screen or to dimension resources, saving
 * a bitmap as JPEG, hiding the soft keyboard, and gating navigation on a stored login flag. The
 * sized progress builders show the dialog only to lay out and resize its window and then hide it,
 * so callers call show() when needed. checkLogin both answers and, on false, opens the login
 * screen, which openPersonalCenter relies on.
 */
package com.welravio.app.digitalcity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.PersonalCenterActivity;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.widget.dialog.CustomProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DialogUtils {

	/**
	 * 创建对话框(资源形式菜单)
	 */
	public static Dialog createConfirmDialog(Context context, int title, int message,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		// Title and message are string resource ids; the buttons always use R.string.ok and
		// R.string.cancel.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.ok, yesListener);
		dialog.setNegativeButton(R.string.cancel, noListener);
		return dialog.create();
	}
	
	/**
	 * 创建对话框(纯文本形式菜单)
	 */
	public static Dialog createConfirmDialogText(Context context, String title, String message,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener) {
		// Same as createConfirmDialog but takes literal title and message strings.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.ok, yesListener);
		dialog.setNegativeButton(R.string.cancel, noListener);
		return dialog.create();
	}

	/**
	 * 创建对话框
	 */
	public static Dialog createMessageDialog(Context context, String title, String message,
			DialogInterface.OnClickListener yesListener) {
		// Single OK button, with no negative action.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.ok, yesListener);
		return dialog.create();
	}

	/**
	 * 创建等待对话框(指定资源信息)
	 */
	public static ProgressDialog createProgressDialogRes(Context context, int message) {
		String content = context.getResources().getString(message);
		return createProgressDialog(context, content);
	}

	/**
	 * 创建对话框
	 */
	public static ProgressDialog createSearchProgressDialog(Context context) {
		// Cancelable and not shown; the caller shows it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
        dialog.setMessage("正在搜索....");
		return dialog;
	}

	/**
	 * 创建等待对话框（设置了宽度）
	 */
	public static ProgressDialog createProgressDialog(Context context, String message) {

		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		// Shown first so the window is set up before its attributes are read and changed; the
		// hide() below leaves it sized but invisible.
		dialog.show();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Three quarters of MyApplication.screenWidth: 1080 px gives 810 px, and integer division
		// drops any fraction.
		lp.width = (MyApplication.screenWidth * 3)/4; // 设置宽度
		LogUtils.logDebug("dialog width=" + lp.width);
		dialog.getWindow().setAttributes(lp);
		dialog.hide();

		return dialog;
	}

	/**
	 * 创建上传等待对话框(指定资源信息)
	 */
	public static CustomProgressDialog createUploadProgressDialogRes(Context context, int message) {
		String content = context.getResources().getString(message);
		return createUploadProgressDialog(context, content);
	}

	/**
	 * 创建等待对话框
	 */
	public static CustomProgressDialog createUploadProgressDialog(Context context, String message) {
		// Not shown here; the width comes from a dimension resource, truncated to int pixels.
		CustomProgressDialog dialog = new CustomProgressDialog(context);

		dialog.setMessage(message);
		dialog.setWidth((int) context.getResources().getDimension(R.dimen.width_upload_progressbar_dialog));
		return dialog;
	}

	/**
	 * 创建等待对话框(紧缩)
	 */
	public static ProgressDialog createCompactProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setCanceledOnTouchOutside(false);
		// The built-in progress and message views are looked up only after show(), once the
		// dialog's layout exists; the casts assume both sit in a LinearLayout and would throw
		// ClassCastException otherwise.
		dialog.show();
		// 进度条边距
		View viewProgress = (View) dialog.findViewById(android.R.id.progress);
		LinearLayout.LayoutParams layoutParamsProgress = (LinearLayout.LayoutParams)viewProgress.getLayoutParams();
		// Zero margins on all four sides let the spinner sit tight so the dialog can stay narrow.
		layoutParamsProgress.setMargins(0, 0, 0, 0);
		viewProgress.setLayoutParams(layoutParamsProgress);
		// 文本宽度
		View viewMessage = (View) dialog.findViewById(android.R.id.message);
		LinearLayout.LayoutParams layoutParamsMessage = (LinearLayout.LayoutParams) viewMessage.getLayoutParams();
		// No message is set, so the message view wraps to its content instead of filling the
		// width.
		layoutParamsMessage.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewMessage.setLayoutParams(layoutParamsMessage);
		// 宽度
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) context.getResources().getDimensionPixelSize(R.dimen.progress_dialog_width); // 设置宽度
		lp.alpha = 1f;// 透明度 0（透明） ~ 1（不透明）
		lp.dimAmount = 0f;// 黑暗度(背景)

		dialog.getWindow().setAttributes(lp);

		dialog.hide();
		return dialog;
	}

	/**
	 * 保存bitmap到指定的file路径之中
	 */
	public static String saveBitmapToFile(Bitmap mBitmap, File file) {
		String mResultFile = null;
		FileOutputStream fout;
		try {
			// Returns null when the file cannot be opened or writing fails, and the absolute path
			// otherwise.
			fout = new FileOutputStream(file);

			if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
				fout.flush();
				fout.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return mResultFile;
		} catch (IOException e) {
			e.printStackTrace();
			return mResultFile;
		}

		mResultFile = file.getAbsolutePath();
		return mResultFile;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Uses the decor view's token so it works whichever view has focus; HIDE_NOT_ALWAYS leaves
		// open a keyboard the user forced open.
		inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboardFromView(EditText v) {
		InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Same hide request, using the given EditText's window token.
		manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 打开个人中心页面
	 */
	public static void openPersonalCenter(Context context, String uid) {
		// A logged-out user is sent to the login screen by checkLogin, and the profile is not
		// opened.
		if (!checkLogin(context)) {
			return;
		}
		Intent intent = new Intent(context, PersonalCenterActivity.class);
		intent.putExtra("INTENT_KEY_PERSON_ID", uid);
		context.startActivity(intent);
	}

	/**
	 * 检查登陆
	 */
	public static boolean checkLogin(Context context) {
		PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(context);
		boolean isLogin = preferenceUtils.getBoolean("preference_key_is_login");
		if (!isLogin) {
			// A false result has already started LoginActivity, so callers only need to return.
			context.startActivity(new Intent(context, LoginActivity.class));
			return false;
		}
		return true;
	}
}

/*
 * Registers a new member by phone in up to three server calls that all go through send() and one
 * shared RequestQueue and loading dialog. The get-code button validates the phone, posts an SMS
 * request and, once the server answers, locks itself for a 120-second countdown. The register
 * button validates the phone and the other four fields, then posts the code for checking; only a
 * "success" status leads to signup(). A successful signup writes the account into PreferenceUtils,
 * marks the member logged in and returns RESULT_OK. The queue is created in onCreate and cancelled
 * and stopped in onDestroy, so requests may only be sent between those two calls.
 */
package com.welravio.app.digitalcity.activity.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.AccountParamsJson;
import com.welravio.app.digitalcity.api.JsonLoader;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.base.ResultCallback;
import com.welravio.app.digitalcity.bean.AccountParamBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ToastUtils;

/**
 * Sign-up with an SMS code: fetchsmscode, then checksmscode and signup. The new member is logged
 * in and RESULT_OK goes back to LoginActivity, which then finishes too.
 */
public class RegisterActivity extends BaseConfigActivity {

	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText nameEdit;
	private EditText pwdEdit;
	private EditText confirmPwdEdit;
	private TextView getCodeButton;
	private Dialog loadingDialog;
	private RequestQueue requestQueue;
	/**
	 * Seconds left on the get-code button: startCountdown sets it to 120, and each tick shows it
	 * and then subtracts one.
	 */
	private int countdownSeconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewQuiet(R.layout.login_register_activity, true);
		// One queue serves every request from this screen; onDestroy cancels and stops it.
		requestQueue = Volley.newRequestQueue(this);
		phoneEdit = (EditText) findViewById(R.id.et_register_phone);
		codeEdit = (EditText) findViewById(R.id.et_register_code);
		nameEdit = (EditText) findViewById(R.id.et_name);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);
		getCodeButton = (TextView) findViewById(R.id.tv_register_get_code);
		// A single dialog is shared by all requests; Reply.onStart shows it.
		loadingDialog = DialogUtils.createProgressDialogRes(this, R.string.loading);
	}

	public void onGetVerifyCodeClicked(View v) {
		if (checkPhone()) {
			// The button stays enabled until a success reply arrives, so a failed request leaves
			// it clickable for another try.
			send(AccountParamsJson.getApiUrl(), AccountParamsJson.buildFetchSmsCodeJson(text(phoneEdit)),
					ResultBean.class, new Reply<ResultBean>() {
						@Override
						public void onSuccess(ResultBean entry) {
							ToastUtils.showToast(RegisterActivity.this, entry.getMessage(), R.drawable.ic_toast_happy);
							startCountdown();
						}
					});
		}
	}

	public void onRegisterClicked(View v) {
		if (!checkPhone()) {
			return;
		}
		// Zero means no error. The checks run in order and report only the first problem: with
		// both code and name empty, only the code prompt is shown.
		int message = 0;
		if (text(codeEdit).equals("")) {
			message = R.string.login_please_input_code;
		} else if (text(nameEdit).equals("")) {
			message = R.string.login_please_input_name;
		} else if (text(pwdEdit).equals("")) {
			message = R.string.login_please_input_pwd;
		} else if (text(confirmPwdEdit).equals("")) {
			message = R.string.login_please_input_repetpd;
		} else if (!text(pwdEdit).equals(text(confirmPwdEdit))) {
			message = R.string.login_please_input_not_equal;
		}
		if (message != 0) {
			ToastUtils.showToast(this, message, R.drawable.ic_toast_happy);
			return;
		}
		// The code is verified before any account is created; signup() runs only when this check
		// returns status "success".
		send(AccountParamsJson.getApiUrl(), AccountParamsJson.buildCheckSmsCodeJson(text(phoneEdit), text(codeEdit)),
				ResultBean.class, new Reply<ResultBean>() {
					@Override
					public void onSuccess(ResultBean entry) {
						if ("success".equals(entry.getStatus())) {
							signup();
						} else {
							// Any other status shows the same wrong-code toast, whatever message
							// the server sent.
							ToastUtils.showToast(RegisterActivity.this, R.string.login_error_verifcode, R.drawable.ic_toast_sad);
						}
					}
				});
	}

	private void signup() {
		// The password goes out as the MD5 of the typed text, and the SMS code is sent again with
		// the signup; the unused fields are null.
		String json = AccountParamsJson.buildSignupJson(text(nameEdit), AppUtils.md5(text(pwdEdit)), null,
				text(phoneEdit), null, null, text(codeEdit), null);
		send(AccountParamsJson.getSignupUrl(), json, AccountParamBean.class, new Reply<AccountParamBean>() {
			@Override
			public void onSuccess(AccountParamBean entry) {
				// On a failed signup the activity stays open and shows the server's own message.
				if (!"success".equals(entry.getStatus())) {
					ToastUtils.showToast(RegisterActivity.this, entry.getMessage(), R.drawable.ic_toast_sad);
					return;
				}
				// The account fields come from the reply, except the login name, which is the name
				// typed on this screen.
				PreferenceUtils pref = PreferenceUtils.getInstance(RegisterActivity.this);
				pref.putString("preference_user_id", entry.getId());
				pref.putString("preference_user_name", entry.getNickname());
				pref.putString("preference_users_login_name", text(nameEdit));
				pref.putString("preference_users_phone", entry.getPhone());
				pref.putString("preference_users_pwd", text(pwdEdit));
				pref.putString("preference_users_face_url", entry.getAvatarImg());
				pref.putString("preference_users_token", entry.getToken());
				// The login flag is written only after every account field has been stored.
				pref.putBoolean("preference_key_is_login", true);
				ToastUtils.showToast(RegisterActivity.this, R.string.login_register_success, R.drawable.ic_toast_happy);
				// RESULT_OK tells the caller that the member is now logged in.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private boolean checkPhone() {
		String phone = text(phoneEdit);
		if (phone.equals("")) {
			ToastUtils.showToast(this, R.string.login_please_input_phone, R.drawable.ic_toast_happy);
			return false;
		}
		// Accepts exactly 11 digits that start with 13, 14, 15, 17 or 18. For example,
		// "13800000001" passes, while "12800000001" and any 10-digit number fail.
		if (!phone.matches("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$")) {
			// Focus moves back to the phone field only for a bad format; an empty field just shows
			// a toast.
			phoneEdit.requestFocus();
			ToastUtils.showToast(this, R.string.login_please_input_phone_valid, R.drawable.ic_toast_happy);
			return false;
		}
		return true;
	}

	private void startCountdown() {
		getCodeButton.setEnabled(false);
		// The first tick shows 120 and the tick that shows 0 drops the count to -1. The next tick,
		// about 121 seconds after the start, re-enables the button.
		countdownSeconds = 120;
		final String format = getString(R.string.login_get_verifcode_left);
		// The Handler is created on the UI thread, so each tick can change the button's views
		// directly.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (countdownSeconds < 0) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(R.string.login_get_verifcode);
				} else {
					getCodeButton.setText(String.format(format, countdownSeconds--));
					// The runnable posts itself again every second until the count falls below
					// zero.
					handler.postDelayed(this, 1000);
				}
			}
		});
	}

	private static String text(EditText edit) {
		// An empty field yields "", which is the value the validation checks compare against.
		return edit.getEditableText().toString();
	}

	/**
	 * Each request gets a new loader. The callback is attached before load() so that Reply.onStart
	 * can show the dialog.
	 */
	private <T> void send(String url, String json, Class<T> type, Reply<T> reply) {
		JsonLoader<T> loader = new JsonLoader<T>();
		loader.setCallback(reply);
		loader.load(requestQueue, url, json, type);
	}

	/** Shows the loading dialog while a request runs; a network failure shows net_error_retry. */
	private abstract class Reply<T> implements ResultCallback<T> {
		@Override
		public void onStart() {
			loadingDialog.show();
		}

		@Override
		public void onFailure(ProviderResult res) {
			loadingDialog.dismiss();
			// Only a "failure" status shows the retry toast; any other status just closes the
			// dialog.
			if (res.getStatus().equals("failure")) {
				ToastUtils.showToast(RegisterActivity.this, R.string.net_error_retry, R.drawable.ic_toast_sad);
			}
		}
	}

	public void onBackClick(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The always-true filter cancels every queued request, and Volley does not deliver
		// responses for cancelled requests. The queue is then stopped and released.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
	}
}

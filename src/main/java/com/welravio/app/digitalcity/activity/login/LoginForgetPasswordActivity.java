/*
 * Resets a forgotten password in two steps driven by the step field. In step 1 the user requests
 * an SMS code for a validated phone number, which starts a 120-second countdown on the code
 * button, and then submits the code. A "success" reply calls showNewPasswordStep, which swaps the
 * layouts and sets step to 2. In step 2 the new password is checked against its confirmation and
 * sent, MD5-hashed, with the same phone number, and the activity finishes on success. All requests
 * share one Volley queue, which onDestroy cancels and stops.
 */
package com.welravio.app.digitalcity.activity.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.AccountParamsJson;
import com.welravio.app.digitalcity.api.JsonLoader;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.base.ResultCallback;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.util.DialogUtils;

public class LoginForgetPasswordActivity extends BaseConfigActivity {

	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;

	/**
	 * Stays -1 until onCreate sets it to 1. onNextClicked ignores any value other than 1 or 2.
	 */
	private int step = -1;

	private Button doneButton;
	private TextView getCodeButton;
	private TextView titleView;
	private Dialog loadingDialog;

	private View verifyCodeLayout;
	private View newPwdLayout;

	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewQuiet(R.layout.login_forget_pwd_activity, true);

		requestQueue = Volley.newRequestQueue(this);

		titleView = (TextView) findViewById(R.id.tv_title);

		verifyCodeLayout = findViewById(R.id.ll_verifyCode);
		newPwdLayout = findViewById(R.id.ll_new_pwd);

		phoneEdit = (EditText) findViewById(R.id.id_login_forget_editText_phone);
		codeEdit = (EditText) findViewById(R.id.id_login_forget_editText_code);

		newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
		confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_pwd);

		doneButton = (Button) findViewById(R.id.id_login_forget_bt_done);
		getCodeButton = (TextView) findViewById(R.id.login_forget_get_verif_code);

		loadingDialog = DialogUtils.createProgressDialogRes(this,
				R.string.loading);
		step = 1;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The countdown runnable keeps reading this field, so a countdown still posted when the
		// screen stops continues counting down from 120 afterwards.
		countdownSeconds = 120;
	}

	public void OnGetVerifyCodeClicked(View v) {
		String phoneNumber = phoneEdit.getEditableText().toString();

		if (phoneNumber == null || phoneNumber.equals("")) {
			ToastUtils.showToast(this, R.string.login_please_input_phone,
					R.drawable.ic_toast_happy);
			return;
		}

		// The pattern accepts exactly 11 digits beginning with 13, 14, 15, 17 or 18. For example,
		// 13812345678 passes and 12812345678 fails; spaces or a country prefix make the number
		// fail.
		if (!phoneNumber.matches("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$")) {
			phoneEdit.requestFocus();
			ToastUtils.showToast(this,
					R.string.login_please_input_phone_valid,
					R.drawable.ic_toast_happy);
			return;
		}

		requestVerifyCode();
	}

	private void requestVerifyCode() {
		// The number is read again from the field rather than passed in, so it is whatever the
		// field holds when the request is built.
		final String phone = phoneEdit.getEditableText().toString();
		JsonLoader<ResultBean> loader = new JsonLoader<ResultBean>();
		loader.setCallback(new ResultCallback<ResultBean>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(ProviderResult res) {
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(ResultBean entry) {
				ToastUtils.showToast(LoginForgetPasswordActivity.this,
						entry.getMessage(), R.drawable.ic_toast_happy);
				// The countdown starts only after the server answers, so a failed request leaves
				// the code button enabled for another try.
				startCountdown();
			}

		});

		String url = AccountParamsJson.getApiUrl();
		String requestBody = AccountParamsJson.buildFetchSmsCodeJson(phone);

		loader.load(requestQueue, url, requestBody, ResultBean.class);

	}

	private void startCountdown() {
		getCodeButton.setEnabled(false);
		countdownSeconds = 120;
		final String format = getString(R.string.login_get_verifcode_left);
		// The Handler is bound to the looper of the thread calling startCountdown, and each tick
		// reposts the same runnable one second later.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getCodeButton != null) {
					// Trace: the first tick shows 120 immediately and stores 119. The tick that
					// shows 0 stores -1, which re-enables the button and restores its label, so
					// the label counts from 120 down to 0 over about 120 seconds.
					getCodeButton.setText(String.format(format,
							countdownSeconds));
					countdownSeconds--;
					if (countdownSeconds < 0) {
						getCodeButton.setEnabled(true);
						getCodeButton.setText(R.string.login_get_verifcode);
					} else {
						handler.postDelayed(this, 1000);
					}
				}
			}
		});
	}

	private int countdownSeconds = 120;

	public void onNextClicked(View v) {
		switch (step) {
		case 1:

			// Step 1 only checks that a code was typed; the phone field is not re-validated here.
			String code = codeEdit.getEditableText().toString();

			if (code == null || code.equals("")) {
				ToastUtils.showToast(this, R.string.login_please_input_code,
						R.drawable.ic_toast_happy);
				return;
			}

			submitVerifyCode();

			break;
		case 2:
			String newPwd = newPwdEdit.getEditableText().toString();
			if (newPwd == null || newPwd.equals("")) {
				ToastUtils.showToast(this, R.string.login_please_input_newpd,
						R.drawable.ic_toast_happy);
				return;
			}

			String confirmPwd = confirmPwdEdit.getEditableText().toString();
			if (confirmPwd == null || confirmPwd.equals("")) {
				ToastUtils.showToast(this, R.string.login_please_input_repetpd,
						R.drawable.ic_toast_happy);
				return;
			}

			// Both fields must be non-empty and equal before anything is sent.
			if (!newPwd.equals(confirmPwd)) {
				ToastUtils.showToast(this,
						R.string.login_please_input_not_equal,
						R.drawable.ic_toast_happy);
				return;
			}

			submitNewPassword();

			break;
		}
	}

	private void submitVerifyCode() {
		// The button is disabled while the check is in flight so a second tap cannot send it
		// twice; onFailure re-enables it.
		doneButton.setEnabled(false);
		String phone = phoneEdit.getEditableText().toString();
		String code = codeEdit.getEditableText().toString();
		JsonLoader<ResultBean> loader = new JsonLoader<ResultBean>();
		loader.setCallback(new ResultCallback<ResultBean>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(ProviderResult res) {
				loadingDialog.dismiss();
				doneButton.setEnabled(true);
			}

			@Override
			public void onSuccess(ResultBean entry) {

				// Only the literal status "success" advances to step 2. Any other reply shows a
				// generic wrong-code toast rather than the server's message.
				if (entry.getStatus().equals("success")) {
					showNewPasswordStep();
				} else {
					ToastUtils.showToast(LoginForgetPasswordActivity.this,
							R.string.login_error_verifcode,
							R.drawable.ic_toast_sad);
				}
			}

		});

		String url = AccountParamsJson.getApiUrl();
		String requestBody = AccountParamsJson.buildCheckSmsCodeJson(phone,
				code);

		loader.load(requestQueue, url, requestBody, ResultBean.class);
	}

	private void showNewPasswordStep() {
		// INVISIBLE keeps the step-1 layout's space. The phone field is still read later, because
		// submitNewPassword takes the phone number from it.
		verifyCodeLayout.setVisibility(View.INVISIBLE);
		newPwdLayout.setVisibility(View.VISIBLE);
		// Setting step to 2 routes the next onNextClicked to the password branch.
		step = 2;
		doneButton.setText(R.string.done);
		titleView.setText("新密码");
	}

	private void submitNewPassword() {
		String phone = phoneEdit.getEditableText().toString();
		String password = newPwdEdit.getEditableText().toString();
		JsonLoader<ResultBean> loader = new JsonLoader<ResultBean>();
		loader.setCallback(new ResultCallback<ResultBean>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(ProviderResult res) {
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(ResultBean entry) {
				if (entry.getStatus().equals("success")) {
					onPasswordChanged();
				} else {
					ToastUtils.showToast(LoginForgetPasswordActivity.this,
							entry.getMessage(), R.drawable.ic_toast_sad);
				}
			}

		});

		String url = AccountParamsJson.getApiUrl();
		// The request carries the phone number and the MD5 digest of the new password; the
		// verified SMS code is not sent again.
		String requestBody = AccountParamsJson.buildForgotPasswordJson(phone,
				AppUtils.md5(password));

		loader.load(requestQueue, url, requestBody, ResultBean.class);
	}

	private void onPasswordChanged() {
		ToastUtils.showToast(this, R.string.login_change_pwd_success,
				R.drawable.ic_toast_happy);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling every request stops late callbacks from touching this activity's dialog and
		// views after it is gone.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
	}
}

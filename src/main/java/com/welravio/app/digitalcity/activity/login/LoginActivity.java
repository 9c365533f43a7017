/*
 * Shows a sign-in screen that checks the entered name and password, sends them to the account API
 * through a Volley queue, and on success stores the returned profile in PreferenceUtils before
 * finishing with RESULT_OK. A "remember password" checkbox controls whether the stored name and
 * password are filled back into the fields each time the screen starts. The request queue and
 * ShareSDK are set up in onCreate and torn down in onDestroy. A successful registration started
 * from here also closes this screen with RESULT_OK.
 */
package com.welravio.app.digitalcity.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.AccountParamsJson;
import com.welravio.app.digitalcity.api.JsonLoader;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.base.ResultCallback;
import com.welravio.app.digitalcity.bean.AccountParamBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;

public class LoginActivity extends BaseConfigActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Created in onCreate and used by login; onDestroy cancels, stops and nulls it, so login must
	 * not run after destruction.
	 */
	private RequestQueue requestQueue;

	private EditText usernameEdit;
	private EditText passwordEdit;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewQuiet(R.layout.login_activity, true);
		requestQueue = Volley.newRequestQueue(this);
		PreferenceUtils pref = PreferenceUtils.getInstance(this);
		CheckBox rememberBox = (CheckBox) findViewById(R.id.cb_login_remember_pwd);
		// The saved state is applied before the listener is attached, so restoring it does not
		// write the same value back through onCheckedChanged.
		rememberBox.setChecked(pref.getBoolean("preference_key_is_rember_pwd"));
		rememberBox.setOnCheckedChangeListener(this);

		usernameEdit = (EditText) findViewById(R.id.id_login_editText_username);
		passwordEdit = (EditText) findViewById(R.id.id_login_editText_pwd);

		loadingDialog = DialogUtils.createProgressDialogRes(this,
				R.string.login_loging);

		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
	}

	@Override
	protected void onStart() {
		// The fields are cleared on every start so earlier input does not linger; fillSavedAccount
		// then refills them only when remembering is enabled.
		usernameEdit.setText("");
		passwordEdit.setText("");

		fillSavedAccount();

		super.onStart();
	}

	private void fillSavedAccount() {
		PreferenceUtils pref = PreferenceUtils.getInstance(this);
		// With the flag off, both fields stay empty.
		if (pref.getBoolean("preference_key_is_rember_pwd")) {
			usernameEdit.setText(pref
					.getString("preference_users_login_name"));
			passwordEdit.setText(pref
					.getString("preference_users_pwd"));
		}
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		// The filter accepts every request, so all pending calls are cancelled and Volley delivers
		// no response to this destroyed activity.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
		super.onDestroy();
	}

	public void onLoginClicked(View v) {
		String userNmae = usernameEdit.getEditableText().toString();
		String pwd = passwordEdit.getEditableText().toString();

		LogUtils.logDebug("userNmae=" + userNmae);

		// The name is checked first, so when both fields are empty only the name prompt is shown.
		if (userNmae == null || userNmae.equals("")) {
			ToastUtils.showToast(this, R.string.login_please_input_name,
					R.drawable.ic_toast_happy);
			return;
		}
		if (pwd == null || pwd.equals("")) {
			ToastUtils.showToast(this, R.string.login_please_input_username,
					R.drawable.ic_toast_happy);
			return;
		}
		login(userNmae, pwd);
	}

	public void login(String user, String pwd) {
		JsonLoader<AccountParamBean> loader = new JsonLoader<AccountParamBean>();
		// The callback shows the dialog when loading starts; failures dismiss it, and successes
		// are passed to handleLoginResult.
		loader.setCallback(new ResultCallback<AccountParamBean>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(ProviderResult res) {
				// Only the status "failure" shows the network toast; any other failure status just
				// closes the dialog.
				if (res.getStatus().equals("failure")) {
					ToastUtils.showToast(LoginActivity.this,
							R.string.net_error_retry, R.drawable.ic_toast_sad);
				}

				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(AccountParamBean entry) {
				handleLoginResult(entry);
			}

		});

		String url = AccountParamsJson.getApiUrl();
		// The password is sent hashed by AppUtils.md5, while the name is sent as typed.
		String requestBody = AccountParamsJson.buildSigninJson(user,
				AppUtils.md5(pwd));

		loader.load(requestQueue, url, requestBody, AccountParamBean.class);
	}

	public void handleLoginResult(AccountParamBean entry) {
		// A null entry or status does nothing; a status other than "success" shows the server's
		// message and leaves the screen open.
		if (entry != null && entry.getStatus() != null) {
			if (entry.getStatus().equals("success")) {
				saveUserInfo(entry.getId(), entry.getNickname(),
						entry.getEmail(), entry.getPhone(),
						entry.getSignature(), entry.getCredit(),
						entry.getAvatarImg(), entry.getToken());

				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtils.showToast(this, entry.getMessage(),
						R.drawable.ic_toast_sad);
			}
		}
	}

	public void saveUserInfo(String id, String nickname, String email,
			String phone, String signature, int credit, String imgUrl,
			String token) {
		PreferenceUtils pref = PreferenceUtils.getInstance(this);
		// The login name and password come from the edit fields rather than the response; these
		// are the values fillSavedAccount reads back.
		pref.putString("preference_user_id", id);
		pref.putString("preference_user_name", nickname);
		pref.putString("preference_users_login_name", usernameEdit
				.getEditableText().toString());
		pref.putString("preference_users_email", email);
		pref.putString("preference_users_phone", phone);
		pref.putString("preference_users_signature", signature);
		pref.putInt("preference_users_credit", credit);
		pref.putString("preference_users_pwd", passwordEdit
				.getEditableText().toString());
		pref.putString("preference_users_face_url", imgUrl);
		pref.putString("preference_users_face_path", null);
		pref.putString("preference_users_token", token);

		// The logged-in flag is written after all profile fields.
		pref.putBoolean("preference_key_is_login", true);
	}

	public void onRegisterNewClicked(View v) {
		// Request code 3 is the one handled in onActivityResult.
		startActivityForResult(new Intent(this, RegisterActivity.class),
				3);
	}

	public void onForgetPwdClicked(View v) {
		startActivity(new Intent(this, LoginForgetPasswordActivity.class));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferenceUtils pref = PreferenceUtils.getInstance(this);
		// Each toggle is saved at once, and onCreate and fillSavedAccount read this key.
		pref.putBoolean("preference_key_is_rember_pwd", isChecked);
	}

	public void onBackClick(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:
			// A successful registration counts as a login, so the result is passed on to this
			// screen's caller; other results keep the login screen open.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

}

/*
 * Sends user feedback: onSubminClicked checks the content and the optional email, then posts them
 * with the stored user name. The post goes through JsonLoader to the URL under feed.pre.api.url.
 * The ResultCallback shows the progress dialog when the request starts and reports the server's
 * status with a toast, closing the screen on success. onDestroy cancels and stops the Volley queue
 * so no reply arrives afterwards.
 */
package com.welravio.app.digitalcity.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.JsonLoader;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.base.ResultCallback;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.util.ToastUtils;

public class FeedBackActivity extends BaseConfigActivity {

	private EditText contentInput;
	private EditText emailInput;
	private RequestQueue requestQueue;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);

		contentInput = (EditText) findViewById(R.id.id_feedback_content);
		emailInput = (EditText) findViewById(R.id.id_feedback_email);
		requestQueue = Volley.newRequestQueue(this);
		progressDialog = DialogUtils.createCompactProgressDialog(this);

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		contentInput = null;
		emailInput = null;
		progressDialog = null;
		// Pending requests are cancelled before the queue stops, so no callback runs once the
		// views and dialog fields are cleared.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
	}

	/**
	 * Empty content stops with a prompt, and content is not trimmed, so spaces alone pass. The
	 * email may be left empty; otherwise it must match the pattern, or focus moves to the email
	 * field with a prompt and nothing is sent.
	 */
	public void onSubminClicked(View v) {
		String content = contentInput.getEditableText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(this, R.string.please_input_feedback,
					R.drawable.ic_toast_happy);
		} else {
			String email = emailInput.getEditableText().toString();
			if (email == null || email.equals("") || 
					email.matches("^([a-z0-9A-Z]+[_]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
				JsonLoader<ResultBean> loader = new JsonLoader<ResultBean>();
				ResultCallback<ResultBean> callback = new ResultCallback<ResultBean>() {

					@Override
					public void onStart() {
						progressDialog.show();
					}

					@Override
					public void onFailure(ProviderResult result) {
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResultBean bean) {
						String status = bean.getStatus();
						// A null status or any status other than success gives the error toast and
						// keeps the screen open for another try.
						if (status != null && status.equals("success")) {
							ToastUtils.showToast(FeedBackActivity.this,
									R.string.feedback_success,
									R.drawable.ic_toast_happy);
							finish();
						} else {
							ToastUtils.showToast(FeedBackActivity.this,
									R.string.feedback_error,
									R.drawable.ic_toast_sad);
						}
					}
				};
				loader.setCallback(callback);

				PreferenceUtils pref = PreferenceUtils.getInstance(this);
				ServiceConfig config = ServiceConfig.getInstance();
				String userName = pref
						.getString("preference_user_name");
				String url = config.getUrl("feed.pre.api.url");
				String params = RequestBuilder.buildFeedbackParams(userName,
						content, email);

				loader.load(requestQueue, url, params, ResultBean.class);
			} else {
				emailInput.requestFocus();
				ToastUtils.showToast(this,
						R.string.login_please_input_email_valid,
						R.drawable.ic_toast_happy);
			}
		}

	}

}

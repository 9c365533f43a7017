/*
 * Collects a sign-up for the item whose summaryId arrives in the starting intent, checks the form,
 * and posts it through NetworkRequester to the URL configured under feed.pre.api.url. onCreate
 * binds the form fields and the submit button. The button runs submit, and the request callback
 * shows and hides the progress dialog. On success the callback hands the entered head count back
 * to the caller as the activity result and then finishes.
 */
package com.welravio.app.digitalcity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.http.NetworkRequester;

public class BaoMingActivity extends BaseActivity implements View.OnClickListener {
	protected RequestQueue requestQueue;
	protected Dialog progressDialog;

	private EditText phoneInput;
	private EditText nameInput;
	private EditText numInput;
	private EditText otherInput;
	/**
	 * Read once from the starting intent; it stays null if the extra is absent and is then sent as
	 * is in the request parameters.
	 */
	private String summaryId;
	/**
	 * Kept as a field rather than a local so the asynchronous success callback can put the value
	 * from the latest submit into the result intent.
	 */
	private String num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bao_ming);

		Intent intent = getIntent();
		if (intent != null) {
			summaryId = intent.getStringExtra("summaryId");
		}

		progressDialog = DialogUtils.createCompactProgressDialog(this);
		requestQueue = Volley.newRequestQueue(this);
		Button btn_submit = (Button) findViewById(R.id.activity_bao_ming_submit);
		btn_submit.setOnClickListener(this);

		phoneInput = (EditText) findViewById(R.id.activity_bao_ming_phone);
		nameInput = (EditText) findViewById(R.id.activity_bao_ming_name);
		numInput = (EditText) findViewById(R.id.activity_bao_ming_num);
		otherInput = (EditText) findViewById(R.id.activity_bao_ming_other);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every pending request is cancelled before the queue stops, so Volley delivers no
		// response to a callback that would touch the dialog and finish a destroyed activity.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
		phoneInput = null;
		nameInput = null;
		numInput = null;
		otherInput = null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_bao_ming_submit:
			submit();
			break;
		}
	}

	/**
	 * Checks phone, then name, then head count, and stops at the first empty one with a prompt, so
	 * one message shows per tap; the extra note is optional. Values are trimmed first, so input of
	 * only spaces counts as empty.
	 */
	public void submit() {
		String phone = phoneInput.getText().toString().trim();
		String name = nameInput.getText().toString().trim();
		num = numInput.getText().toString().trim();
		String other = otherInput.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(num)) {
			Toast.makeText(this, "请输入人数", Toast.LENGTH_SHORT).show();
		} else {
			other = TextUtils.isEmpty(other) ? "" : other;
			PreferenceUtils pref = PreferenceUtils.getInstance(this);
			ServiceConfig config = ServiceConfig.getInstance();
			String url = config.getUrl("feed.pre.api.url");
			pref.getString("preference_user_id");
			// The four fields and summaryId become one JSON string, sent as the single form
			// parameter named json.
			String params = RequestBuilder.buildActivitySignupParams(summaryId, phone, name, num, other);

			NetworkRequester<ResultBean> requester = new NetworkRequester<ResultBean>();
			RequestCallback<ResultBean> callback = new RequestCallback<ResultBean>() {

				@Override
				public void onStart() {
					progressDialog.show();
				}

				@Override
				public void onResult(RequestResult result, ResultBean bean) {
					progressDialog.dismiss();
					if (result.isSuccess()) {
						// Only the statuses success and failure give feedback; any other status
						// leaves the screen open with no message.
						if (bean.getStatus().equals("success")) {
							Toast.makeText(BaoMingActivity.this,
									"报名成功.",
									Toast.LENGTH_SHORT)
									.show();
							
							Intent it = new Intent();
							// The caller reads the entered head count from the num extra when the
							// result is RESULT_OK.
							it.putExtra("num", num);
							BaoMingActivity.this.setResult(RESULT_OK, it);
							BaoMingActivity.this.finish();
							
						} else if (bean.getStatus().equals("failure")) {
							Toast.makeText(BaoMingActivity.this,
									bean.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}

					} else {
						// A request that RequestResult does not report as a success gets a generic
						// try-again-later prompt.
						Toast.makeText(BaoMingActivity.this,
								"报名失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}

				}
			};
			requester.setCallback(callback);
			requester.postRequest(requestQueue,	url,
					NetworkRequester.singleParam("json", params), ResultBean.class);
		}
	}

}

/*
 * Searches by a typed keyword and shows each matching item's title and description as plain text.
 * The search button checks the input, hides the keyboard and asks ContentDetailCache for content
 * under the menu id "traffic", using this fragment's own Volley queue. A progress dialog stays up
 * while the request runs. Toasts report empty input, network failure or no matches, and the queue
 * made in onCreate is cancelled and stopped in onDestroy.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.cache.ContentDetailCache;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.ToastUtils;

public class LineContentFragment extends BaseFragment {
	private EditText inputField;

	private View searchButton;

	private Dialog loadingDialog;

	private RequestQueue requestQueue;

	private TextView resultView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One queue per fragment instance, alive from onCreate until onDestroy tears it down.
		requestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.content_fragment_line, null);
		inputField = (EditText) root.findViewById(R.id.content_line_et);
		searchButton = root.findViewById(R.id.content_line_bt_find);
		resultView = (TextView) root.findViewById(R.id.content_line_tv_content);
		// The dialog is created once per view and reused; requestLine's callback shows it and
		// dismisses it.
		loadingDialog = DialogUtils.createProgressDialogRes(getActivity(), R.string.loading_wait);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The listener is attached here, after onCreateView has bound searchButton.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both fields are emptied on every start, so a returning user sees a blank search.
		resultView.setText("");
		inputField.setText("");
	}

	@Override
	public void onDestroy() {
		// Every pending request is cancelled, because the filter accepts all, before the queue is
		// stopped. The views are nulled afterwards.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
		super.onDestroy();
		inputField = null;
		resultView = null;
		searchButton = null;
		loadingDialog = null;
	}

	private void performSearch() {
		String text = inputField.getText().toString();
		// Only null or zero-length input is rejected; whitespace-only text such as "  " is still
		// sent.
		if (TextUtils.isEmpty(text)) {
			ToastUtils.showToast(attachedActivity, R.string.line_input, R.drawable.ic_toast_happy);
		} else {
			DialogUtils.hideKeyboard(getActivity());
			requestLine(text);
			// The old result is cleared once the request has been issued.
			resultView.setText("");
		}
	}

	private void requestLine(String key) {
		CategoryTargetView categoryTarget = new CategoryTargetView();
		// The query always uses the fixed menu id "traffic" and page 0; the typed key goes in as
		// the search keyword, refreshing the cache so each key is fetched anew.
		categoryTarget.setMenuId("traffic");
		// The trailing arguments pass page 0, refresh true and the typed key.
		ContentDetailCache.getDetailInstance().load(requestQueue, new ResponseCallback<Content>() {
			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onResult(RequestResult result, Content data) {
				// The dialog is dismissed before the outcome is checked, so it closes on failure
				// as well.
				loadingDialog.dismiss();
				if (result.isSuccess()) {
					showLineContent(data);
				} else {
					ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
				}
			}
		}, categoryTarget, 0, true, key);
	}

	private void showLineContent(Content data) {
		// A missing content body and an empty item array both lead to the same "no such line"
		// toast.
		if (data.getContent() == null) {
			ToastUtils.showToast(attachedActivity, R.string.no_this_line, R.drawable.ic_toast_sad);
		} else {
			ContentItem[] lines = data.getContent().getItems();
			if (lines == null || lines.length == 0) {
				ToastUtils.showToast(attachedActivity, R.string.no_this_line, R.drawable.ic_toast_sad);
			} else {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < lines.length; i++) {
					ContentItem item = lines[i];
					// Each item becomes its title, a blank line, its description and a newline.
					// For example, items (A, x) and (B, y) give "A\n\nx\nB\n\ny\n".
					sb.append(item.getTitle()).append("\n\n").append(item.getDescription()).append("\n");
				}
				resultView.setText(sb.toString());
			}
		}
	}

}

/*
 * Shows the scanned text and, when the whole text is a single http or https link, also loads that
 * link in the page below it.
 */
package com.welravio.app.digitalcity.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;

/**
 * The result of a code scan ("result"): a link is opened in the page, any other text is shown.
 */
public class ScanningResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanning_result);
		String result = getIntent().getStringExtra("result");
		TextView text = (TextView) findViewById(R.id.scanning_result_text);
		WebView web = (WebView) findViewById(R.id.scanning_result_web);
		text.setText(result);
		if (result != null && result.matches("(?i)https?://\\S+")) {
			web.setVisibility(View.VISIBLE);
			// A plain WebViewClient keeps followed links inside this WebView instead of handing
			// them to a browser.
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(result);
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		titleText.setText("扫描结果");
	}
}

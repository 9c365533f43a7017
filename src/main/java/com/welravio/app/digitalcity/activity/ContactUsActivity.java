/*
 * Shows contact details fetched from the URL passed in the intent extra contactUsUrl. The response
 * is a JSON array, and the Content field of its first object holds HTML. That HTML is wrapped with
 * viewport and image-width rules and rendered in a transparent WebView. The LoadingView is set to
 * 1 while the request is out, to 2 on an error or an empty reply, and to 0 once parsing has run;
 * the Volley queue lives from onCreate to onDestroy.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.widget.LoadingView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseConfigActivity {

	private RequestQueue requestQueue;
	private LoadingView loadingView;
	private WebView webView;
	private String contactUrl;
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewQuiet(R.layout.activity_contact_us, true);
		
		initActionBar2();
		
		requestQueue = Volley.newRequestQueue(this);
		loadingView = (LoadingView) findViewById(R.id.id_weather_loading_view);
		contactUrl = getIntent().getStringExtra("contactUsUrl");
		webView = (WebView) findViewById(R.id.contact_us_webview);
		webView.setBackgroundColor(0);
		webView.setClickable(false);
		webView.setDrawingCacheBackgroundColor(0x00000000);
		webView.setDrawingCacheEnabled(false);
		
		// Without a URL no request is made, and the loading view keeps the state the layout gives
		// it.
		if(contactUrl != null && contactUrl.length() > 0){
			loadContact(contactUrl);
		}
	}
	
	private void initActionBar2(){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(0);
		// The first call clears all options; the second, masked to home, up, title and custom,
		// turns on only up and title, so the home icon and any custom view stay hidden.
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_HOME|actionBar.DISPLAY_HOME_AS_UP|actionBar.DISPLAY_SHOW_TITLE|actionBar.DISPLAY_SHOW_CUSTOM, actionBar.DISPLAY_HOME_AS_UP|actionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.back);
	}
	
	/**
	 * Issues a GET, since the StringRequest form without a method is used. The loading status is
	 * set just after queuing, and Volley delivers responses on the main thread later, so status 1
	 * is in place before either listener can run.
	 */
	private void loadContact(String contactUrl){
		StringRequest request = new StringRequest(
				contactUrl, 
				new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						if(response != null && response.length() > 0){
							onContactLoaded(response);
						}else{
							if(loadingView != null){
								loadingView.setStatus(2);
							}
						}
					}},
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						if(loadingView != null){
							loadingView.setStatus(2);
						}
					}
				});
		requestQueue.add(request);
		loadingView.setStatus(1);
	}
	
	protected void onContactLoaded(String json){
		Log.d("tracelog2", "contact:" + json);
		JSONArray array;
		try {
			// A reply that is not an array, or whose element 0 lacks a Content string, is caught
			// here. content then keeps its earlier value, null on the first load, so showContent
			// may render nothing, yet the loading view still reports done.
			array = new JSONArray(json);
			JSONObject object = array.getJSONObject(0);
			content = object.getString("Content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showContent();
		if(loadingView != null){
			loadingView.setStatus(0);
		}
	}
	
	private void showContent() {
		if(content != null && content.length() > 0){
			//webview加载html5页面出现文字太小问题解决方法
			WebSettings settings = webView.getSettings();
			// UTF-8 is set as the default encoding so the HTML string decodes the same way it is
			// passed below. The single-column layout, wide viewport and overview mode fit the page
			// to the screen width.
			settings.setDefaultTextEncodingName("UTF-8");
	        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        settings.setUseWideViewPort(true);
	        settings.setLoadWithOverviewMode(true);
	        //设置图片的大小不超过屏幕尺寸
	        content = "<meta name='viewport' content='width=device-width, initial-scale=1' />"
                    + "  <style type='text/css'> "
                    + "img{ max-width:100%; } </style>" + content;
            webView.loadDataWithBaseURL(null, content, "text/html",
                    "utf-8", null);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers a destroy that comes before onCreate assigned the queue.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}
	
}

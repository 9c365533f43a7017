/*
 * Adapts the publish screen in three steps. It writes its extras into the intent before the
 * parent's onCreate runs, hides the category button after the parent has built its views, and
 * returns paiker as both the publish type and the video type.
 */
package com.example.testpic;

import android.os.Bundle;
import android.view.View;

/**
 * Publishing to 拍客 (paike, the video-reporter posts): no category to choose, a photo or video is
 * required (post type 3), and the files go up as type "paiker".
 */
public class PublishPaikeActivity extends PublishedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paike has no categories (an empty list keeps the category dialog empty); its menu is "paiker".
		getIntent().putExtra("INTENT_KEY_PARAM", new String[0]);
		getIntent().putExtra("INTENT_KEY_MENU_ID", "paiker");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		super.initViews();
		categoryButton.setVisibility(View.GONE);
	}

	@Override
	public String getPublishType() {
		return "paiker";
	}

	@Override
	public String getVideoType() {
		return "paiker";
	}
}

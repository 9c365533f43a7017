/*
 * Binds a ContentItem into a list row showing a title, click and follow counts, and up to four
 * network thumbnails. updateView looks the child views up once into a Holder and records the first
 * image's right margin from the layout. On each bind it picks a layout by the number of thumb
 * URLs: three or more fill image1, image2 and image3; exactly two fill image1 and the right-hand
 * image; fewer fill only image1, with its right margin zeroed. Each non-empty thumb becomes a full
 * URL through RequestBuilder.buildImageUrl against the "feed.pre.api.url" service entry before it
 * goes to the application's Volley ImageLoader.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;

/**
 * 左图右多图布局
 * 
 */
public class ContentItemMultiImageView extends BaseViewGroup<ContentItem> {

	/**
	 * Created on the first updateView and reused afterwards, so findViewById runs once per view
	 * instance.
	 */
	protected Holder mHolder;
	/**
	 * Right margin of image1 as inflated from the layout; the two- and three-image cases restore
	 * it after a single-image bind has set it to zero.
	 */
	private int rightMargin = 0;

	public ContentItemMultiImageView(Context context) {
		super(context);
		LayoutInflater.from(context)
				.inflate(R.layout.content_item_multiimage, this);
	}

	public ContentItemMultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context)
				.inflate(R.layout.content_item_multiimage, this);

	}

	@Override
	public void updateView() {
		super.updateView();

		// The loader comes from the application object, so the context's application must be a
		// MyApplication or this cast throws.
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_multiimage_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_multiimage_list_item_follow);
			mHolder.tvClick = (TextView) findViewById(R.id.content_multiimage_list_item_click);

			mHolder.ivImage1 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image1);
			mHolder.ivImage1.setDefaultImageResId(R.drawable.content_image_test);

			mHolder.ivImage_right = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image_right);
			mHolder.ivImage_right
					.setDefaultImageResId(R.drawable.content_image_test);

			mHolder.ivImage2 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image2);
			mHolder.ivImage2.setDefaultImageResId(R.drawable.content_image_test);

			mHolder.ivImage3 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image3);
			mHolder.ivImage3.setDefaultImageResId(R.drawable.content_image_test);
			// Read inside the one-time setup, before any branch below calls setMargins, so it
			// holds the layout's own value rather than a zero left by an earlier single-image
			// bind.
			rightMargin = ((LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams()).rightMargin;

		}

		String title = mParams.getTitle();

		String tempImageUrl = "";

		// A null or empty title hides the title view with GONE so it takes no space.
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}

		int clickCount = mParams.getClickCount();
		mHolder.tvClick.setText(clickCount + " "
				+ getContext().getString(R.string.browser));
		int followCount = mParams.getFollowCount();
		mHolder.tvFollow.setText(followCount + " "
				+ getContext().getString(R.string.follow));

		// The first thumb goes to image1 when it is non-empty; a null array, an empty array or an
		// empty first entry leaves the placeholder drawable instead.
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
			tempImageUrl = mParams.getThumbUrls()[0];
			if (tempImageUrl != null && !tempImageUrl.equals("")) {
				mHolder.ivImage1.setVisibility(View.VISIBLE);
				String apiUrl = ServiceConfig.getInstance().getUrl(
						"feed.pre.api.url");
				mHolder.ivImage1.setImageUrl(
						RequestBuilder.buildImageUrl(apiUrl, tempImageUrl),
						imageLoader);
			} else {
				// Clearing the URL first makes NetworkImageView drop the previous item's image
				// request, so a recycled row shows the placeholder rather than a stale picture.
				mHolder.ivImage1.setImageUrl(null, imageLoader);
				mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
			}
		} else {
			mHolder.ivImage1.setImageUrl(null, imageLoader);
			mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
		}
		// Example: thumbs {a, b, c} shows a, b and c in image1, image2 and image3 and hides the
		// right-hand image; entries past index 2 are ignored.
		if (mParams.getThumbUrls() != null
				&& mParams.getThumbUrls().length > 2) {
			tempImageUrl = mParams.getThumbUrls()[1];
			if (tempImageUrl != null && !tempImageUrl.equals("")) {
				mHolder.ivImage2.setVisibility(View.VISIBLE);
				String apiUrl = ServiceConfig.getInstance().getUrl(
						"feed.pre.api.url");
				mHolder.ivImage2.setImageUrl(
						RequestBuilder.buildImageUrl(apiUrl, tempImageUrl),
						imageLoader);
			} else {
				mHolder.ivImage2.setImageUrl(null, imageLoader);
				mHolder.ivImage2.setImageResource(R.drawable.content_image_test);
			}

			tempImageUrl = mParams.getThumbUrls()[2];
			if (tempImageUrl != null && !tempImageUrl.equals("")) {
				mHolder.ivImage3.setVisibility(View.VISIBLE);
				String apiUrl = ServiceConfig.getInstance().getUrl(
						"feed.pre.api.url");
				mHolder.ivImage3.setImageUrl(
						RequestBuilder.buildImageUrl(apiUrl, tempImageUrl),
						imageLoader);
			} else {
				mHolder.ivImage3.setImageUrl(null, imageLoader);
				mHolder.ivImage3.setImageResource(R.drawable.content_image_test);
			}

			mHolder.ivImage_right.setVisibility(View.GONE);
			((LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams()).setMargins(0,
					0, rightMargin, 0);
		} else if (mParams.getThumbUrls() != null
				&& mParams.getThumbUrls().length == 2) {
			// Exactly two thumbs: the second goes to the right-hand image while image2 and image3
			// are hidden, so {a, b} shows a on the left and b on the right.
			mHolder.ivImage_right.setVisibility(View.VISIBLE);
			tempImageUrl = mParams.getThumbUrls()[1];
			if (tempImageUrl != null && !tempImageUrl.equals("")) {
				mHolder.ivImage_right.setVisibility(View.VISIBLE);
				String apiUrl = ServiceConfig.getInstance().getUrl(
						"feed.pre.api.url");
				mHolder.ivImage_right.setImageUrl(
						RequestBuilder.buildImageUrl(apiUrl, tempImageUrl),
						imageLoader);
			} else {
				mHolder.ivImage_right.setImageUrl(null, imageLoader);
				mHolder.ivImage_right
						.setImageResource(R.drawable.content_image_test);
			}

			mHolder.ivImage2.setVisibility(View.GONE);
			mHolder.ivImage3.setVisibility(View.GONE);

			((LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams()).setMargins(0,
					0, rightMargin, 0);
		} else {
			// Null array or fewer than two thumbs: only image1 remains, and its right margin is
			// set to 0 so no gap is left where the other images were.
			mHolder.ivImage_right.setVisibility(View.GONE);
			mHolder.ivImage2.setVisibility(View.GONE);
			mHolder.ivImage3.setVisibility(View.GONE);
			((LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams()).setMargins(0,
					0, 0, 0);

		}
	}

	/**
	 * Child views looked up once in updateView and reused on every later bind.
	 */
	class Holder {
		TextView tvTitle;
		TextView tvFollow;
		TextView tvClick;

		NetworkImageView ivImage1;
		NetworkImageView ivImage_right;
		NetworkImageView ivImage2;
		NetworkImageView ivImage3;
	}
}

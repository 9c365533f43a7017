/*
 * Binds a ContentItem into a list row of title, click and follow counts and up to three network
 * thumbnails. Child views are looked up once into a Holder, as in the four-image row, but there is
 * no right-hand image. Three or more thumb URLs fill image1 to image3 and keep image1's original
 * right margin; anything fewer shows only image1, with that margin zeroed. Thumb strings go to the
 * Volley ImageLoader exactly as stored in the item, with no base URL prepended.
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
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;

public class ContentItemMultiImageView2 extends BaseViewGroup<ContentItem> {

	/**
	 * Filled on the first updateView; later binds reuse the looked-up views.
	 */
	protected Holder mHolder;
	private int rightMargin = 0;

	public ContentItemMultiImageView2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_multiimage_2, this);
	}

	public ContentItemMultiImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_multiimage_2, this);

	}

	@Override
	public void updateView() {
		super.updateView();

		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_multiimage_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_multiimage_list_item_follow);
			mHolder.tvClick = (TextView) findViewById(R.id.content_multiimage_list_item_click);

			mHolder.ivImage1 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image1);
			mHolder.ivImage1.setDefaultImageResId(R.drawable.content_image_test);

			mHolder.ivImage2 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image2);
			mHolder.ivImage2.setDefaultImageResId(R.drawable.content_image_test);

			mHolder.ivImage3 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image3);
			mHolder.ivImage3.setDefaultImageResId(R.drawable.content_image_test);
			// Read during one-time setup, before any bind has zeroed it, so the three-image branch
			// can restore the layout's own margin after a shorter item has used this row.
			rightMargin = ((LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams()).rightMargin;

		}

		String title = mParams.getTitle();

		String tempImageUrl = "";

		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}

		int clickCount = mParams.getClickCount();
		// Each count is shown as the number, a space and a localized label from string resources.
		mHolder.tvClick.setText(clickCount + " "
				+ getContext().getString(R.string.browser));
		int followCount = mParams.getFollowCount();
		mHolder.tvFollow.setText(followCount + " "
				+ getContext().getString(R.string.follow));

		// A null or empty array, or an empty first entry, clears image1's URL and shows the
		// placeholder, so no earlier request lands on it.
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
			tempImageUrl = mParams.getThumbUrls()[0];
			if (tempImageUrl != null && !tempImageUrl.equals("")) {
				mHolder.ivImage1.setVisibility(View.VISIBLE);
				mHolder.ivImage1.setImageUrl(tempImageUrl, imageLoader);
			} else {
				mHolder.ivImage1.setImageUrl(null, imageLoader);
				mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
			}
		} else {
			mHolder.ivImage1.setImageUrl(null, imageLoader);
			mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
		}
		// Example: thumbs {a, b} has length 2 and falls to the else branch, so only a is shown;
		// {a, b, c, d} shows a, b and c.
		if (mParams.getThumbUrls() != null
				&& mParams.getThumbUrls().length > 2) {
			tempImageUrl = mParams.getThumbUrls()[1];
			if (tempImageUrl != null && !tempImageUrl.equals("")) {
				mHolder.ivImage2.setVisibility(View.VISIBLE);
				mHolder.ivImage2.setImageUrl(tempImageUrl, imageLoader);
			} else {
				mHolder.ivImage2.setImageUrl(null, imageLoader);
				mHolder.ivImage2.setImageResource(R.drawable.content_image_test);
			}

			tempImageUrl = mParams.getThumbUrls()[2];
			if (tempImageUrl != null && !tempImageUrl.equals("")) {
				mHolder.ivImage3.setVisibility(View.VISIBLE);
				mHolder.ivImage3.setImageUrl(tempImageUrl, imageLoader);
			} else {
				mHolder.ivImage3.setImageUrl(null, imageLoader);
				mHolder.ivImage3.setImageResource(R.drawable.content_image_test);
			}

			((LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams()).setMargins(0,
					0, rightMargin, 0);
		} else {
			// image1 stays visible here; only the two side images are removed, and image1's right
			// margin drops to 0.
			mHolder.ivImage2.setVisibility(View.GONE);
			mHolder.ivImage3.setVisibility(View.GONE);
			((LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams()).setMargins(0,
					0, 0, 0);

		}
	}

	/**
	 * Child views cached on first bind.
	 */
	class Holder {
		TextView tvTitle;
		TextView tvFollow;
		TextView tvClick;

		NetworkImageView ivImage1;
		NetworkImageView ivImage2;
		NetworkImageView ivImage3;
	}
}

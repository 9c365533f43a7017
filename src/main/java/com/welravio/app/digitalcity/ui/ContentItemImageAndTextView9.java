/*
 * Binds a ContentItem into a row inflated from content_item_imageandtext_9. The row shows the
 * title, the first thumbnail and, when a Commodity is attached, its info text, the distance from
 * the stored GPS position and a new-item hint. The Holder caches the child views on the first
 * updateView call, and each call then rewrites the bound fields from mParams so a recycled row
 * shows the current item. Distance goes through MapUtils. The hint compares the stored install
 * date with the item date and checks a per-id viewed flag held in PreferenceUtils.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.Commodity;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.MapUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import java.util.Date;

public class ContentItemImageAndTextView9 extends BaseViewGroup<ContentItem> {

	/**
	 * Lazily built view cache; null before the first updateView.
	 */
	private Holder mHolder;

	public ContentItemImageAndTextView9(Context context) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_imageandtext_9, this);
	}

	public ContentItemImageAndTextView9(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_imageandtext_9, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		ImageLoader mImageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

		// The constructor's inflate already supplies these ids. Only tv1 and tv3 are bound here,
		// with tv1 pointing at the description view.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_3_title);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_3_image);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivNewHint = (ImageView) findViewById(R.id.content_imageandtext_3_image_new);
			mHolder.tv1 = (TextView) findViewById(R.id.content_imageandtext_3_desc);
			mHolder.tv3 = (TextView) findViewById(R.id.content_imageandtext_3_tv3);
		}

		// An empty or null title hides the view instead of leaving a blank line.
		String title = mParams.getTitle();
		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}

		// A null or empty thumbnail array falls back to the placeholder.
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
			String image = mParams.getThumbUrls()[0];
			if (image != null && !image.equals("")) {
				mHolder.ivImageShow.setVisibility(View.VISIBLE);
				mHolder.ivImageShow.setImageUrl(image, mImageLoader);
			} else {
				// A null or empty first URL clears the Volley request and shows the bundled
				// placeholder, the same as when the array is absent.
				mHolder.ivImageShow.setImageUrl(null, mImageLoader);
				mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
			}
		} else {
			mHolder.ivImageShow.setImageUrl(null, mImageLoader);
			mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
		}

		Commodity co = mParams.getCommodity();
		// The fields below are refreshed only when a commodity is present; a row without one
		// has its info text cleared and its distance and hint hidden.
		if (co != null) {
			// The commodity info fills the description view.
			mHolder.tv1.setText(co.getInfo());
			PreferenceUtils mPreferenceUtils = PreferenceUtils.getInstance(getContext());
			// The user's last position is stored as text under these two preference keys.
			String lon = mPreferenceUtils.getString("preference_gps_lon");
			String lat = mPreferenceUtils.getString("preference_gps_lat");
			// Both stored and both commodity coordinates must be non-empty before they are parsed;
			// text that is not numeric throws NumberFormatException.
			if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)
					&& !TextUtils.isEmpty(co.getLongitude()) && !TextUtils.isEmpty(co.getLatitude())) {
				lon = mPreferenceUtils.getString("preference_gps_lon");
				lat = mPreferenceUtils.getString("preference_gps_lat");
				// Both the user point and the commodity point are passed longitude first, then
				// latitude.
				double mDistance = MapUtils.calculateDistance(Double.parseDouble(lon), Double.parseDouble(lat),
						Double.parseDouble(co.getLongitude()), Double.parseDouble(co.getLatitude()));
				mHolder.tv3.setText(MapUtils.formatDistance(mDistance));
				mHolder.tv3.setVisibility(View.VISIBLE);
			} else {
				// tv3 is hidden here and shown again on a later rebind that has a distance.
				mHolder.tv3.setVisibility(View.GONE);
			}

			// The install time is a millisecond string parsed with Long.parseLong, so a
			// non-numeric stored value throws.
			String dateValue = PreferenceUtils.getInstance(getContext()).getString("preference_key_install_date");
			String newsDate = mParams.getDate();
			if (!TextUtils.isEmpty(dateValue) && !TextUtils.isEmpty(newsDate)) {
				long lDateValue = Long.parseLong(dateValue);
				Date valueDate = new Date(lDateValue);
				Date date = DateUtils.parseDateTime(newsDate);
				// The hint is hidden for items dated before the install time or with an
				// unparseable date. For example, an install time of 2000 ms against an item time
				// of 1500 ms makes compareTo positive, so the hint is hidden.
				if (date == null || valueDate.compareTo(date) > 0) {
					mHolder.ivNewHint.setVisibility(View.GONE);
				} else {
					String newsId = mParams.getId();
					// A true flag stored under the item's id means it was already viewed, which
					// keeps the hint hidden.
					boolean isScaned = PreferenceUtils.getInstance(getContext()).getBoolean(newsId);
					if (isScaned) {
						mHolder.ivNewHint.setVisibility(View.GONE);
					} else {
						mHolder.ivNewHint.setVisibility(View.VISIBLE);
					}
				}
			} else {
				mHolder.ivNewHint.setVisibility(View.GONE);
			}
		} else {
			// Clears the info text and hides distance and hint so a recycled row does not show the
			// previous item's commodity data.
			mHolder.tv1.setText("");
			mHolder.tv3.setVisibility(View.GONE);
			mHolder.ivNewHint.setVisibility(View.GONE);
		}

	}

	/**
	 * Holds only the child views this layout binds: title, image, hint, description and distance.
	 */
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		ImageView ivNewHint;
		TextView tv1, tv3;
	}

}

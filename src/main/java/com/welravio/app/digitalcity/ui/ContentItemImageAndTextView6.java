/*
 * Binds a ContentItem into a list row inflated from content_item_imageandtext_6. The row shows the
 * title and the first thumbnail. When the item carries a Commodity, it also shows the star rating,
 * a formatted average price, the info text, the distance from the stored GPS position, a new-item
 * hint and a theme label. Both constructors inflate the layout into this group. updateView looks
 * up the child views once into a Holder, then rewrites the bound fields from mParams on every call
 * so a recycled row is rebound to the new item. Images load through the application-wide Volley
 * ImageLoader, and distances are computed by MapUtils.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class ContentItemImageAndTextView6 extends BaseViewGroup<ContentItem> {

	/**
	 * Cached child views, filled on the first updateView call and reused on every later rebind;
	 * null until then.
	 */
	private Holder mHolder;

	public ContentItemImageAndTextView6(Context context) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_imageandtext_6, this);
	}

	public ContentItemImageAndTextView6(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_imageandtext_6, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		// Shared loader from MyApplication; the NetworkImageView uses it to fetch the thumbnail
		// URL.
		ImageLoader mImageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

		// The lookups run only once. The constructor has already inflated the layout, so these ids
		// resolve here. The default image is shown while a URL is still loading.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_3_title);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_3_image);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivNewHint = (ImageView) findViewById(R.id.content_imageandtext_3_image_new);
			mHolder.ratBar = (RatingBar) findViewById(R.id.content_imageandtext_3_ratingBar1);
			mHolder.tv1 = (TextView) findViewById(R.id.content_imageandtext_3_tv1);
			mHolder.tv2 = (TextView) findViewById(R.id.content_imageandtext_3_tv2);
			mHolder.tv3 = (TextView) findViewById(R.id.content_imageandtext_3_tv3);
			mHolder.tv4 = (TextView) findViewById(R.id.content_imageandtext_6_theme);
		}

		// An empty or null title hides the view so the row collapses instead of showing a blank
		// line.
		String title = mParams.getTitle();
		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}

		String[] images = mParams.getThumbUrls();
		// The first thumbnail is used when present; a null or empty array falls back to the
		// placeholder.
		String image = (images != null && images.length > 0) ? images[0] : null;
		if (image != null && !image.equals("")) {
			mHolder.ivImageShow.setVisibility(View.VISIBLE);
			mHolder.ivImageShow.setImageUrl(image, mImageLoader);
		} else {
			// Clearing the URL drops the previous item's request on this recycled view, so its
			// image cannot replace the placeholder set next.
			mHolder.ivImageShow.setImageUrl(null, mImageLoader);
			mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
		}

		Commodity co = mParams.getCommodity();
		// Everything below applies only when a commodity is present; without one, the rating,
		// price, info, distance, new hint and theme are cleared or hidden.
		if (co != null) {
			mHolder.ratBar.setRating(co.getStar());

			// average_price is a format string that String.format fills with the price, so its
			// placeholder must suit the type getPrice returns.
			String preString = getContext().getResources().getString(R.string.average_price);
			String value = String.format(preString, co.getPrice());
			mHolder.tv1.setText(value);
			mHolder.tv2.setText(co.getInfo());
			PreferenceUtils mPreferenceUtils = PreferenceUtils.getInstance(getContext());
			// The user's last position is stored as text under these two preference keys.
			String lon = mPreferenceUtils.getString("preference_gps_lon");
			String lat = mPreferenceUtils.getString("preference_gps_lat");
			// The distance is shown only when stored and commodity coordinates are all non-empty;
			// any of the four values that is not a number makes parseDouble throw.
			if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)
					&& !TextUtils.isEmpty(co.getLongitude()) && !TextUtils.isEmpty(co.getLatitude())) {
				lon = mPreferenceUtils.getString("preference_gps_lon");
				lat = mPreferenceUtils.getString("preference_gps_lat");
				// Both points are passed longitude first, then latitude, and the raw result goes
				// through formatDistance for display.
				double mDistance = MapUtils.calculateDistance(Double.parseDouble(lon), Double.parseDouble(lat),
						Double.parseDouble(co.getLongitude()), Double.parseDouble(co.getLatitude()));
				mHolder.tv3.setText(MapUtils.formatDistance(mDistance));
				mHolder.tv3.setVisibility(View.VISIBLE);
			} else {
				// tv3 is hidden here and set back to visible in the other branch.
				mHolder.tv3.setVisibility(View.GONE);
			}

			// The install time is stored as a millisecond string and parsed with Long.parseLong,
			// so a non-numeric value throws here.
			String dateValue = PreferenceUtils.getInstance(getContext()).getString("preference_key_install_date");
			String newsDate = mParams.getDate();
			if (!TextUtils.isEmpty(dateValue) && !TextUtils.isEmpty(newsDate)) {
				long lDateValue = Long.parseLong(dateValue);
				Date valueDate = new Date(lDateValue);
				Date date = DateUtils.parseDateTime(newsDate);
				// Items dated before the install time never get the hint, and neither do items
				// whose date fails to parse. For example, an install time of 1000 ms and an item
				// time of 500 ms give compareTo > 0, so the hint is hidden.
				if (date == null || valueDate.compareTo(date) > 0) {
					mHolder.ivNewHint.setVisibility(View.GONE);
				} else {
					String newsId = mParams.getId();
					// A true flag stored under the item's id marks it as already viewed and
					// suppresses the hint.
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

			// The theme label is shown only for non-empty text; otherwise it is removed from the
			// layout.
			String theme = mParams.getTheme();
			if (!TextUtils.isEmpty(theme)) {
				mHolder.tv4.setText(theme);
				mHolder.tv4.setVisibility(View.VISIBLE);
			} else {
				mHolder.tv4.setVisibility(View.GONE);
			}
		} else {
			// Resets the commodity fields so a recycled row does not keep the previous item's
			// rating, price or info.
			mHolder.ratBar.setRating(0);
			mHolder.tv1.setText("");
			mHolder.tv2.setText("");
			mHolder.tv3.setText("");
			mHolder.ivNewHint.setVisibility(View.GONE);
			mHolder.tv4.setVisibility(View.GONE);
		}

	}

	/**
	 * Holds the looked-up child views; tv1 to tv4 receive the price, info, distance and theme text
	 * in updateView.
	 */
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		ImageView ivNewHint;
		RatingBar ratBar;
		TextView tv1, tv2, tv3, tv4;
	}

}

/*
 * Binds a ContentItem into a rounded-image row from content_item_image_2. The row shows the title,
 * a click and follow count line, the first thumbnail in a HalfRoundNetworkImageView, and a "new"
 * hint. The hint is decided in two stages that share one ImageView. First comes a date check
 * against the stored install time and a per-id viewed flag. Then comes a comparison of the item's
 * code with the code last stored for its id. updateView caches the child views in a Holder on its
 * first call.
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
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.widget.HalfRoundNetworkImageView;

import java.util.Date;

/**
 *@see 圆角列表样式
 */
public class ContentItemImageView2 extends BaseViewGroup<ContentItem> {

	private Holder mHolder;

	public ContentItemImageView2(Context context) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_image_2, this);
	}

	public ContentItemImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_image_2, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		MyApplication app = (MyApplication) getContext().getApplicationContext();
		ImageLoader mImageLoader = app.getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_video_image_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_video_image_list_item_follow);
			mHolder.ivImage = (HalfRoundNetworkImageView) findViewById(R.id.content_video_image_list_item_image);
			mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivNewHint = (ImageView) findViewById(R.id.content_video_image_list_item_new_hint);
		}

		String title = mParams.getTitle();
		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}

		// Builds "<clicks> <browser>" and appends " <follows> <follow>" only when follows exceed
		// zero. For example, 12 clicks and 3 follows give "12 <browser> 3 <follow>", while 0
		// follows give just "12 <browser>".
		int followCount = mParams.getFollowCount();
		int clickCount = mParams.getClickCount();
		StringBuilder count = new StringBuilder();
		count.append(clickCount + " " + getContext().getString(R.string.browser));
		if (followCount > 0) {
			count.append(" ");
			count.append(followCount + " " + getContext().getString(R.string.follow));
		}
		mHolder.tvFollow.setText(count.toString());

		// A null or empty array, or an empty first URL, clears the Volley request and shows the
		// placeholder.
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
			String[] images = mParams.getThumbUrls();
			String image = images[0];
			if (image != null && !image.equals("")) {
				mHolder.ivImage.setVisibility(View.VISIBLE);
				mHolder.ivImage.setImageUrl(image, mImageLoader);
			} else {
				mHolder.ivImage.setImageUrl(null, mImageLoader);
				mHolder.ivImage.setImageResource(R.drawable.content_image_test);
			}
		} else {
			mHolder.ivImage.setImageUrl(null, mImageLoader);
			mHolder.ivImage.setImageResource(R.drawable.content_image_test);
		}

		// The install time is a millisecond string parsed with Long.parseLong, so a non-numeric
		// stored value throws.
		String dateValue = PreferenceUtils.getInstance(getContext()).getString("preference_key_install_date");
		String newsDate = mParams.getDate();
		if (!TextUtils.isEmpty(dateValue) && !TextUtils.isEmpty(newsDate)) {
			long lDateValue = Long.parseLong(dateValue);
			Date valueDate = new Date(lDateValue);
			Date date = DateUtils.parseDateTime(newsDate);
			// Items dated before the install time, or with an unparseable date, skip the hint here
			// and go on to the code check below.
			if (date == null || valueDate.compareTo(date) > 0) {
				mHolder.ivNewHint.setVisibility(View.GONE);
			} else {
				String newsId = mParams.getId();
				boolean isScaned = PreferenceUtils.getInstance(getContext()).getBoolean(newsId);
				if (isScaned) {
					mHolder.ivNewHint.setVisibility(View.GONE);
				} else {
					mHolder.ivNewHint.setVisibility(View.VISIBLE);
					// Returning keeps the hint visible; otherwise the code check below could hide
					// it again.
					return;
				}
			}
		} else {
			mHolder.ivNewHint.setVisibility(View.GONE);
		}

		// The code last seen for this item is stored under a key built from its id.
		String videoHintKey = "preference_video_hint_" + mParams.getId();
		String videoHintValue = PreferenceUtils.getInstance(getContext()).getString(videoHintKey);
		String videoHintValue2 = mParams.getCode();
		if (!TextUtils.isEmpty(videoHintValue2)) {
			// The hint shows only when a stored code exists and differs from the current one. For
			// example, stored A with current B shows it, while stored A with current A hides it.
			if (!TextUtils.isEmpty(videoHintValue)) {
				if (videoHintValue.equals(videoHintValue2)) {
					mHolder.ivNewHint.setVisibility(View.GONE);
				} else {
					mHolder.ivNewHint.setVisibility(View.VISIBLE);
				}
			} else {
				// On first sight, the current code is recorded and the hint hidden, so only a
				// later change of code can show it.
				mHolder.ivNewHint.setVisibility(View.GONE);
				PreferenceUtils.getInstance(getContext()).putString(videoHintKey, videoHintValue2);
			}
		} else {
			// Without a current code there is nothing to compare, so the hint stays hidden.
			mHolder.ivNewHint.setVisibility(View.GONE);
		}

	}

	private class Holder {
		TextView tvTitle;
		TextView tvFollow;
		HalfRoundNetworkImageView ivImage;
		ImageView ivNewHint;
	}

}

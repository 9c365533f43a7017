/*
 * Binds a ContentItem into a news-recommendation row: a title whose colour depends on a stored
 * flag, an author line, a date shown as year-month-day, a rounded thumbnail and a play icon for
 * video items. Views are found once into a Holder, and every other step runs on each bind. Each
 * text view and the play icon has its visibility set on every branch, so a recycled row does not
 * keep the previous item's state.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentItemNewRecommend extends BaseViewGroup<ContentItem> {

	private Holder mHolder;

	public ContentItemNewRecommend(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_news_recommend, this);
	}

	public ContentItemNewRecommend(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(
				R.layout.content_item_news_recommend, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.tvFrom = (TextView) findViewById(R.id.tv_from);
			mHolder.tvDate = (TextView) findViewById(R.id.tv_date);
			// The default and error images are the same placeholder, so a loading image and a
			// failed one look alike.
			mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
			mHolder.ivImageShow
					.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImageShow
					.setErrorImageResId(R.drawable.content_image_test);
			mHolder.ivImagePlayIcon = (ImageView) findViewById(R.id.iv_play);
		}

		// 标题
		String title = mParams.getTitle();
		// An empty title falls back to the description; the title view becomes INVISIBLE, keeping
		// its space, only when that description is null.
		if (TextUtils.isEmpty(title)) {
			title = mParams.getDescription();
		}

		if (null != title) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
			String uuid = mParams.getId();
			// A true flag stored in preferences under the item's id turns the title gray;
			// otherwise the fixed dark colour is applied again, which matters because a recycled
			// row may still carry the gray.
			PreferenceUtils sp = PreferenceUtils.getInstance(getContext());
			if (sp.getBoolean(uuid)) {
				mHolder.tvTitle.setTextColor(getResources().getColor(
						R.color.gray));
			} else {
				mHolder.tvTitle.setTextColor(Color.parseColor("#333333"));
			}
		} else {
			mHolder.tvTitle.setVisibility(View.INVISIBLE);
		}

		// 来源
		String tenant = mParams.getAuthor();
		if (!TextUtils.isEmpty(tenant)) {
			mHolder.tvFrom.setVisibility(View.VISIBLE);
			mHolder.tvFrom.setText(tenant);
		} else {
			mHolder.tvFrom.setVisibility(View.GONE);
		}

		// 创建时间格式化
		String createTime = mParams.getDate();

		if (!TextUtils.isEmpty(createTime)) {
			mHolder.tvDate.setVisibility(View.VISIBLE);
			// Example: a date string that DateUtils.parseDateTime accepts is shown again as its
			// yyyy-MM-dd part; one it cannot parse, giving null, hides the date view instead of
			// showing the raw text.
			Date date = DateUtils.parseDateTime(createTime);
			if (date != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINESE);
				String dateTime = sdf.format(date);
				mHolder.tvDate.setText(dateTime);
			} else {
				mHolder.tvDate.setVisibility(View.GONE);
			}
		} else {
			mHolder.tvDate.setVisibility(View.GONE);
		}

		// Passes the whole thumb array with 0 as the last argument; how that argument is used is
		// up to ImageUtils.loadImage.
		ImageUtils.loadImage(mHolder.ivImageShow, mParams.getThumbUrls(), 0);

		String contentType = mParams.getContentType();
		// The play icon is shown only for the exact content type "video"; null, empty or any other
		// type hides it.
		if (!TextUtils.isEmpty(contentType)) {
			if (contentType.equals("video")) {
				mHolder.ivImagePlayIcon.setVisibility(View.VISIBLE);
			} else {
				mHolder.ivImagePlayIcon.setVisibility(View.GONE);
			}
		} else {
			mHolder.ivImagePlayIcon.setVisibility(View.GONE);
		}
	}

	private class Holder {
		RoundNetworkImageView ivImageShow;
		ImageView ivImagePlayIcon;
		TextView tvTitle;
		TextView tvFrom;
		TextView tvDate;
	}
}

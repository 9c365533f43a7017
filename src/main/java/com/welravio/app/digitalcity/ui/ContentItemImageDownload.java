/*
 * Shows one DownLoadItem as a checkable list row. The row has status-dependent overlays and
 * progress text, a downloaded/total size line, a thumbnail, a title, and a checkbox that is
 * visible only in the fragment's edit mode. updateView caches the child views on its first call
 * and rebinds them from mParams. isChecked, setChecked and toggle implement Checkable over
 * mChecked and mirror it into that checkbox. Two static helpers decode an image file reduced by a
 * sample factor chosen from a requested size.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.DownLoadItem;
import com.welravio.app.digitalcity.fragment.DownloadContentFragment;
import com.welravio.app.digitalcity.util.AppUtils;

/**
 *@see 下载列表样式
 */
public class ContentItemImageDownload extends BaseViewGroup<DownLoadItem> implements Checkable {

	/**
	 * Child views cached on the first updateView; setChecked needs them to exist.
	 */
	private Holder mHolder;

	/**
	 * Checked state reported to Checkable callers; the checkbox only mirrors it.
	 */
	private boolean mChecked;

	public ContentItemImageDownload(Context context) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_image_download, this);
	}

	public ContentItemImageDownload(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.content_item_image_download, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		ImageLoader mImageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.id_download_item_title);
			mHolder.ivImage = (NetworkImageView) findViewById(R.id.id_download_item_image);
			mHolder.tvInfo1 = (TextView) findViewById(R.id.id_download_item_title_tv1);
			mHolder.tvInfo2 = (TextView) findViewById(R.id.id_download_item_title_tv2);
			mHolder.viewMask = findViewById(R.id.id_download_item_image_mask);
			mHolder.viewPlay = findViewById(R.id.id_download_item_play);
			mHolder.viewInfo = findViewById(R.id.id_download_item_info);
			mHolder.checkbox = (CheckBox) findViewById(R.id.id_checkbox);
		}
		String status = mParams.getStatus();
		// A status of "over", compared ignoring case, shows the play button and hides the mask and
		// progress info. Every other status keeps the mask and info visible.
		if (status.equalsIgnoreCase("over")) {
			mHolder.viewPlay.setVisibility(View.VISIBLE);
			mHolder.viewMask.setVisibility(View.INVISIBLE);
			mHolder.viewInfo.setVisibility(View.INVISIBLE);
		} else {
			mHolder.viewPlay.setVisibility(View.INVISIBLE);
			mHolder.viewMask.setVisibility(View.VISIBLE);
			mHolder.viewInfo.setVisibility(View.VISIBLE);
		}

		// Only pause, wait and loading set tvInfo1; any other status leaves whatever text it
		// already had.
		if (status.equalsIgnoreCase("pause")) {
			mHolder.tvInfo1.setText("暂停");
		}
		if (status.equalsIgnoreCase("wait")) {
			mHolder.tvInfo1.setText("等待");
		}
		if (status.equalsIgnoreCase("loading")) {
			// A zero total would divide by zero below, so it is replaced with 100 * 1024 = 102400.
			// This is written back into the item and also appears as the total size.
			if (mParams.getTotalSize() == 0) {
				mParams.setTotalSize(100 * 1024);
			}
			// Gives an integer percentage: 51200 of 102400 bytes gives 51200 * 100 / 102400 = 50%.
			// The 100L forces long arithmetic, so large byte counts do not overflow int before the
			// division.
			mHolder.tvInfo1.setText(mParams.getDownloadSize() * 100L / mParams.getTotalSize() + "%");
		}
		// Shown as "downloaded/total" using AppUtils' size formatting.
		String download = AppUtils.formatFileSize(mParams.getDownloadSize());
		String total = AppUtils.formatFileSize(mParams.getTotalSize());
		mHolder.tvInfo2.setText(download + "/" + total);

		String image = mParams.getThumbnails();
		if (image != null && !image.equals("")) {
			mHolder.ivImage.setImageUrl(image, mImageLoader);
		} else {
			mHolder.ivImage.setImageUrl(null, mImageLoader);
			mHolder.ivImage.setImageResource(R.drawable.content_image_test);
		}

		String title = mParams.getTitle();
		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}

		// Edit mode is read from static fragment state on each bind, so a row reflects a mode
		// change only after it is rebound.
		if (DownloadContentFragment.isEditMode()) {
			mHolder.checkbox.setVisibility(View.VISIBLE);
		} else {
			mHolder.checkbox.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImage;
		TextView tvInfo1;
		TextView tvInfo2;
		View viewMask;
		View viewPlay;
		View viewInfo;
		CheckBox checkbox;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Acts only on a real change. updateView must have run first so that mHolder and its
		// checkbox exist.
		if (mChecked != checked) {
			mChecked = checked;
			if (mChecked) {
				mHolder.checkbox.setChecked(true);
			} else {
				mHolder.checkbox.setChecked(false);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	/**
	 * Returns 1 unless both dimensions exceed the request; otherwise it returns the larger of the
	 * rounded width and height ratios. For example, 4000x3000 into 1000x1000 gives round(4.0) = 4
	 * and round(3.0) = 3, so the result is 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1;

		if (width > reqWidth && height > reqHeight) {
			inSampleSize = Math.max(Math.round((float) width / (float) reqWidth), Math.round((float) height / (float) reqHeight));
		}
		return inSampleSize;
	}

	/**
	 * Decodes the file at path body in two passes. The first pass, with inJustDecodeBounds, only
	 * fills outWidth and outHeight. The second decodes the pixels at the computed sample size.
	 * BitmapFactory returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String body, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(body, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(body, options);
	}
}

/*
 * Binds one ContentItem to the content_item_imageandtext_11 layout on each updateView call. It
 * sets the title and the first thumbnail, loaded through the application's Volley ImageLoader.
 * When a Commodity is present, it also fills the info, a click count formatted with a pattern read
 * in the constructor, a distance from the stored GPS preferences, and a new-item hint. The Holder
 * caches the child views on the first bind, so the constructor's inflate must come first, and
 * mParams must be set before each call.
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
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.MapUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.Commodity;
import com.welravio.app.digitalcity.bean.content.ContentItem;

import java.util.Date;

public class ContentItemImageAndTextView11 extends BaseViewGroup<ContentItem> {
	/**
	 * Child views looked up once by id; tv2, tv3 and tv5 carry commodity info, distance and click
	 * count.
	 */
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		ImageView ivNewHint;
		
		TextView tv2;
		TextView tv3;
		TextView tv5;
	}

	private Holder mHolder;

	/**
	 * Format pattern read once in each constructor and applied to the click count on every
	 * commodity bind.
	 */
	private String mClickNumStr;
	
	/**
	 * XML constructor; inflating here makes the children available to the first updateView.
	 */
	public ContentItemImageAndTextView11(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_11, this);
		mClickNumStr = context.getResources().getString(R.string.viewed_num);
	}

	public ContentItemImageAndTextView11(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_11, this);
		mClickNumStr = context.getResources().getString(R.string.viewed_num);
	}
	

	/**
	 * 用ContentItem对象对View进行数据填充
	 */
	@Override
	public void updateView() {
		super.updateView();
		// Throws ClassCastException unless the application context is a MyApplication; the loader
		// serves every setImageUrl call below.
		ImageLoader loader=((MyApplication)getContext().getApplicationContext()).getImageLoader();
		// Built on the first bind only; later binds reuse the cached views.
		if (mHolder == null) {			
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_4_title);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_4_image);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivNewHint = (ImageView) findViewById(R.id.content_imageandtext_4_image_new);
			mHolder.tv2 = (TextView) findViewById(R.id.content_imageandtext_4_tv2);
			mHolder.tv5 = (TextView) findViewById(R.id.content_imageandtext_4_tv5);
			mHolder.tv3 = (TextView) findViewById(R.id.content_imageandtext_3_tv3);
		}

		//如果标题为空，则不显示 . 设置标题
		String strTitle = mParams.getTitle(); //获取标题
		if (strTitle != null && !"".equals(strTitle)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(strTitle);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0){
			// Only the first thumbnail is used; an empty array takes the fallback path.
			String url = mParams.getThumbUrls()[0];
			if (url != null && !url.equals("")) {
				mHolder.ivImageShow.setVisibility(View.VISIBLE);
				mHolder.ivImageShow.setImageUrl(url, loader);
			} else {
				// The URL is cleared before the fixed drawable is set, so the drawable replaces
				// what an earlier URL had loaded.
				mHolder.ivImageShow.setImageUrl(null, loader);
				mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
			}
		} else {
			mHolder.ivImageShow.setImageUrl(null, loader);
			mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
		}
				
		// With no Commodity, the else branch clears tv2, tv5 and tv3 and hides the hint; the title
		// and image are already set either way.
		Commodity commodity = mParams.getCommodity();
		if (commodity != null) {
			//设置第二个TextView
			mHolder.tv2.setText(commodity.getInfo());
			
			//设置第5个TextView
			String clickNum = String.format(mClickNumStr, mParams.getClickCount());
			mHolder.tv5.setText(clickNum);
			
			//设置第三个TextView
			PreferenceUtils pu = PreferenceUtils.getInstance(getContext());
			String lon = pu.getString("preference_gps_lon");
			String lat = pu.getString("preference_gps_lat");
									
			// The stored location and the commodity coordinates must be non-empty, and all must
			// parse as doubles or parseDouble throws.
			if(!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)
					&& !TextUtils.isEmpty(commodity.getLongitude()) && !TextUtils.isEmpty(commodity.getLatitude())) {
				// The same two preference keys are read again for parsing, and the arguments run
				// stored longitude, stored latitude, commodity longitude, commodity latitude.
				double distance = MapUtils.calculateDistance(Double.parseDouble(pu.getString("preference_gps_lon")),
						                    Double.parseDouble(pu.getString("preference_gps_lat")),
						                    Double.parseDouble(commodity.getLongitude()),
						                    Double.parseDouble(commodity.getLatitude()));
				mHolder.tv3.setText(MapUtils.formatDistance(distance));
				mHolder.tv3.setVisibility(View.VISIBLE);
			} else {
				// tv3 is hidden here and shown again on a later bind that has a distance.
				mHolder.tv3.setVisibility(View.GONE);
			}
			
			//设置新闻标注
			String installDateStr = PreferenceUtils.getInstance(getContext()).getString("preference_key_install_date");//程序安装日期			
			String pubDateStr = mParams.getDate();//信息发布日期			
			if(!TextUtils.isEmpty(installDateStr) && !TextUtils.isEmpty(pubDateStr)){
				// The stored install date must be decimal text of epoch milliseconds, or
				// Long.parseLong throws NumberFormatException.
				Date installDate = new Date(Long.parseLong(installDateStr));
				Date pubDate = DateUtils.parseDateTime(pubDateStr);
				// Example: install 2,000 ms and publication 1,500 ms gives compareTo 1, so the
				// hint hides; publication at 2,000 ms or after reaches the per-item flag, and a
				// null parse result also hides the hint.
				if(pubDate == null || installDate.compareTo(pubDate) > 0){
					//信息发布时间小于App安装时间，该新闻为非新新闻,不显示hint标注
					mHolder.ivNewHint.setVisibility(View.GONE);
				} else {
					String id = mParams.getId();
					// A stored true under the item's id keeps the hint hidden; otherwise it is
					// shown.
					if(PreferenceUtils.getInstance(getContext()).getBoolean(id)){
						mHolder.ivNewHint.setVisibility(View.GONE);
					} else {
						mHolder.ivNewHint.setVisibility(View.VISIBLE);
					}
				}
			} else {
				mHolder.ivNewHint.setVisibility(View.GONE);
			}			
		} else {
			// Only the text is cleared; tv3's visibility stays as the last commodity bind set it.
			mHolder.tv2.setText("");
			mHolder.tv5.setText("");
			mHolder.tv3.setText("");
			mHolder.ivNewHint.setVisibility(View.GONE);
		}
	}
}

/*
 * Fills the content_item_imageandtext_3 layout from one ContentItem on each updateView call. The
 * title and first thumbnail are always set, the thumbnail through the application's Volley
 * ImageLoader. When the item has a Commodity, its star rating, formatted average price, info,
 * distance from the stored GPS preferences and the new-item hint are shown as well. Child views
 * are cached in a Holder on the first bind, which relies on the constructor having inflated the
 * layout and on mParams holding the item.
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
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.MapUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.Commodity;
import com.welravio.app.digitalcity.bean.content.ContentItem;

import java.util.Date;

public class ContentItemImageAndTextView3 extends BaseViewGroup<ContentItem> {
	/**
	 * Holds the child views found by id on the first bind, including the rating bar and three text
	 * rows.
	 */
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		ImageView ivNewHint;
		RatingBar ratBar;
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}

	/**
	 * Created lazily by the first updateView and then reused, so findViewById runs once per view.
	 */
	private Holder mHolder;
	
	/**
	 * XML constructor; the layout is inflated at once so the Holder lookups in updateView succeed.
	 */
	public ContentItemImageAndTextView3(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_3, this);
	}

	public ContentItemImageAndTextView3(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_3, this);
	}
	

	/**
	 * 用ContentItem对象对View进行数据填充
	 */
	@Override
	public void updateView() {
		super.updateView();
		// The cast requires a MyApplication application context; the loader it returns is shared
		// by the image calls below.
		ImageLoader loader=((MyApplication)getContext().getApplicationContext()).getImageLoader();
		if (mHolder == null) {			
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_3_title);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_3_image);
			// The default drawable is set once, while the Holder is built, and holds for all later
			// binds.
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivNewHint = (ImageView) findViewById(R.id.content_imageandtext_3_image_new);
			mHolder.ratBar = (RatingBar) findViewById(R.id.content_imageandtext_3_ratingBar1);
			mHolder.tv1 = (TextView) findViewById(R.id.content_imageandtext_3_tv1);
			mHolder.tv2 = (TextView) findViewById(R.id.content_imageandtext_3_tv2);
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
			// Only the first thumbnail is shown; an empty array falls back to the default image.
			String url = mParams.getThumbUrls()[0];
			if (url != null && !url.equals("")) {
				mHolder.ivImageShow.setVisibility(View.VISIBLE);
				mHolder.ivImageShow.setImageUrl(url, loader);
			} else {
				// The URL is cleared and the picture replaced; visibility stays as an earlier bind left it.
				mHolder.ivImageShow.setImageUrl(null, loader);
				mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
			}
		} else {
			// No thumbnail array, or an empty one, clears the URL first so the fixed drawable
			// replaces whatever an earlier bind had loaded.
			mHolder.ivImageShow.setImageUrl(null, loader);
			mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
		}
				
		// A missing Commodity sends control to the else branch, which resets the rating to 0,
		// empties the text rows and hides the hint.
		Commodity commodity = mParams.getCommodity();
		if (commodity != null) {
			//设置评分
			mHolder.ratBar.setRating(commodity.getStar());

			//设置平均价格
			String pattern = getContext().getResources().getString(R.string.average_price);
			// The average_price resource is fetched on every bind and used as the format pattern
			// for the commodity price.
			String strAverage_price = String.format(pattern, commodity.getPrice());
			mHolder.tv1.setText(strAverage_price);

			//设置第二个TextView
			mHolder.tv2.setText(commodity.getInfo());
			
			//设置第三个TextView
			PreferenceUtils pu = PreferenceUtils.getInstance(getContext());
			String lon = pu.getString("preference_gps_lon");
			String lat = pu.getString("preference_gps_lat");
									
			if(!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)
					&& !TextUtils.isEmpty(commodity.getLongitude()) && !TextUtils.isEmpty(commodity.getLatitude())) {
				mHolder.tv3.setVisibility(View.VISIBLE);
				// The preference keys are read a second time for parsing; the argument order is
				// stored longitude, stored latitude, commodity longitude, commodity latitude, and
				// formatDistance produces tv3's text.
				double distance = MapUtils.calculateDistance(Double.parseDouble(pu.getString("preference_gps_lon")),
						                    Double.parseDouble(pu.getString("preference_gps_lat")),
						                    Double.parseDouble(commodity.getLongitude()),
						                    Double.parseDouble(commodity.getLatitude()));
				mHolder.tv3.setText(MapUtils.formatDistance(distance));
			} else {
				// tv3 is hidden when no distance can be computed and shown again on the next
				// bind that has one.
				mHolder.tv3.setVisibility(View.GONE);
			}
			
			//设置新闻标注
			String installDateStr = PreferenceUtils.getInstance(getContext()).getString("preference_key_install_date");//程序安装日期			
			String pubDateStr = mParams.getDate();//信息发布日期			
			if(!TextUtils.isEmpty(installDateStr) && !TextUtils.isEmpty(pubDateStr)){
				// Requires the stored install date to be decimal epoch milliseconds, or
				// Long.parseLong throws NumberFormatException.
				Date installDate = new Date(Long.parseLong(installDateStr));
				Date pubDate = DateUtils.parseDateTime(pubDateStr);
				// Example: install at 3,000 ms and publication at 2,000 ms gives compareTo 1 and
				// hides the hint; publication at 3,000 ms or later goes to the per-item flag, and
				// a null parse also hides it.
				if(pubDate == null || installDate.compareTo(pubDate) > 0){
					//信息发布时间小于App安装时间，该新闻为非新新闻,不显示hint标注
					mHolder.ivNewHint.setVisibility(View.GONE);
				} else {
					String id = mParams.getId();
					// True under the item's id hides the hint; any other stored value marks the
					// item as new.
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
			// These resets cover a reused row; tv3's visibility is left as the last commodity bind
			// set it.
			mHolder.ratBar.setRating(0);
			mHolder.tv1.setText("");
			mHolder.tv2.setText("");
			mHolder.tv3.setText("");
			mHolder.ivNewHint.setVisibility(View.GONE);
		}
	}
}

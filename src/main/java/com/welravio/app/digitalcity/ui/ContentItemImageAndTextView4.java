/*
 * Fills the content_item_imageandtext_4 layout from one ContentItem on each updateView call. It
 * always sets the title and the first thumbnail, loaded through the application's Volley
 * ImageLoader. When the item has a Commodity, it shows a deadline status, the info, the price, a
 * struck-through normal price, a click count and the new-item hint. The two format patterns are
 * read in the constructor and the child views are cached on the first bind, so the constructor
 * must run first and mParams must hold the item before updateView.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.Commodity;
import com.welravio.app.digitalcity.bean.content.ContentItem;

import java.util.Date;

public class ContentItemImageAndTextView4 extends BaseViewGroup<ContentItem> {
	/**
	 * Child views resolved once by id; tv1 to tv5 carry deadline, info, price, old price and click
	 * count.
	 */
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		ImageView ivNewHint;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
	}

	private Holder mHolder;
	/**
	 * Both format patterns are loaded once in each constructor and reused by every bind.
	 */
	private String mOldPriceStr;
	private String mClickNumStr;
	
	/**
	 * XML constructor; it inflates the layout and reads both patterns before any bind.
	 */
	public ContentItemImageAndTextView4(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_4, this);
		mOldPriceStr = context.getResources().getString(R.string.old_price);
		mClickNumStr = context.getResources().getString(R.string.viewed_num);
	}

	public ContentItemImageAndTextView4(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_4, this);
		mOldPriceStr = context.getResources().getString(R.string.old_price);
		mClickNumStr = context.getResources().getString(R.string.viewed_num);
	}

	/**
	 * 用ContentItem对象对View进行数据填充
	 */
	@Override
	public void updateView() {
		super.updateView();
		// The application context must be a MyApplication or the cast throws; its loader serves
		// every image call below.
		ImageLoader loader=((MyApplication)getContext().getApplicationContext()).getImageLoader();
		if (mHolder == null) {			
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_4_title);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_4_image);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivNewHint = (ImageView) findViewById(R.id.content_imageandtext_4_image_new);
			mHolder.tv1 = (TextView) findViewById(R.id.content_imageandtext_4_tv1);
			mHolder.tv2 = (TextView) findViewById(R.id.content_imageandtext_4_tv2);
			mHolder.tv3 = (TextView) findViewById(R.id.content_imageandtext_4_tv3);
			mHolder.tv4 = (TextView) findViewById(R.id.content_imageandtext_4_tv4);
			// The strike-through flag is set on tv4's Paint only when the Holder is built and
			// stays for every later bind.
			mHolder.tv4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mHolder.tv5 = (TextView) findViewById(R.id.content_imageandtext_4_tv5);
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
				mHolder.ivImageShow.setImageUrl(null, loader);
				mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
			}
		} else {
			mHolder.ivImageShow.setImageUrl(null, loader);
			mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
		}
				
		// With no Commodity, the else branch empties all five text rows and hides the hint.
		Commodity commodity = mParams.getCommodity();
		if (commodity != null) {
			
			//设置第一个TextView
			mHolder.tv1.setText("");
			// tv1 is blanked just before this, so an empty deadline leaves it empty; its text
			// color stays as an earlier bind set it.
			if(!TextUtils.isEmpty(commodity.getDeadline())){
				Date curDate = new Date();
				// The time " 24:00:00" is appended to the deadline before DateUtils.parseDateTime
				// parses it.
				Date endDate = DateUtils.parseDateTime(commodity.getDeadline() + " 24:00:00");
								
				// This test runs before the date comparison, so any deadline text containing 2099
				// shows unlimited_duration whatever endDate is.
				if(commodity.getDeadline().contains("2099")) {
					mHolder.tv1.setText(R.string.unlimited_duration);
					mHolder.tv1.setTextColor(Color.parseColor("#666666"));
				}
				else if (curDate.compareTo(endDate) == 1) {
					// Date.compareTo returns 1 only when the current time is after endDate, so a
					// deadline equal to now still falls to the else branch.
					mHolder.tv1.setText(R.string.pass_duration);
					mHolder.tv1.setTextColor(Color.RED);
				}
				else {
					// The raw deadline string is shown here, not the parsed date.
					mHolder.tv1.setText(commodity.getDeadline());
					mHolder.tv1.setTextColor(Color.parseColor("#666666"));
				}
			}
						
			//设置第二个TextView
			mHolder.tv2.setText(commodity.getInfo());
			
			//设置第三个TextView
			mHolder.tv3.setText(commodity.getPrice() + "");
			
			//设置第四个TextView
			String old_price = String.format(mOldPriceStr, commodity.getNormalPrice());
			// The normal price is inserted into mOldPriceStr, and tv4 draws the result struck
			// through.
			mHolder.tv4.setText(old_price);
			
			//设置第5个TextView
			String clickNum = String.format(mClickNumStr, mParams.getClickCount());
			// The click count comes from the ContentItem and is formatted with the cached
			// mClickNumStr pattern.
			mHolder.tv5.setText(clickNum);			
			
			//设置新闻标注
			String installDateStr = PreferenceUtils.getInstance(getContext()).getString("preference_key_install_date");//程序安装日期			
			String pubDateStr = mParams.getDate();//信息发布日期			
			if(!TextUtils.isEmpty(installDateStr) && !TextUtils.isEmpty(pubDateStr)){
				// The stored install date must be decimal epoch milliseconds or Long.parseLong
				// throws NumberFormatException.
				Date installDate = new Date(Long.parseLong(installDateStr));
				Date pubDate = DateUtils.parseDateTime(pubDateStr);
				// Example: install at 5,000 ms and publication at 4,000 ms gives compareTo 1, so
				// the hint hides; later publication reaches the per-item flag, and a null parse
				// hides the hint too.
				if(pubDate == null || installDate.compareTo(pubDate) > 0){
					//信息发布时间小于App安装时间，该新闻为非新新闻,不显示hint标注
					mHolder.ivNewHint.setVisibility(View.GONE);
				} else {					
					String id = mParams.getId();
					// A stored true under the item's id hides the hint; otherwise the item is
					// shown as new.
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
			// Text is emptied but tv1's color is left from the last deadline bind.
			mHolder.tv1.setText("");
			mHolder.tv2.setText("");
			mHolder.tv3.setText("");
			mHolder.tv4.setText("");
			mHolder.tv5.setText("");
			mHolder.ivNewHint.setVisibility(View.GONE);
		}
	}
}

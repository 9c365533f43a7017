/*
 * Binds a ContentItem into the special-album row, showing a title and a rounded thumbnail. Child
 * views are found once, on the first updateView, and kept in mHolder, so later calls only rebind.
 * A null or empty title hides the title view with GONE.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

/**
 * 公众号专辑
 *
 */
public class ContentItemSpecial extends
		BaseViewGroup<ContentItem> {
	
	/**
	 * Protected, so subclasses can reach the cached views. It stays null until the first
	 * updateView has run.
	 */
	protected Holder mHolder;

	public ContentItemSpecial(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_special,
				this);
	}

	public ContentItemSpecial(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_special,
				this);
	}

	@Override
	public void updateView() {
		super.updateView();
		
		// The layout lookup runs once per row. The default and error images do not depend on the
		// item, so they are set here only.
		if(mHolder == null){
			mHolder = new Holder();			
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.tvDate = (TextView)findViewById(R.id.tv_date);
			mHolder.ivPic = (RoundNetworkImageView) findViewById(R.id.iv_content_item_diagram_pic);
			mHolder.ivPic.setDefaultImageResId(R.drawable.content_image_test);
		    mHolder.ivPic.setErrorImageResId(R.drawable.content_image_test);
		}
		
		String title = mParams.getTitle();
		if (title != null && !"".equals(title)){
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}else
			mHolder.tvTitle.setVisibility(View.GONE);

		// The thumbnail is loaded by ImageUtils.loadImage from the URL array, with index 0.
		String[] thumbUrls = mParams.getThumbUrls();
		ImageUtils.loadImage(mHolder.ivPic, thumbUrls, 0);
		
	}
	
	/**
	 * Holds the views found on the first bind.
	 */
	class Holder{
		TextView tvTitle;
		TextView tvDate;
		RoundNetworkImageView ivPic;
	}

}

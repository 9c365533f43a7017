/*
 * Featured on-demand row for a ContentItem, showing a title, a rounded thumbnail, a tag naming the
 * content type and, for multi-episode items, an episode description. Views are found once, on the
 * first updateView, and kept in mHolder. The content type decides how the tag and the episode
 * count view are set.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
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
 * 精品点播
 * 
 */

public class ContentItemVod_1 extends BaseViewGroup<ContentItem>{
	private Holder mHolder;

	public ContentItemVod_1(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_vod_1, this);
	}

	public ContentItemVod_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_vod_1, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		// The lookup runs once per row. The default and error images are set here because they are
		// the same for all items.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
		    mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
			mHolder.tvNum = (TextView) findViewById(R.id.tv_num);
			mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
			
		}
		
		// Only null hides the title. An empty string is shown as blank text.
		String title = mParams.getTitle();		
		if (title != null) {
			mHolder.tvTitle.setText(title);
			mHolder.tvTitle.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		String contentType  = mParams.getContentType();	
		
		// For "video" the tag reads "单集" and tvNum is removed with GONE. For "multiVideo" the tag
		// reads "多集" and tvNum shows getEpisodesDesc, or is removed if that is null. A null or
		// empty type makes both views INVISIBLE, so they keep their space.
		if(!TextUtils.isEmpty(contentType))
		{
			mHolder.tvTag.setVisibility(View.VISIBLE);
			if(contentType.equals("video"))
			{
				mHolder.tvTag.setText("单集");
				mHolder.tvNum.setVisibility(View.GONE);
			}
			else if(contentType.equals("multiVideo"))
			{
				mHolder.tvTag.setText("多集");
				mHolder.tvNum.setVisibility(View.VISIBLE);
				
				if (mParams.getEpisodesDesc() != null) {					
					mHolder.tvNum.setText(mParams.getEpisodesDesc());
				}else{
					mHolder.tvNum.setVisibility(View.GONE);
				}
			}
		}	
		else
		{
			mHolder.tvTag.setVisibility(View.INVISIBLE);
			mHolder.tvNum.setVisibility(View.INVISIBLE);
		}					
		// The thumbnail is loaded by ImageUtils.loadImage from the URL array, with index 0.
		String[] thumbUrls = mParams.getThumbUrls();
		ImageUtils.loadImage(mHolder.ivImageShow, thumbUrls, 0);
	}
	
	/**
	 * Holds the views found on the first bind.
	 */
	private class Holder
	{
		RoundNetworkImageView ivImageShow;		
		TextView tvTitle;
		TextView tvNum;
		TextView tvTag;
	}
}

/*
 * Recommendation row on the on-demand detail page, showing a title, a rounded thumbnail and, for
 * multi-episode items only, an episode description. Views are cached in mHolder on the first
 * updateView, and each call rebinds from the ContentItem in mParams.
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
 * 点播详情 分集  推荐列表项
 * 
 */

public class ContentItemVodRecommend extends BaseViewGroup<ContentItem>{
	private Holder mHolder;

	public ContentItemVodRecommend(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_vod_recommend, this);
	}

	public ContentItemVodRecommend(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_vod_recommend, this);
	}
	@Override
	public void updateView() {
		super.updateView();
		// Runs once per row. The default and error images are fixed, so they are set only here.
		if (mHolder == null) 
		{
			mHolder = new Holder();
			
			mHolder.tvTitle = (TextView)findViewById(R.id.tv_title);
			mHolder.tvNum = (TextView)findViewById(R.id.tv_num);
			mHolder.ivImage = (RoundNetworkImageView)findViewById(R.id.iv_pic);	
			mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImage.setErrorImageResId(R.drawable.content_image_test);
		}	
		
		// Only null hides the title. An empty string stays visible, as blank text.
		String title = mParams.getTitle();
		if(title != null)
		{
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}
		else
		{
			mHolder.tvTitle.setVisibility(View.GONE);
		}	
		
		String contentType = mParams.getContentType();
		// A content type of exactly "multiVideo" with a non-empty episode description shows that
		// description in tvNum. Any other type, including null or empty, hides tvNum with
		// INVISIBLE, so the row keeps its layout space.
		if(!TextUtils.isEmpty(contentType) && contentType.equals("multiVideo"))
		{
			String episodesDesc = mParams.getEpisodesDesc();
			if(!TextUtils.isEmpty(episodesDesc))
			{
				mHolder.tvNum.setText(episodesDesc);
				mHolder.tvNum.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mHolder.tvNum.setVisibility(View.INVISIBLE);
		}
		
		// The thumbnail is loaded by ImageUtils.loadImage from the URL array, with index 0.
		String[] thumbUrls = mParams.getThumbUrls();
		ImageUtils.loadImage(mHolder.ivImage, thumbUrls, 0);
	}
	
	/**
	 * Holds the views found on the first bind.
	 */
	private class Holder
	{
		RoundNetworkImageView ivImage;
		TextView tvTitle;
		TextView tvNum;
	}
}

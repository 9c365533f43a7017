/*
 * Binds a ContentItem to an article-style row: a title, a type tag, a play marker for video types,
 * a click count and one rounded network image. The constructors inflate the layout. updateView
 * caches the child views in a Holder on first use, then sets each one from the inherited mParams
 * item on every call. The tag text comes from ImageUtils.getContentTypeName and the image from
 * ImageUtils.loadImage.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

/**
 * 文章类型的item
 *
 */
public class ContentItemIndexArticle extends BaseViewGroup<ContentItem> {

    private Holder mHolder;

    public ContentItemIndexArticle(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_indexarticle, this);
    }

    public ContentItemIndexArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_indexarticle, this);
    }

    @Override
    public void updateView() {

        super.updateView();

        if (mHolder == null) {

            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
            mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
            mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
            // The same placeholder covers both the loading state and a failed load.
            mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
            mHolder.tvClick= (TextView) findViewById(R.id.tv_click);
            mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
            mHolder.ivPlay=findViewById(R.id.iv_play);
        }

        String title = mParams.getTitle();
        // Only null hides the title; an empty string leaves it visible with no text.
        if (title != null) {
            mHolder.tvTitle.setText(title);
            mHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        String showType = mParams.getShowType();
        if (showType != null) {
            mHolder.tvTag.setVisibility(View.VISIBLE);
            mHolder.tvTag.setText(ImageUtils.getContentTypeName(showType));
            // The play marker shows only for the "video" and "multiVideo" types, and it is set
            // only when a type is present.
            if (showType.equals("video")||showType.equals("multiVideo")) {
                mHolder.ivPlay.setVisibility(View.VISIBLE);
            } else {
                mHolder.ivPlay.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the tag's space in the layout.
            mHolder.tvTag.setVisibility(View.INVISIBLE);
        }

        int clickNum = mParams.getClickCount();
        // Items of type "special" hide the click count. For all others the text is the click_num
        // string, a space, then the number; a count of 42 gives that label followed by " 42".
        if (!TextUtils.isEmpty(showType) && showType.equals("special")) {
            mHolder.tvClick.setVisibility(View.GONE);
        } else {
            mHolder.tvClick.setVisibility(View.VISIBLE);
            mHolder.tvClick.setText(MyApplication.getInstance().getResources().getString(R.string.click_num) + " " + clickNum);
        }

        // Index 0 selects the first entry of the thumbnail array handed to ImageUtils.
        ImageUtils.loadImage(mHolder.ivImageShow, mParams.getThumbUrls(), 0);
    }

    private class Holder {
        TextView tvTitle, tvClick;
        RoundNetworkImageView ivImageShow;
        TextView tvTag;
        View ivPlay;
    }

}

/*
 * A list row that shows a content item's picture. Both constructors inflate the same layout, and
 * each updateView call hands the bound item's thumbnail URLs to ImageUtils.loadImage for the
 * network image view.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.ImageUtils;

public class ContentItemPolling extends BaseViewGroup<ContentItem> {
    /**
     * Protected so subclasses can reach the cached views; it is built lazily on the first
     * updateView.
     */
    protected Holder mHolder;

    public ContentItemPolling(Context context) {
        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.content_item_polling, this);
    }

    public ContentItemPolling (Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.content_item_polling, this);
    }


    @Override
    public void updateView() {
        super.updateView();
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvStatus = (TextView) findViewById(R.id.tv_status);
            mHolder.ivPic = (NetworkImageView) findViewById(R.id.iv_pic);
            // The default and error images are set once on the view itself, while the load call
            // below passes 0 as its third argument.
            mHolder.ivPic.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivPic.setErrorImageResId(R.drawable.content_image_test);
        }

        ImageUtils.loadImage(mHolder.ivPic, mParams.getThumbUrls(), 0);
    }

    class Holder {
        TextView tvStatus;
        NetworkImageView ivPic;
    }
}

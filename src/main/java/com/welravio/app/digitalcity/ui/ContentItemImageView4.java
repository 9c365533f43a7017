/*
 * Binds a ContentItem to a row with a title and one network image taken from the first thumbnail
 * URL. Each constructor inflates the layout into this view. updateView looks up the two child
 * views once into a Holder, then fills them from the inherited mParams item, loading the image
 * through the ImageLoader held by the application object.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;

public class ContentItemImageView4 extends BaseViewGroup<ContentItem> {

    /**
     * Null until the first updateView fills it; later calls reuse the cached views.
     */
    private Holder mHolder;

    public ContentItemImageView4(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_image_4, this);
    }

    public ContentItemImageView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_image_4, this);
    }

    @Override
    public void updateView() {

        super.updateView();

        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
                .getImageLoader();

        if (mHolder == null) {

            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
            mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
            // This image shows while a URL loads and whenever the URL is set to null, as in the
            // branches below.
            mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);

        }

        String title = mParams.getTitle();
        // A null or empty title hides the view with GONE; otherwise the view is made visible again
        // in case a reused row hid it.
        if (title == null || "".equals(title)) {
            mHolder.tvTitle.setVisibility(View.GONE);
        } else {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        }

        // Only the first thumb URL is used; with no thumbs the default image is shown instead of
        // the image of any earlier item.
        if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
            String ivImageUrl = mParams.getThumbUrls()[0];

            // For an empty first entry, passing null cancels any pending request, and the
            // placeholder resource is then set directly.
            if (ivImageUrl == null || ivImageUrl.equals("")) {
                mHolder.ivImage.setImageUrl(null, imageLoader);
                mHolder.ivImage.setImageResource(R.drawable.content_image_test);
            } else {
                mHolder.ivImage.setVisibility(View.VISIBLE);
                mHolder.ivImage.setImageUrl(ivImageUrl, imageLoader);
            }
        } else {
            mHolder.ivImage.setImageUrl(null, imageLoader);
        }

    }

    private class Holder {
        TextView tvTitle;
        NetworkImageView ivImage;
    }

}

/*
 * Binds a ContentItem to a row showing a title, a follow label and one network image, and logs
 * touch events. Each constructor inflates the row layout into this view. updateView runs on the
 * inherited mParams item: it looks up the child views once into a Holder, then copies the title
 * and the first thumbnail URL into them. The follow label is always set INVISIBLE, so it keeps its
 * space but never shows.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.LogUtils;

public class ContentItemImageView3 extends BaseViewGroup<ContentItem> {

    /**
     * Null until the first updateView fills it; later calls reuse these views instead of searching
     * the view tree again.
     */
    private Holder mHolder;

    public ContentItemImageView3(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_image_3, this);
    }

    public ContentItemImageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_image_3, this);
    }

    @Override
    public void updateView() {

        super.updateView();

        // The cast requires the application context to be MyApplication; any other type throws
        // ClassCastException.
        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
                .getImageLoader();

        if (mHolder == null) {

            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
            mHolder.tvFollow = (TextView) findViewById(R.id.content_image_list_item_follow);
            mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
            // NetworkImageView shows this image while a URL loads and whenever its URL is set to
            // null.
            mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);

        }

        String title = mParams.getTitle();
        // A null or empty title hides the view with GONE, so it frees its space; the else branch
        // makes it visible again in case a reused row hid it.
        if (title == null || "".equals(title)) {
            mHolder.tvTitle.setVisibility(View.GONE);
        } else {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        }

        mHolder.tvFollow.setVisibility(View.INVISIBLE);

        // With a null or empty thumb list the default image is shown, so a recycled view does not
        // keep the image its previous item left.
        if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
            String ivImageUrl = mParams.getThumbUrls()[0];

            // When the first entry is null or empty, passing a null URL cancels any earlier
            // request, and the placeholder is then set directly.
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

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each action is only logged; the event then goes to the parent implementation, whose
        // result decides whether it is consumed.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.logDebug("onTouchEvent  DOWN");
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.logDebug("onTouchEvent UP");
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.logDebug("onTouchEvent MOVE");
                break;
            default:
                LogUtils.logDebug("onTouchEvent default " + "action=" + ev.getAction());
                break;
        }
        return super.onTouchEvent(ev);
    }

    private class Holder {
        TextView tvTitle, tvFollow;
        NetworkImageView ivImage;
    }

}

/*
 * Binds a ContentItem to a gallery row with a title, a type tag, a click count and up to three
 * rounded network images side by side. updateView caches the child views in a Holder on first use,
 * then fills the text views from the inherited mParams item. The number of thumbnail URLs picks
 * the image layout: one wide image, two equal halves or three equal thirds. Each case gives the
 * views new LinearLayout params with width 0, weight 1 and a height from a dimension resource.
 * With no URLs, all three images are hidden.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;

public class ContentItemIndexGallery extends BaseViewGroup<ContentItem> {

    /**
     * Null until the first updateView; the view lookups in that call happen once and are reused
     * afterwards.
     */
    protected Holder mHolder;

    public ContentItemIndexGallery(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_index_gallery, this);
    }

    public ContentItemIndexGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_index_gallery, this);
    }

    @Override
    public void updateView() {
        super.updateView();

        ((MyApplication) getContext().getApplicationContext()).getImageLoader();

        if (mHolder == null) {

            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
            mHolder.tvClick= (TextView) findViewById(R.id.tv_click);
            mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
            mHolder.ivImage1 = (RoundNetworkImageView) findViewById(R.id.iv_pic1);
            // Each image shows the same placeholder while loading and after a failed load.
            mHolder.ivImage1.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivImage1.setErrorImageResId(R.drawable.content_image_test);
            mHolder.ivImage2 = (RoundNetworkImageView) findViewById(R.id.iv_pic2);
            mHolder.ivImage2.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivImage2.setErrorImageResId(R.drawable.content_image_test);
            mHolder.ivImage3 = (RoundNetworkImageView) findViewById(R.id.iv_pic3);
            mHolder.ivImage3.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivImage3.setErrorImageResId(R.drawable.content_image_test);
        }
        String title = mParams.getTitle();
        // Only a null title is hidden; an empty one stays visible with no text.
        if (title != null) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        String showType = mParams.getShowType();
        if (showType != null) {
            mHolder.tvTag.setText(ImageUtils.getContentTypeName(showType));
            mHolder.tvTag.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tag's space, unlike GONE.
            mHolder.tvTag.setVisibility(View.INVISIBLE);
        }

        int clickNum = mParams.getClickCount();
        // TextUtils.isEmpty guards the null case before equals, and "special" items show no click
        // count.
        if (!TextUtils.isEmpty(showType) && showType.equals("special")) {
            mHolder.tvClick.setVisibility(View.GONE);
        } else {
            mHolder.tvClick.setVisibility(View.VISIBLE);
            // The label is the click_num string, a space, then the count; a count of 7 gives that
            // label followed by " 7".
            mHolder.tvClick.setText(getResources().getString(R.string.click_num) + " " + clickNum);
        }

        // Rows are reused, so images hidden for an earlier item are shown again first.
        mHolder.ivImage1.setVisibility(View.VISIBLE);
        mHolder.ivImage2.setVisibility(View.VISIBLE);
        mHolder.ivImage3.setVisibility(View.VISIBLE);
        // Width 0 with weight 1 lets the single image take the whole row width, at the dp_150
        // height.
        if(mParams.getThumbUrls() != null && mParams.getThumbUrls().length ==1){
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0, MyApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dp_150));
            layoutParams.weight=1;
            mHolder.ivImage1.setLayoutParams(layoutParams);
            ImageUtils.loadImage(mHolder.ivImage1, mParams.getThumbUrls(), 0);
            mHolder.ivImage2.setVisibility(View.GONE);
            mHolder.ivImage3.setVisibility(View.GONE);
        }else if(mParams.getThumbUrls() != null && mParams.getThumbUrls().length == 2){
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0,  MyApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dp_120));
            LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(0,  MyApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dp_120));
            layoutParams.weight=1;
            layoutParams2.weight=1;
            layoutParams2.leftMargin=MyApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            mHolder.ivImage1.setLayoutParams(layoutParams);
            mHolder.ivImage2.setLayoutParams(layoutParams2);
            ImageUtils.loadImage(mHolder.ivImage1, mParams.getThumbUrls(), 0);
            ImageUtils.loadImage(mHolder.ivImage2, mParams.getThumbUrls(), 1);
            mHolder.ivImage3.setVisibility(View.GONE);
        }else if(mParams.getThumbUrls() != null && mParams.getThumbUrls().length >= 3){
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0,  MyApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dp_85));
            LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(0,  MyApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dp_85));
            layoutParams.weight=1;
            layoutParams2.weight=1;
            layoutParams2.leftMargin=MyApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            layoutParams2.rightMargin=MyApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
            mHolder.ivImage1.setLayoutParams(layoutParams);
            mHolder.ivImage2.setLayoutParams(layoutParams2);
            mHolder.ivImage3.setLayoutParams(layoutParams);
            ImageUtils.loadImage(mHolder.ivImage1, mParams.getThumbUrls(), 0);
            ImageUtils.loadImage(mHolder.ivImage2, mParams.getThumbUrls(), 1);
            ImageUtils.loadImage(mHolder.ivImage3, mParams.getThumbUrls(), 2);
        }else{
            mHolder.ivImage1.setVisibility(View.GONE);
            mHolder.ivImage2.setVisibility(View.GONE);
            mHolder.ivImage3.setVisibility(View.GONE);
        }
    }

    class Holder {
        TextView tvTitle,tvClick,tvTag;
        RoundNetworkImageView ivImage1,ivImage2,ivImage3;
    }
}

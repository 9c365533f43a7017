/*
 * Fills a row, inflated from its own layout, with a ContentItem's title and first thumbnail image,
 * loaded through the application's ImageLoader. updateView caches the title and image views in a
 * Holder on its first call and rebinds them from the inherited mParams item on every call.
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

public class ContentItemImageView6 extends BaseViewGroup<ContentItem> {

  /**
   * Filled lazily by the first updateView and reused afterwards.
   */
  private Holder mHolder;

  public ContentItemImageView6(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.content_item_image_6, this);
  }

  public ContentItemImageView6(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.content_item_image_6, this);
  }

  @Override
  public void updateView() {

    super.updateView();

    // Requires the application context to be a MyApplication instance; any other type fails the
    // cast.
    ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

    if (mHolder == null) {
      mHolder = new Holder();
      mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
      mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
      mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
    }

    String title = mParams.getTitle();
    // GONE rather than INVISIBLE, so an absent title frees its space; the else branch restores
    // visibility for reused rows.
    if (title == null || "".equals(title)) {
      mHolder.tvTitle.setVisibility(View.GONE);
    } else {
      mHolder.tvTitle.setVisibility(View.VISIBLE);
      mHolder.tvTitle.setText(title);
    }


    // Only the first thumb is shown; a missing list shows the default image.
    if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
      String ivImageUrl = mParams.getThumbUrls()[0];
      // For example, a list of [""] takes this branch: the null URL cancels loading, and the
      // placeholder is then set by resource.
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

/*
 * Binds a ContentItem to a lottery row of three text views: category name, description and date.
 * updateView caches the views in a Holder on its first call, then shows each non-empty field and
 * hides the empty ones.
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

public class ContentItemLottery extends BaseViewGroup<ContentItem> {

    /**
     * Filled on the first updateView and reused after that.
     */
    private Holder mHolder;

    public ContentItemLottery(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_lottery,
                this);
    }

    public ContentItemLottery(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_lottery,
                this);
    }

    @Override
    public void updateView() {

        super.updateView();

        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvCateName = (TextView) findViewById(R.id.content_item_lottery_cate_name);
            mHolder.tvDesc = (TextView) findViewById(R.id.content_item_lottery_desc);
            mHolder.tvTime = (TextView) findViewById(R.id.content_item_lottery_time);
        }

        // With no item set, the views keep whatever they showed before.
        if (mParams != null) {

            String cateName = mParams.getCategoryName();
            // TextUtils.isEmpty covers both null and "", so either one hides the view with GONE;
            // the VISIBLE call in the other branch undoes that for reused rows.
            if (!TextUtils.isEmpty(cateName)) {
                mHolder.tvCateName.setText(cateName);
                mHolder.tvCateName.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvCateName.setVisibility(View.GONE);
            }

            // The item's title fills the description view.
            String desc = mParams.getTitle();
            if (!TextUtils.isEmpty(desc)) {
                mHolder.tvDesc.setText(desc);
                mHolder.tvDesc.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvDesc.setVisibility(View.GONE);
            }

            // The date string is shown as given, with no parsing or formatting.
            String date = mParams.getDate();
            if (!TextUtils.isEmpty(date)) {
                mHolder.tvTime.setText(date);
                mHolder.tvTime.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvTime.setVisibility(View.GONE);
            }

        }
    }

    public class Holder {
        TextView tvCateName, tvDesc, tvTime;
    }

}

/*
 * A ranking row for a poll entry. The constructors inflate the row layout, and each updateView
 * call writes the bound item's name, current vote count and rank string into three cached text
 * views. Any value that is null or empty clears its view, so a reused row keeps no stale text.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;

public class ContentItemPollingRank extends BaseViewGroup<ContentItem> {
    private Holder mHolder;

    public ContentItemPollingRank(Context context) {
        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.content_item_polling_rank, this);
    }

    public ContentItemPollingRank(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.content_item_polling_rank, this);
    }


    @Override
    public void updateView() {
        super.updateView();

        // Views are looked up only on the first bind, and later calls reuse this holder.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvName = (TextView) findViewById(R.id.content_item_polling_name);
            mHolder.tvNum = (TextView) findViewById(R.id.content_item_polling_num);
            mHolder.tvRank = (TextView) findViewById(R.id.content_item_polling_rank);

        }

        String name = mParams.getName();
        if (!TextUtils.isEmpty(name)) {
            mHolder.tvName.setText(name);
        } else {
            mHolder.tvName.setText("");
        }

        String pollNum = mParams.getCurVoteNumber();
        if (!TextUtils.isEmpty(pollNum)) {
            // The count is shown exactly as supplied, with no suffix: "12" stays "12".
            mHolder.tvNum.setText(pollNum);
        } else {
            mHolder.tvNum.setText("");
        }

        String rank = mParams.getRank();
        // The rank text comes straight from the item and is not derived from the row's position or
        // tag.
        if (!TextUtils.isEmpty(rank)) {
            mHolder.tvRank.setText(rank);
        } else {
            mHolder.tvRank.setText("");
        }

    }

    private class Holder {
        TextView tvName;
        TextView tvNum;
        TextView tvRank;
    }

}

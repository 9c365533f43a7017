/*
 * Shows one vote result: a title, a percentage label and a colored bar whose width follows the
 * percentage. updateView looks up the child views on first use and binds the texts from mParams.
 * It then sizes the bar against the screen width and colors it from the rainbow array, using the
 * row position held in the view's tag.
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
import com.welravio.app.digitalcity.bean.summary.Item;

public class VoteItemView2 extends BaseViewGroup<Item> {

    private Holder mHolder;

    /**
     * Colors loaded from the rainbow resource array in each constructor; rows cycle through them.
     */
    private int[] rainbow;

    public VoteItemView2(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.vote_list_item2, this);
        rainbow = context.getResources().getIntArray(R.array.rainbow);
    }

    public VoteItemView2(Context context, AttributeSet set) {
        super(context, set);
        LayoutInflater.from(context).inflate(R.layout.vote_list_item2, this);
        rainbow = context.getResources().getIntArray(R.array.rainbow);
    }

    @Override
    public void updateView() {
        super.updateView();
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.mSlipView = findViewById(R.id.summary_news_vote_result_slip);
            mHolder.voteText = (TextView)findViewById(R.id.summary_news_vote_result_text);
            mHolder.resultLayout = (LinearLayout)findViewById(R.id.summary_news_vote_result_layout);
            mHolder.votePercent = (TextView)findViewById(R.id.summary_news_vote_result_percent);
        }
        mHolder.resultLayout.setVisibility(View.VISIBLE);
        String title = mParams.getTitle();
        if (!TextUtils.isEmpty(title)) {
            mHolder.voteText.setVisibility(View.VISIBLE);
            mHolder.voteText.setText(title);
            mHolder.votePercent.setText(mParams.getPercent() + "%");
        } else {
            mHolder.resultLayout.setVisibility(View.GONE);
        }
        // The tag must hold an Integer row position; it picks the bar color.
        int pos = (Integer)getTag();

        // width
        int width = (MyApplication.screenWidth / 100) * Integer.valueOf(mParams.getPercent());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHolder.mSlipView
                .getLayoutParams();
        // At 100 percent the layout's own width and weight are kept; otherwise a fixed width with
        // zero weight keeps the bar from taking extra space.
        if (Integer.valueOf(mParams.getPercent()) != 100) {
            params.width = width;
            params.weight = 0;
        }
        mHolder.mSlipView.setLayoutParams(params);
        // The position wraps around the array, for example position 7 with five colors picks index
        // 2.
        mHolder.mSlipView.setBackgroundColor(rainbow[pos % rainbow.length]);
    }

    private class Holder {
        View mSlipView;

        TextView voteText;

        LinearLayout resultLayout;

        TextView votePercent;
    }

}

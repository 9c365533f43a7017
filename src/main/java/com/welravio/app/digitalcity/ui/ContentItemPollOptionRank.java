/*
 * A list row for one poll option. Either constructor inflates the row layout. Each updateView call
 * fills the cached child views from the bound item in mParams and styles a rank marker from the
 * Integer position held in the view's tag. Clicking the vote button reports the option's polling
 * item id and that same tag position to the listener set through setOnPollActionListener. The tag
 * must therefore be set before binding, and the listener before the first click.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.listener.PollActionListener;
import com.welravio.app.digitalcity.listener.PollActionSource;
import com.welravio.app.digitalcity.widget.CircleNetworkImageView;

public class ContentItemPollOptionRank extends BaseViewGroup<ContentItem> implements View.OnClickListener, PollActionSource {

    /**
     * Cached child views, built on the first updateView so that later rebinds skip the
     * findViewById lookups.
     */
    private Holder mHolder;
    /**
     * Read only inside onClick, so replacing it takes effect on the next click.
     */
    private PollActionListener listener;

    @Override
    public void setOnPollActionListener(PollActionListener listener) {
        this.listener = listener;
    }

    public ContentItemPollOptionRank(Context context) {
        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.content_item_poll_option_rank, this);
    }

    public ContentItemPollOptionRank(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.content_item_poll_option_rank, this);
    }


    @Override
    public void updateView() {
        super.updateView();

        // The button's click listener is attached only here, so the button does nothing until the
        // row has been bound once.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.ivHeadImage = (CircleNetworkImageView) findViewById(R.id.iv_pic);
            mHolder.tvName = (TextView) findViewById(R.id.tv_title);
            mHolder.tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
            mHolder.tvPollNum = (TextView) findViewById(R.id.tv_poll_num);
            mHolder.tvPollButton = (TextView) findViewById(R.id.tv_poll_btn);
            mHolder.tvPollButton.setOnClickListener(this);
            mHolder.viewRank = findViewById(R.id.view_rank);
        }

        // The tag holds the item's position; the top three get their own rank marker style
        int rank = (int) getTag();
        // Ranks 0 to 2 get a 4dp-wide marker: rank 0 uses a drawable background, and ranks 1 and 2
        // use solid colours. Any other rank, such as 5, falls through to the else branch and gets
        // a narrower 2dp grey bar, and every marker is 44dp tall. Fresh LayoutParams are set on
        // each bind, replacing any set in the layout XML, margins included.
        if (rank == 0) {
            mHolder.viewRank.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_polling_rank_1));
            mHolder.viewRank.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_4), (int) getResources().getDimension(R.dimen.dp_44)));
        } else if (rank == 1) {
            mHolder.viewRank.setBackgroundColor(getResources().getColor(R.color.color_ffd738));
            mHolder.viewRank.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_4), (int) getResources().getDimension(R.dimen.dp_44)));
        } else if (rank == 2) {
            mHolder.viewRank.setBackgroundColor(getResources().getColor(R.color.color_2e9ef8));
            mHolder.viewRank.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_4), (int) getResources().getDimension(R.dimen.dp_44)));
        } else  {
            mHolder.viewRank.setBackgroundColor(getResources().getColor(R.color.color_999999));
            mHolder.viewRank.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_2), (int) getResources().getDimension(R.dimen.dp_44)));
        }

        String name = mParams.getName();
        // Name, introduction and vote count are cleared when absent, so on a rebind no text from
        // the previous option remains.
        if (!TextUtils.isEmpty(name)) {
            mHolder.tvName.setText(name);
        } else {
            mHolder.tvName.setText("");
        }
        String introduce = mParams.getIntroduce();
        // Only null is checked here; an empty string is shown as is, which reads the same as the
        // cleared text.
        if (introduce != null) {
            mHolder.tvIntroduce.setText(introduce);
        } else {
            mHolder.tvIntroduce.setText("");
        }
        String pollNum = mParams.getCurVoteNumber();
        if (!TextUtils.isEmpty(pollNum)) {
            // A count of "12" is shown as "12票", while an empty count shows nothing rather than a
            // bare suffix.
            mHolder.tvPollNum.setText(pollNum + "票");
        } else {
            mHolder.tvPollNum.setText("");
        }

        ImageUtils.loadImage(mHolder.ivHeadImage, mParams.getThumbUrl(), R.drawable.content_image_test2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_poll_btn:
                // The position sent here is the same tag value that chose the rank marker style.
                listener.onPollAction(mParams.getPollingItemId(), (int) getTag());
                break;
            default:
                break;
        }
    }

    private class Holder {
        CircleNetworkImageView ivHeadImage;
        TextView tvName;
        TextView tvIntroduce;
        TextView tvPollNum;
        TextView tvPollButton;
        View viewRank;
    }
}

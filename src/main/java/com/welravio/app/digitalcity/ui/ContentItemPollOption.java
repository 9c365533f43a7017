/*
 * Binds one poll option, a ContentItem, into a row with a circular head image, name, introduction,
 * vote count and a vote button. The Holder is filled and the button's click listener attached
 * once, on the first updateView; later binds only refresh the text and the image. A tap on the
 * vote button passes the option's polling-item id and the row's tag to the PollActionListener
 * given through setOnPollActionListener.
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
import com.welravio.app.digitalcity.listener.PollActionListener;
import com.welravio.app.digitalcity.listener.PollActionSource;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.widget.CircleNetworkImageView;

/**
 * 投票选项item显示
 * 
 */
public class ContentItemPollOption extends BaseViewGroup<ContentItem> implements
		View.OnClickListener, PollActionSource {

	private Holder mHolder;
	/**
	 * Receives vote-button taps; it must be set before the button is clicked, because onClick
	 * calls it directly.
	 */
	private PollActionListener listener;

	@Override
	public void setOnPollActionListener(PollActionListener listener) {
		this.listener = listener;
	}

	public ContentItemPollOption(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_poll_option,
				this);
	}

	public ContentItemPollOption(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_poll_option,
				this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.ivHeadImage = (CircleNetworkImageView) findViewById(R.id.iv_pic);
			mHolder.tvName = (TextView) findViewById(R.id.tv_title);
			mHolder.tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
			mHolder.tvPollNum = (TextView) findViewById(R.id.tv_poll_num);
			mHolder.tvPollButton = (TextView) findViewById(R.id.tv_poll_btn);
			mHolder.tvPollButton.setOnClickListener(this);
		}

		// Name, introduction and vote count are cleared when absent, so on a rebind no text from
		// the previous item remains.
		String name = mParams.getName();
		if (!TextUtils.isEmpty(name)) {
			mHolder.tvName.setText(name);
		} else {
			mHolder.tvName.setText("");
		}

		String introduce = mParams.getIntroduce();

		// Only null is replaced with an empty string here, since an empty introduction already
		// shows as blank.
		if (introduce != null) {
			mHolder.tvIntroduce.setText(introduce);
		} else {
			mHolder.tvIntroduce.setText("");
		}
		String pollNum = mParams.getCurVoteNumber();
		if (!TextUtils.isEmpty(pollNum)) {
			// A non-empty count string gets a fixed suffix character appended; an empty or null
			// count clears the view.
			mHolder.tvPollNum.setText(pollNum + "\u7968");
		} else {
			mHolder.tvPollNum.setText("");
		}
		ImageUtils.loadImage(mHolder.ivHeadImage, mParams.getThumbUrl(),
				R.drawable.content_image_test2);
	}

	private class Holder {
		CircleNetworkImageView ivHeadImage;
		TextView tvName;
		TextView tvIntroduce;
		TextView tvPollButton;
		TextView tvPollNum;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_poll_btn:
			// The tag is cast to Integer, so the code that binds this row must set an Integer tag
			// on it before the button can be used.
			listener.onPollAction(mParams.getPollingItemId(),
					(Integer) getTag());
			break;
		default:
			break;
		}

	}

}

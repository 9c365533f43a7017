/*
 * Shows one episode row in a checkable list: an episode label, an optional subtitle, and text that
 * is enabled or disabled depending on whether the episode can be played. updateView caches the
 * child views and fills them from mParams. The Checkable methods mirror the checked state onto the
 * selected state of both texts and the row layout, using the Holder that updateView builds.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;

public class EpisodeItemView extends BaseViewGroup<EpisodeItem> implements
Checkable {
	
	private boolean mChecked = false;
	private Holder mHolder;

	public EpisodeItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.episode_list_item, this);
	}

	public EpisodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.episode_list_item, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		if(mHolder == null) {
			mHolder = new Holder();
			mHolder.tvEpisode = (TextView) findViewById(R.id.iv_episode_item_time);
			mHolder.tvTitle = (TextView) findViewById(R.id.iv_episode_item_name);
			mHolder.view = (LinearLayout)findViewById(R.id.ll_episode_list_item);
		}
		//更新剧集编号
		if(TextUtils.isEmpty(mParams.getTime())) {
			// Without a time string, the label comes from the view's tag, read as a zero-based
			// position: tag 0 gives " No.1 " and tag 4 gives " No.5 ", while a missing tag shows "
			// No.?". A tag that is not an Integer makes this cast throw.
			Integer tag = (Integer)this.getTag();
			if(tag != null) {
				mHolder.tvEpisode.setText(" No."+(tag+1)+" ");
			}else{
				mHolder.tvEpisode.setText(" No.?");
			}
		}else{
			mHolder.tvEpisode.setText(mParams.getTime());
		}
		//剧集标题
		String title = mParams.getSubtitle();
		if(title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);			
			mHolder.tvTitle.setText(title);
		}else{
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		// Playability only toggles the enabled state of the two texts, so their look depends on
		// the layout's state styling.
		if(mParams.isPlay()) {
			mHolder.tvEpisode.setEnabled(true);
			mHolder.tvTitle.setEnabled(true);
		}else{
			mHolder.tvEpisode.setEnabled(false);
			mHolder.tvTitle.setEnabled(false);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Only a real change of state touches the children. Because mHolder is created in
		// updateView, a changing call before the first updateView would meet a null Holder.
		if (mChecked != checked) {
			mChecked = checked;
			if (mChecked) {
				mHolder.tvEpisode.setSelected(true);
				mHolder.tvTitle.setSelected(true);
				mHolder.view.setSelected(true);
			}else{
				mHolder.tvEpisode.setSelected(false);
				mHolder.tvTitle.setSelected(false);
				mHolder.view.setSelected(false);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	private class Holder {
		TextView tvTitle;
		TextView tvEpisode;
		LinearLayout view;
	}
}

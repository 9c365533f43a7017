/*
 * Shows one vote option as a checkbox titled from an Item, and makes the whole row Checkable so a
 * container can read and set its checked state. updateView looks up the checkbox and its layout on
 * first use. setChecked copies the stored state onto the checkbox.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.summary.Item;

public class VoteItemView extends BaseViewGroup<Item> implements Checkable {
	
	private Holder mHolder;
	
	private boolean mChecked = false;
	
	public VoteItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
					R.layout.vote_list_item, this);
	}
	
	public VoteItemView(Context context,AttributeSet set) {
		super(context,set);
		LayoutInflater.from(context).inflate(
				R.layout.vote_list_item, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.voteRadio = (CheckBox)findViewById(R.id.summary_news_vote_checkbox);
			mHolder.checkoutLayout = (LinearLayout) findViewById(R.id.summary_news_vote_layout);
		}
		// The layout is made visible first and hidden again only when the title is empty, so an
		// option without text takes no space.
		mHolder.checkoutLayout.setVisibility(View.VISIBLE);
		String title=mParams.getTitle();
		if (!TextUtils.isEmpty(title)) {
			mHolder.voteRadio.setVisibility(View.VISIBLE);
			mHolder.voteRadio.setText(title);
		}else{
			mHolder.checkoutLayout.setVisibility(View.GONE);
		}
	}

	
	private class Holder {
		CheckBox voteRadio;
		LinearLayout checkoutLayout;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		
		// Before updateView has run there is no checkbox, so the call is ignored and mChecked
		// stays as it was.
		if(mHolder!=null && mHolder.voteRadio != null){
			
			// The checkbox is changed only when the state actually changes.
			if (mChecked != checked) {
				mChecked = checked;
				if (mChecked == true) {
					mHolder.voteRadio.setChecked(true);
				}else {
					mHolder.voteRadio.setChecked(false);
				}
			}
		}

	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

}

/*
 * Shows one tag title for a Tags item in its own inflated layout. updateView runs the base update,
 * looks up the title view once, and then binds the title from mParams.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.special.Tags;

public class TagsItemSpecial extends BaseViewGroup<Tags> {

	private Holder mHolder;

	public TagsItemSpecial(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(
					R.layout.tags_item_special, this);
	}
	
	public TagsItemSpecial(Context context,AttributeSet set) {
		super(context,set);
		
		LayoutInflater.from(context).inflate(
				R.layout.tags_item_special, this);
	}
	@Override
	public void updateView() {
		super.updateView();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
		}
		String title=mParams.getTitle();
		if (title!=null&&!"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}else{
			// INVISIBLE, not GONE, keeps the title's space, so an item without a title keeps the
			// same size as the others.
			mHolder.tvTitle.setVisibility(View.INVISIBLE);
		}
	}

	
	private class Holder {
		TextView tvTitle;
	}

}

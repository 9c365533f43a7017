/*
 * Shows a category title as a list row that can be checked, so that a list in choice mode can mark
 * the selected row. The checked state lives in a boolean flag and is shown as the background
 * colour: a solid colour when checked and transparent when not.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.category.CategoryItem;

public class CategoryPullListItemView extends BaseViewGroup<CategoryItem>
		implements Checkable {

	private Holder mHolder;
	/**
	 * Starts unchecked, which matches the transparent background a fresh view has.
	 */
	private boolean mChecked = false;

	public CategoryPullListItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.category_pull_list_item,
				this);
	}

	public CategoryPullListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.category_pull_list_item,
				this);
	}

	@Override
	public void updateView() {
		// The title view is found on the first bind only and reused after that.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.id_category_pull_item_title);
		}
		mHolder.tvTitle.setText(mParams.getTitle());
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// The background is repainted only when the state really changes, so repeated calls with
		// the same value do nothing.
		if (this.mChecked != checked) {
			this.mChecked = checked;
			if (this.mChecked) {
				setBackgroundColor(Color.parseColor("#009acb"));
			} else {
				// Colour 0 is fully transparent, which clears the highlight.
				setBackgroundColor(0);
			}
		}
	}

	@Override
	public void toggle() {
		// Flips the state through setChecked, so the background follows.
		setChecked(!mChecked);
	}

	private class Holder {
		TextView tvTitle;
	}
}

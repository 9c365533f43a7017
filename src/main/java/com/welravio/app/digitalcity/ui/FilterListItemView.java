/*
 * Shows one filter value as a checkable row with a title and an optional network icon, and marks
 * the checked row with the theme colour as its background. updateView caches the child views on
 * first use and refreshes the title and icon from mParams. setChecked only changes this view's own
 * background, so unlike the episode rows it does not depend on updateView having run.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.category.FilterValue;

public class FilterListItemView extends BaseViewGroup<FilterValue> implements Checkable {

	private boolean mChecked = false;
	private Holder mHolder;
	
	private MyApplication mApplication;

	public FilterListItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_filter_list_item, this);
		// The application object supplies the shared Volley ImageLoader and the resources for the
		// theme colour, and the cast requires the Application to be a MyApplication.
		mApplication = (MyApplication) context.getApplicationContext();
	}

	public FilterListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_filter_list_item, this);
		mApplication = (MyApplication) context.getApplicationContext();
	}

	@Override
	public void updateView() {
		super.updateView();
		if(mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.textView1);
			mHolder.tvNum = (TextView) findViewById(R.id.textView2);
			// The count text is hidden here once, and nothing in this class shows it again.
			mHolder.tvNum.setVisibility(View.GONE);
			mHolder.ivImage = (NetworkImageView) findViewById(R.id.imageView1);
		}
		//更新标题
		String title = mParams.getTitle();
		if(title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);			
			mHolder.tvTitle.setText(title);
		}else{
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		//加载图标
		String imgUrl = mParams.getIcon();
		// A null or empty icon URL hides the image view instead of starting a load, so no space is
		// left for it.
		if(imgUrl != null && !imgUrl.equals("")) {
			mHolder.ivImage.setVisibility(View.VISIBLE);
			mHolder.ivImage.setImageUrl(imgUrl, mApplication.getImageLoader());
		}else{
			mHolder.ivImage.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			if (mChecked) {
				setBackgroundColor(mApplication.getResources().getColor(R.color.color_theme));
			}else{
				// Colour 0 is fully transparent, which clears the checked highlight.
				setBackgroundColor(0);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	private class Holder {
		TextView tvTitle;
		TextView tvNum;
		NetworkImageView ivImage;
	}

	
}

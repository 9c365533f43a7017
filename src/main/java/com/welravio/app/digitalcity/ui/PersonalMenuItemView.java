/*
 * Shows one personal menu entry, a title and an optional left icon, from a MenuItem. Both
 * constructors inflate the same item layout into the view itself. updateView then binds the
 * current mParams to the child views, which it looks up only on its first call and keeps in a
 * Holder.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.menu.MenuItem;

public class PersonalMenuItemView extends BaseViewGroup<MenuItem>{

	private Holder mHolder;

	public PersonalMenuItemView(Context context) {
		super(context);
		init(context);
		
		LayoutInflater.from(context).inflate(
					R.layout.personal_menu_list_item, this);
	}
	
	public PersonalMenuItemView(Context context,AttributeSet set) {
		super(context,set);
		init(context);
		
		LayoutInflater.from(context).inflate(
				R.layout.personal_menu_list_item, this);
	}
	
	private void init(Context context){

	}
	
	@Override
	public void updateView() {
		// The cast needs the application object to be MyApplication, whose icon image loader
		// fetches the left icon.
		ImageLoader imageLoader = (((MyApplication) getContext()
				.getApplicationContext())).getIconImageLoader();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_personal_menu_item_title);
			mHolder.ivImageShow = (NetworkImageView)findViewById(R.id.iv_personal_menu_item);
		}
		// A null or empty title leaves the text view as it was.
		if (!TextUtils.isEmpty(mParams.getTitle())) {
			mHolder.tvTitle.setText(mParams.getTitle());
		}
		String leftIcon = mParams.getLeftIcon();
		// Without an icon URL, the image view is set to GONE, so it takes no space.
		if(leftIcon != null && !leftIcon.equals("")){
			mHolder.ivImageShow.setVisibility(View.VISIBLE);
			mHolder.ivImageShow.setImageUrl(leftIcon, imageLoader);
		}else{
			mHolder.ivImageShow.setVisibility(View.GONE);
		}
	}

	
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
	}

}

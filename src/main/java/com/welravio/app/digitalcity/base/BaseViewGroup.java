/*
 * A LinearLayout that holds one typed parameter; subclasses override updateView to render it, and
 * updateView runs each time the view attaches to a window, before the superclass handles the
 * attach.
 */
package com.welravio.app.digitalcity.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseViewGroup<T>  extends LinearLayout {
	
	protected Object objec;
	protected T mParams;

	public BaseViewGroup(Context context) {
		super(context);
	}

	public BaseViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	
	public void setParam(T t){
		if(this.mParams != t){
			this.mParams = t;
		}
	}
	public T getParam(){
		return this.mParams;
	}
	public void updateView(){
		
	}

	@Override
	protected void onAttachedToWindow() {
		updateView();
		super.onAttachedToWindow();
	}
	
	

}

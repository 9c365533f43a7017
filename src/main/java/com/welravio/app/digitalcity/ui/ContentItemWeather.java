/*
 * One day's row in a weather list, showing date, icon, low and high temperature, description and
 * wind. The caller stores values with setParams and then calls updateView, which copies them into
 * views cached on the first call. A null string or zero icon leaves the matching view as it was.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

public class ContentItemWeather extends LinearLayout {

	/**
	 * This is null until the first updateView looks up the views in item_weather_list.
	 */
	private Holder mHolder;
	
	private String mDate;
	/**
	 * A drawable resource id, where 0 means no icon and is skipped by updateView.
	 */
	private int mWeatherIcon;
	private String mTemp;
	private String mDesc;
	private String mWind;

	/**
	 * Only stores the values. Nothing on screen changes until updateView is called.
	 */
	public void setParams(String date, int weaIcon, String temp, String desc, String wind) {
		mDate = date;
		mWeatherIcon = weaIcon;
		mTemp = temp;
		mDesc = desc;
		mWind = wind;
	}

	public ContentItemWeather(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_weather_list, this);
	}

	public ContentItemWeather(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_weather_list, this);
	}

	public void updateView() {
		// The views are looked up once and reused on every later call.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.itemDaTextView = (TextView) findViewById(R.id.item_weather_list_data);
			mHolder.itemIconImageView = (ImageView)findViewById(R.id.item_weather_list_icon);
			mHolder.itemTempTextView1 = (TextView)findViewById(R.id.item_weather_list_temp1);
			mHolder.itemTempTextView2 = (TextView)findViewById(R.id.item_weather_list_temp2);
			mHolder.itemDescTextView = (TextView)findViewById(R.id.item_weather_list_desc);
			mHolder.itemWindTextView = (TextView)findViewById(R.id.item_weather_list_wind);
		}

		if (mDate != null) {
			mHolder.itemDaTextView.setText(mDate);
		}
		// A resource id of 0 is not a drawable, so the icon is left unchanged.
		if (mWeatherIcon != 0) {
			mHolder.itemIconImageView.setImageResource(mWeatherIcon);
		}
		if (mTemp != null) {
			// Temperature normally holds a "~", e.g. "3~12" gives "3" and "12"; without it the
			// second field is left empty.
			String[] tempStrings = mTemp.split("~");
			// split always returns at least one element, so index 0 is safe even when there is no
			// "~".
			mHolder.itemTempTextView1.setText(tempStrings[0]);
			mHolder.itemTempTextView2.setText(tempStrings.length > 1 ? tempStrings[1] : "");
		}
		if (mDesc != null) {
			// Put a line break between characters so the description reads vertically
			char[] wd2 = mDesc.toCharArray();
			// Desc of n chars becomes 2n-1, e.g. "晴转阴" → "晴\n转\n阴"; an empty desc stays
			// empty.
			char[] wdz = new char[Math.max(0, wd2.length * 2 - 1)];
			// Each character goes to an even slot. For example, i = 2 puts "阴" at index 4.
			for (int i = 0; i < wd2.length; i++) {
				wdz[2 * i] = wd2[i];
				// This guard skips the break after the last character, because index 2n-1 lies
				// past the end of an array of length 2n-1.
				if ((2 * i + 1) < (wdz.length))
					wdz[2 * i + 1] = '\n';
			}
			// The line-broken form is stored back into mDesc before it is displayed.
			mDesc = new String(wdz);
			mHolder.itemDescTextView.setText(mDesc);
		}
		// Wind text is copied as given, with no reformatting.
		if (mWind != null) {
			mHolder.itemWindTextView.setText(mWind);
		}
	}

	/**
	 * Holds the six views found on the first bind.
	 */
	private class Holder {
		TextView itemDaTextView;
		ImageView itemIconImageView;
		TextView itemTempTextView1;
		TextView itemTempTextView2;
		TextView itemDescTextView;
		TextView itemWindTextView;
	};
}

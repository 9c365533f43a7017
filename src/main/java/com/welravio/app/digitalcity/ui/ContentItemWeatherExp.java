/*
 * One row of a weather index list, showing an icon, a name, a hint and a description. setParams
 * stores the values, and updateView writes them into views that are looked up on its first call
 * and cached in mHolder. A null string or a zero icon id leaves the matching view with whatever it
 * showed before, so a reused row can keep older content for those fields.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;

public class ContentItemWeatherExp extends LinearLayout {

    /**
     * This is null until the first updateView looks up the views in item_weather_exp_list.
     */
    private Holder mHolder;

    /**
     * A drawable resource id, where 0 means no icon.
     */
    private int mExpIcon;
    private String mExpName;
    private String mExpHint;
    private String mExpDes;

    /**
     * Only stores the values. updateView must be called afterwards to show them.
     */
    public void setParams(int expIcon, String expName, String expHint, String expDes) {
        mExpIcon = expIcon;
        mExpName = expName;
        mExpHint = expHint;
        mExpDes = expDes;
    }

    public ContentItemWeatherExp(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_weather_exp_list, this);
    }

    public ContentItemWeatherExp(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_weather_exp_list,
                this);
    }

    public void updateView() {
        // The lookup runs once, and the same views are reused on later calls.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.itemIconImageView = (ImageView) findViewById(R.id.item_weather_exp_ct_icon);
            mHolder.itemExpNameTextView = (TextView) findViewById(R.id.item_weather_exp_ct_name);
            mHolder.itemExpHintTextView = (TextView) findViewById(R.id.item_weather_exp_ct_hint);
            mHolder.itemExpDesTextView = (TextView) findViewById(R.id.item_weather_exp_ct_des);
        }

        // A zero id is skipped because it names no drawable.
        if (mExpIcon != 0) {
            mHolder.itemIconImageView.setImageResource(mExpIcon);
        }

        // Each text field is written only when non-null, and an empty string still clears the
        // view.
        if (mExpName != null) {
            mHolder.itemExpNameTextView.setText(mExpName);
        }

        if (mExpHint != null) {
            mHolder.itemExpHintTextView.setText(mExpHint);
        }

        if (mExpDes != null) {
            mHolder.itemExpDesTextView.setText(mExpDes);
        }
    }

    /**
     * Holds the four views found on the first bind.
     */
    private class Holder {
        ImageView itemIconImageView;
        TextView itemExpNameTextView;
        TextView itemExpHintTextView;
        TextView itemExpDesTextView;
    }
}

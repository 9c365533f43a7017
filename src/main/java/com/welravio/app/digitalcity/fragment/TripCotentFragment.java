/*
 * Shows the trip section layout with a 16 dp margin on every side and registers itself as the
 * click listener for the bus, train and flight entries.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseFragment;

/**
 * 行 父Fragment
 * 
 */
public class TripCotentFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment_trip, null);
		Resources res = getActivity().getResources();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Converts 16 dp to pixels for the screen density. At a density of 2.0 this gives 32 px,
		// used for all four margins.
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, res.getDisplayMetrics());
		param.topMargin = margin;
		param.bottomMargin = margin;
		param.leftMargin = margin;
		param.rightMargin = margin;
		view.setLayoutParams(param);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView returns the view made in onCreateView, which exists by the time
		// onActivityCreated runs.
		View rootView = getView();
		rootView.findViewById(R.id.id_content_trip_bus).setOnClickListener(this);
		rootView.findViewById(R.id.id_content_trip_train).setOnClickListener(this);
		rootView.findViewById(R.id.id_content_trip_flight).setOnClickListener(this);
    }
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) 
        {
            default:
                break;
        }
    }
	
	
}

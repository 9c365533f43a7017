/*
 * Shows a swipeable gallery of the image paths supplied by the hosting ImageBrowerActivity, with a
 * position counter above it. The host is captured in onAttach. Each onStart re-reads the paths,
 * binds the views, attaches a fresh adapter and jumps to the host's starting position unless it is
 * -1. The counter is rewritten from the gallery's selection whenever the gallery removes a child
 * view, and tapping an image closes the host. onDetach clears every reference.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.diagram.ImageBrowerActivity;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.ui.galleryview.GalleryAdapter;
import com.welravio.app.digitalcity.ui.galleryview.PicGallery;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowerFragment extends BaseFragment implements View.OnClickListener, ViewGroup.OnHierarchyChangeListener
		, AdapterView.OnItemClickListener {
	private ImageBrowerActivity browserActivity;
	private PicGallery gallery;
	private List<String> imageList = new ArrayList<>();
	private GalleryAdapter galleryAdapter;
	private String[] imagePaths;
	private RelativeLayout actionBar;
	private RelativeLayout contentPanel;
	private TextView countText;

	/**
	 * initialPosition starts at -1, which means no starting image. totalCount and currentPosition
	 * stay 0 until setupGallery and the child-removal callback set them.
	 */
	private int totalCount, currentPosition, initialPosition = -1;

	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be ImageBrowerActivity; any other activity throws
		// ClassCastException here.
		browserActivity = (ImageBrowerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with no parent and kept in rootView, because binding waits until
		// onStart, after the host has been attached.
		rootView = inflater.inflate(R.layout.summary_image_view, null);
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Because this runs on every start, returning to the fragment rebuilds the adapter and
		// reapplies the host's starting position.
		imagePaths = browserActivity.getImageParams();
		bindViews(rootView);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// The detector's listener returns true from onDoubleTap, so double taps are reported as
		// handled and nothing else is done with them.
		gallery.setDetector(new GestureDetector(getActivity(), new DoubleTapIgnorer()));
		galleryAdapter = new GalleryAdapter(getActivity());
		gallery.setAdapter(galleryAdapter);

		gallery.setOnItemClickListener(this);
		gallery.setOnHierarchyChangeListener(this);
		setupGallery();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		gallery = null;
		galleryAdapter = null;
		imagePaths = null;
		browserActivity = null;
		imageList = null;

		rootView = null;
		actionBar = null;
		contentPanel = null;
		countText = null;
	}

	/**
	 * 绑定布局控件
	 */
	private void bindViews(View rootView) {
		gallery = (PicGallery) rootView.findViewById(R.id.pic_summary_gallery);
		// The screen size comes from static fields on the host activity, so those fields must be
		// set before this fragment starts.
		gallery.setScreenWidthAndHeight(ImageBrowerActivity.screenWidth, ImageBrowerActivity.screenHeight);

		countText = (TextView) rootView.findViewById(R.id.pic_summary_brower_count);
		countText.setVisibility(View.VISIBLE);

		actionBar = (RelativeLayout) rootView.findViewById(R.id.pic_summary_image_actionbar);
		// Only the counter is made visible; the action bar and content panel are hidden.
		actionBar.setVisibility(View.GONE);

		contentPanel = (RelativeLayout) rootView.findViewById(R.id.pic_summary_image_content);
		contentPanel.setVisibility(View.GONE);
	}

	/**
	 * 把数组中的图片路径追加到列表
	 */
	private void appendAll(String imagePaths[], List<String> list) {
		for (String s : imagePaths) {
			list.add(s);
		}
	}

	private void setupGallery() {
		totalCount = imagePaths.length;

		// Clearing first stops a repeated onStart from appending the same paths twice.
		imageList.clear();
		appendAll(imagePaths, imageList);
		initialPosition = browserActivity.getGalleryPosition();
		if (initialPosition != -1) {
			// The selection is set before setData hands the list to the adapter.
			gallery.setSelection(initialPosition);
		}
		galleryAdapter.setData(imageList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_summary_image_back_txt:
			browserActivity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		browserActivity.finish();
	}

	@Override
	public void onChildViewAdded(View parent, View child) {

	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		// The guard skips the update after onDetach has nulled gallery. Positions are zero-based,
		// so selection 2 of 5 images shows "3/5".
		if (gallery != null) {
			currentPosition = gallery.getSelectedItemPosition();
			countText.setText(currentPosition + 1 + "/" + totalCount);
		}
	}

	private class DoubleTapIgnorer extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
	}
}

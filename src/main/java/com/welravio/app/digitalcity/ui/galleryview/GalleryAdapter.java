/*
 * Supplies one full-size zoomable image view per URL to a Gallery. Each view first shows a
 * placeholder and is filled in when the shared image loader delivers a bitmap.
 */
package com.welravio.app.digitalcity.ui.galleryview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 看图画廊的适配器: 每个图片地址一页MyImageView
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends BaseAdapter {

	private final Context context;
	private List<String> urls = new ArrayList<String>();

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<String> urls) {
		// The list is kept by reference and must not be null, since getCount calls size on it.
		this.urls = urls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is never reused, so each page starts
		// at the placeholder and the fitted zoom.
		final MyImageView view = new MyImageView(context);
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setImageResource(R.drawable.content_image_test);
		MyApplication.getInstance().getImageLoader().get(urls.get(position), new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// The loader can report before a bitmap exists, so only a real bitmap replaces the
				// placeholder; an error keeps it.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		return view;
	}
}

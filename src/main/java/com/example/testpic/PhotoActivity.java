/*
 * Pages through SelectedPhotos.bitmaps with an adapter that reads the shared list on every call,
 * so it always reflects the current list. Deleting removes the current page from SelectedPhotos
 * and then notifies the adapter. Every page is then rebuilt from the shortened list, and the
 * activity closes once no photo is left.
 */
package com.example.testpic;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;

/**
 * The chosen photos full size, from the one tapped ("ID"); the right text deletes the one shown.
 */
public class PhotoActivity extends BaseActivity {

	private ViewPager pager;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return SelectedPhotos.bitmaps.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoActivity.this);
				image.setImageBitmap(SelectedPhotos.bitmaps.get(position));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Makes the pager destroy and rebuild every existing page after a change; with the
				// default answer it would keep showing the deleted photo's page.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		// A missing extra opens the first photo, and ViewPager clamps an index past the end to the
		// last page.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		titleText.setText("预览");
		rightText.setText("删除");
		rightText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_custom_actionbar_right && SelectedPhotos.bitmaps.size() > 0) {
			SelectedPhotos.remove(pager.getCurrentItem());
			adapter.notifyDataSetChanged();
			if (SelectedPhotos.bitmaps.isEmpty()) {
				finish();
			}
		} else {
			super.onClick(v);
		}
	}
}

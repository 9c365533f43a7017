/*
 * Loads every external image path with its folder name once, in onCreate, newest first. One grid
 * serves two modes chosen by bucketShown: when it is null the grid lists folders with a cover and
 * a count, otherwise it lists the photos of that folder with tick marks. Tapping a folder switches
 * to its photos, and tapping a photo toggles it in a local selection that is capped against
 * SelectedPhotos' maximum. Back leaves a folder without losing any ticks, and only the right text
 * copies the ticks into the shared list.
 */
package com.example.testpic;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album: the device's photo folders (buckets), then the photos of one to tick; the right text
 * adds the ticked ones to SelectedPhotos (up to its maximum) and returns RESULT_OK.
 */
public class ImageBucketActivity extends BaseActivity {

	/**
	 * Maps a folder name to its paths in query order, so the first path is the newest photo and
	 * serves as the cover. LinkedHashMap keeps folders in the order in which they were first met.
	 */
	private final Map<String, List<String>> buckets = new LinkedHashMap<String, List<String>>();
	private List<String> bucketNames;
	private final List<String> selected = new ArrayList<String>();
	private List<String> shown;
	private String bucketShown;
	private GridView grid;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		loadBuckets();
		// A fixed snapshot of the folder order, used to map a grid position in folder mode to a
		// folder.
		bucketNames = new ArrayList<String>(buckets.keySet());
		grid = (GridView) findViewById(R.id.image_bucket_grid);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return bucketShown == null ? buckets.size() : shown.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
				}
				// In folder mode bucket is the folder at this position and path is its cover. In
				// photo mode bucket stays null and path is the photo itself, which also decides
				// the tick text below.
				String bucket = bucketShown == null ? bucketNames.get(position) : null;
				String path = bucket != null ? buckets.get(bucket).get(0) : shown.get(position);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at one eighth of each side, so a 4000x3000 photo loads as a 500x375
				// thumbnail.
				options.inSampleSize = 8;
				((ImageView) convertView.findViewById(R.id.item_bucket_image))
						.setImageBitmap(BitmapFactory.decodeFile(path, options));
				((TextView) convertView.findViewById(R.id.item_bucket_text)).setText(bucket != null
						? bucket + "(" + buckets.get(bucket).size() + ")" : selected.contains(path) ? "✔" : "");
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (bucketShown == null) {
					bucketShown = bucketNames.get(position);
					shown = buckets.get(bucketShown);
					titleText.setText(bucketShown);
				} else {
					String path = shown.get(position);
					if (selected.contains(path)) {
						selected.remove(path);
					} else if (SelectedPhotos.paths.size() + selected.size() < SelectedPhotos.getMaxCount()) {
						selected.add(path);
					}
					rightText.setText("完成(" + selected.size() + ")");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		titleText.setText("相册");
		rightText.setText("完成(0)");
		rightText.setVisibility(View.VISIBLE);
	}

	private void loadBuckets() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String bucket = cursor.getString(1);
			if (!buckets.containsKey(bucket)) {
				buckets.put(bucket, new ArrayList<String>());
			}
			buckets.get(bucket).add(cursor.getString(0));
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_custom_actionbar_right) {
			SelectedPhotos.paths.addAll(selected);
			// With nothing ticked the result is RESULT_CANCELED and SelectedPhotos is left
			// unchanged, since an empty list was added.
			setResult(selected.isEmpty() ? RESULT_CANCELED : RESULT_OK);
			finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In photo mode Back only leaves the folder. The ticks and the count in the right text
		// stay, so one selection can span several folders.
		if (keyCode == KeyEvent.KEYCODE_BACK && bucketShown != null) {
			bucketShown = null;
			titleText.setText("相册");
			adapter.notifyDataSetChanged();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

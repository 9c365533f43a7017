/*
 * A settings row whose behaviour depends on its key: "clean", "feedback" or "about". The
 * constructor installs a click listener that opens the feedback or about screen, or asks to clear
 * the cache. onBindView sets the title and a per-key icon and, for "clean", shows the combined
 * size of the two cache subfolders and keeps that text view. clearCache's confirm callback empties
 * the cache folders and the download manager, then writes a zero size into that kept view, so the
 * "clean" row must have been bound before clearing.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.AboutActivity;
import com.welravio.app.digitalcity.activity.FeedBackActivity;
import com.welravio.app.digitalcity.util.MomentDownloadManager;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.AppUtils;

import java.io.File;

public class MorePreference extends Preference {
	/**
	 * Constructor context, used for inflating the row and finding the cache directory.
	 */
	private Context context;
	/**
	 * Set only when the "clean" row is bound; read after a confirmed clear.
	 */
	private TextView cacheSizeView;

	public MorePreference(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				LogUtils.logDebug("Prefercnec Clicked");
				// Returning false for unknown keys tells the framework the click was not handled
				// here.
				boolean handled = true;
				// Every instance needs a key, since getKey() is dereferenced.
				if (preference.getKey().equals("clean")) {
					clearCache();
				} else if (preference.getKey().equals("feedback")) {
					getContext().startActivity(
							new Intent(getContext(), FeedBackActivity.class));
				} else if (preference.getKey().equals("about")) {
					getContext().startActivity(
							new Intent(getContext(), AboutActivity.class));
				} else
					handled = false;

				return handled;
			}

		});

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Inflates this row's own layout without attaching it to the parent.
		return LayoutInflater.from(context).inflate(
				R.layout.preference_item_more, null);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.textView1)).setText(getTitle());
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView2);
		Log.d("zhangsan", "this.getIcon()=" + this.getIcon());
		// The icon from the attributes is shown first, then replaced for the three known keys.
		imageView.setImageDrawable(this.getIcon());

		if (this.getKey().equals("feedback")) {
			imageView.setImageResource(R.drawable.ic_suggesticon);
		} else if (this.getKey().equals("about")) {
			imageView.setImageResource(R.drawable.ic_abouticon);

		} else if (this.getKey().equals("clean")) {
			view.findViewById(R.id.imageView1).setVisibility(View.GONE);
			TextView cacheSize = (TextView) view.findViewById(R.id.textView2);

			File cacheDir = new File(context.getCacheDir(), "volley");
			File jsonCacheDir = new File(context.getCacheDir(), "volley_json");
			// Sum of both folder sizes; for example 3 MB plus 1 MB is formatted as a single 4 MB
			// total.
			long cacheSizeLong = AppUtils.getFolderSize(cacheDir)
					+ AppUtils.getFolderSize(jsonCacheDir);
			String cacheSizeFormat = AppUtils.formatFileSize(cacheSizeLong);
			cacheSize.setText(cacheSizeFormat);

			cacheSize.setVisibility(View.VISIBLE);
			cacheSizeView = cacheSize;

			imageView.setImageResource(R.drawable.ic_delicon);
		}

	}

	private void clearCache() {
		DialogUtils.createConfirmDialog(context, R.string.hint,
				R.string.clean_cache_message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only on the confirm button and clears three folders plus the
						// download manager.
						File cacheDir = new File(context.getCacheDir(),
								"volley");
						deleteDirectoryContents(cacheDir);

						File jsonCacheDir = new File(context.getCacheDir(),
								"volley_json");
						deleteDirectoryContents(jsonCacheDir);

						File appCacheDir = new File(MyApplication.cacheDirPath);
						deleteDirectoryContents(appCacheDir);

						MomentDownloadManager.getInstance(getContext())
								.clearAll();

						// Shows a zero size without recounting the folders.
						cacheSizeView.setText(AppUtils.formatFileSize(0L));
					}

				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Deletes the entries directly inside the given directory.
	 */
	public synchronized void deleteDirectoryContents(File directory) {
		// listFiles returns null for a missing or unreadable folder, which is skipped; only direct
		// entries are deleted and each result is ignored.
		File[] contents = directory.listFiles();
		if (contents != null) {
			for (File f : contents) {
				f.delete();
			}
		}
	}
}

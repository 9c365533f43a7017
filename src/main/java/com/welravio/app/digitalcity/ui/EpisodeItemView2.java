/*
 * Shows an episode row like a checkable list item and adds a download button that queues the
 * episode's video with DownloadManager. updateView caches the views, wires the button once and
 * fills the label and subtitle. Depending on AppGlobals.notificationId, it then either hides the
 * button or enables it only while no download is recorded under the video's file name. A press
 * builds a DownLoadItem in downloadItem and disables the button; the Checkable methods need
 * updateView to have run first.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.TextView;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.util.DownloadManager;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.DownLoadItem;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;

import java.io.File;
import java.io.IOException;

public class EpisodeItemView2 extends BaseViewGroup<EpisodeItem> implements
Checkable {
	
	private boolean mChecked = false;
	private Holder mHolder;

	public EpisodeItemView2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.episode_list_item_2, this);
	}

	public EpisodeItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.episode_list_item_2, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		if(mHolder == null) {
			mHolder = new Holder();
			mHolder.tvEpisode = (TextView) findViewById(R.id.textView1);
			mHolder.tvTitle = (TextView) findViewById(R.id.textView2);
			mHolder.view = findViewById(R.id.line_episode_list_item);
			mHolder.button = (Button) findViewById(R.id.button1);
			// Registered only once, but the listener reads mParams at click time, so it acts on
			// whatever item the view is bound to when pressed.
			mHolder.button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String fileName = mParams.getVideoName();
					// 模式3使用完整名称，其他模式只取路径最后一段
					if(AppGlobals.notificationId == 3) {
						
					}else{
						// Keeps only the text after the last slash, so "a/b/ep1.mp4" becomes
						// "ep1.mp4". A name without a slash stays whole, because lastIndexOf
						// returns -1 and substring starts at 0.
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}
					downloadItem(fileName, mParams.getVideoSize());
					// Disabled at once so a second tap cannot queue the same file again. The next
					// updateView re-enables it only if DownloadManager has no item under that key.
					mHolder.button.setEnabled(false);
				}
			});
		}
		//更新剧集编号
		if(TextUtils.isEmpty(mParams.getTime())) {
			Integer tag = (Integer)this.getTag();
			if(tag != null) {
				// Tags 0 to 8 get a leading zero, so positions 1 to 9 read " No.01 " to " No.09 ",
				// and tag 9 gives " No.10 ".
				if(tag >= 0 && tag <= 8) {
					mHolder.tvEpisode.setText(" No.0"+(tag+1)+" ");
				}else{
					mHolder.tvEpisode.setText(" No."+(tag+1)+" ");
				}
			}else{
				mHolder.tvEpisode.setText(" No.?");
			}
		}else{
			mHolder.tvEpisode.setText(mParams.getTime());
		}
		//剧集标题
		String title = mParams.getSubtitle();
		if(title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);			
			mHolder.tvTitle.setText(title);
		}else{
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		if(mParams.isPlay()) {
			mHolder.tvEpisode.setEnabled(true);
			mHolder.tvTitle.setEnabled(true);
		}else{
			mHolder.tvEpisode.setEnabled(false);
			mHolder.tvTitle.setEnabled(false);
		}
		// In these four modes the button is hidden; in every other mode its enabled state is
		// recomputed on each bind.
		if(AppGlobals.notificationId == 3 || 
				AppGlobals.notificationId == 0 ||
				AppGlobals.notificationId == 4 ||
				AppGlobals.notificationId == 6) {
			mHolder.button.setVisibility(View.GONE);
		}else{
			// Looked up under the same key the click handler stores: the last path segment.
			String videoName = mParams.getVideoName();
			DownLoadItem downt = DownloadManager.getInstance(getContext())
					.findByKey(videoName == null ? null
							: videoName.substring(videoName.lastIndexOf("/") + 1));
			if (downt == null) {
				mHolder.button.setEnabled(true);
			} else {
				mHolder.button.setEnabled(false);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			if (mChecked) {
				mHolder.tvEpisode.setSelected(true);
				mHolder.tvTitle.setSelected(true);
				mHolder.view.setSelected(true);
			}else{
				mHolder.tvEpisode.setSelected(false);
				mHolder.tvTitle.setSelected(false);
				mHolder.view.setSelected(false);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	private class Holder {
		TextView tvTitle;
		TextView tvEpisode;
		View view;
		Button button;
	}
	
	/**
	 * Builds the URL from the configured "feed.download.video" endpoint plus the item id, the file
	 * name and a fixed video category, and saves to that name under MyApplication.downloadDir. The
	 * item starts in "wait" with 0 bytes done and the given total length. Nothing is queued when
	 * the resolved path falls outside that directory.
	 */
	public void downloadItem(String filename, long length) {
		
		String downloadURL = ServiceConfig.getInstance().getUrl("feed.download.video");
		
		String base = MyApplication.downloadDir + "/";
		String path = base + filename;
		if (!isInsideDir(base, path)) {
			return;
		}
		
		DownLoadItem item = new DownLoadItem();
		item.setKey(filename);
		item.setPath(path);
		item.setStatus("wait");
		item.setDownloadSize(0L);
		item.setTotalSize(length);
		item.setThumbnails("http://");
		item.setTitle(mParams.getSubtitle());
		item.setUrl(downloadURL+"?id="+mParams.getId()+"&file_name="+filename+"&category_id=video");
		item.setType("video");
		DownloadManager.getInstance(getContext()).addItem(item);
	}

	/**
	 * Resolves both paths canonically, then walks up the target's parents and returns true only if
	 * one of them equals the base directory. With base "/d/", "x.mp4" has parent /d and passes,
	 * while "../x.mp4" resolves to /x.mp4 and fails. Any IOException while resolving gives false.
	 */
	private static boolean isInsideDir(String base, String path) {
		try {
			File dir = new File(base).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
				if (f.equals(dir)) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}
}

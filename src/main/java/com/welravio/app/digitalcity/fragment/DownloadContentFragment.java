/*
 * Shows either finished or pending downloads from DownloadManager, chosen by the fragment
 * argument. While the fragment is resumed it redraws the list every second so progress stays
 * current. A tap plays a finished file or toggles a pending one. A long press switches the list to
 * multi-choice edit mode, where the delete button removes the checked items through the manager
 * and then leaves edit mode. setEditMode keeps the choice mode, the delete button, the row
 * checkboxes and both edit flags in step.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.DownLoadItem;
import com.welravio.app.digitalcity.ui.ContentItemImageDownload;
import com.welravio.app.digitalcity.util.DownloadManager;

import java.io.File;
import java.util.List;

/**
 * 下载列表: "downloading" 为下载中(点击暂停/继续), "downloaded" 为已下载(点击播放); 长按进入编辑模式, 勾选后删除
 */
public class DownloadContentFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {

	/**
	 * Static, so every instance shares it: it reflects whichever list called setEditMode last, and
	 * it is what isEditMode reports.
	 */
	private static boolean editMode;
	/**
	 * Per-instance flag read by the rows and by onItemClick, so one list's edit mode shows no
	 * checkboxes in another list.
	 */
	private boolean inEditMode;

	private DownloadManager manager;
	private List<DownLoadItem> items;
	private GroupListAdapter<DownLoadItem> adapter;
	private ListView listView;
	private View deleteButton;

	/** 每秒刷新一次, 显示下载进度 */
	private final Handler handler = new Handler();
	/**
	 * Reposts itself after each redraw; onResume starts the loop and onPause removes it, so it
	 * only runs while the fragment is resumed.
	 */
	private final Runnable refresher = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
			handler.postDelayed(this, 1000);
		}
	};

	public static boolean isEditMode() {
		return editMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_download_content, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		manager = DownloadManager.getInstance(getActivity());
		String flavor = getArguments().getString("INTENT_KEY_PARAM");
		// Any argument other than "downloaded", including a missing string, selects the pending
		// items.
		items = "downloaded".equals(flavor) ? manager.getFinishedItems() : manager.getPendingItems();
		adapter = new GroupListAdapter<DownLoadItem>(getActivity(), ContentItemImageDownload.class, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The row reads the shared flag; each list shows checkboxes only in its own edit mode.
				View row = super.getView(position, convertView, parent);
				row.findViewById(R.id.id_checkbox).setVisibility(inEditMode ? View.VISIBLE : View.GONE);
				return row;
			}
		};
		listView = (ListView) getView().findViewById(R.id.lv_content);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		deleteButton = getView().findViewById(R.id.btn_download_delete);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Using post rather than postDelayed gives an immediate first redraw, followed by one
		// every 1000 ms.
		handler.post(refresher);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(refresher);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a tap only changes the checked state, which the multi-choice list handles
		// itself.
		if (inEditMode) {
			return;
		}
		DownLoadItem item = items.get(position);
		// Only the status "over", in any letter case, counts as finished and is opened as an mp4
		// through ACTION_VIEW; every other status goes to toggleDownload.
		if (item.getStatus().equalsIgnoreCase("over")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(item.getPath())), "video/mp4");
			startActivity(intent);
		} else {
			manager.toggleDownload(item);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		setEditMode(true);
		listView.setItemChecked(position, true);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	/** 删除勾选的条目 */
	@Override
	public void onClick(View v) {
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		// Positions are visited from the last down to 0, so if a removal shortens items, the
		// positions still to be visited keep their index.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (checked.get(i)) {
				manager.removeItem(items.get(i));
			}
		}
		setEditMode(false);
	}

	private void setEditMode(boolean on) {
		editMode = on;
		inEditMode = on;
		// Choices are cleared before the mode changes, so no old checks carry into or out of edit
		// mode.
		listView.clearChoices();
		listView.setChoiceMode(on ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		deleteButton.setVisibility(on ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}
}

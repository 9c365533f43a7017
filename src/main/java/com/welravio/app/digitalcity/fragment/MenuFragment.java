/*
 * Shows a list of menu items and tells the host activity which item was picked. The item list and
 * the menu type string come from the fragment arguments, or from saved state after recreation, and
 * are saved again in onSaveInstanceState. onActivityCreated styles the list for the menu type,
 * wires the click listener, builds the adapter and, on first creation only, reports the first
 * default item. onStart then refreshes the item whose target flavor is "login" from the stored
 * login preferences. The host activity must implement OnMenuItemClickListener, and initAdapter
 * must have run before onStart touches the adapter.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.menu.MenuItem;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.ui.MenuItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单页Fragment
 */
public class MenuFragment extends BaseFragment {

	/**
	 * Host activity, cast in onAttach and cleared in onDetach, so every callback checks it for
	 * null first.
	 */
	protected OnMenuItemClickListener menuListener;

	protected GroupListAdapter<MenuItem> menuAdapter;
	protected AbsListView menuListView;
	protected TextView menuTitleView;

	/**
	 * Adapter positions map to indexes here plus getItemOffset().
	 */
	protected ArrayList<MenuItem> menuItems;

	protected String menuType;

	/**
	 * The item whose target view flavor is "login"; found by initAdapter and rewritten by onStart.
	 */
	protected MenuItem loginItem;

	/**
	 * Values the login item had before onStart rewrote it, captured in initAdapter and put back
	 * when the user is logged out.
	 */
	protected String loginTitle = "登录账号";
	protected String loginIconUrl = "http:null";
	protected String loginDescription = "";

	public interface OnMenuItemClickListener {
		/**
		 * Called when a menu item is selected.
		 * 
		 * @param target
		 *            the target view of the selected item
		 * @param menuType
		 *            the menu type, e.g. LEFT or RIGHT
		 * @param itemCode
		 *            the code of the selected item
		 */
		public void onMenuItemSelected(MenuTargetView target, String menuType,
				String itemCode);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement the listener.
		menuListener = (OnMenuItemClickListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) { // Restore saved layout
			menuType = savedInstanceState
					.getString("FRAGMENT_KEY_MENU_TYPE");
			menuItems = (ArrayList<MenuItem>) savedInstanceState
					.getSerializable("INTENT_KEY_PARAM");
		} else {
			// Arguments must be present and hold both keys on first creation, or the reads below
			// throw or leave the list null.
			Bundle args = getArguments();
			menuItems = (ArrayList<MenuItem>) args
					.getSerializable("INTENT_KEY_PARAM");
			menuType = args.getString("FRAGMENT_KEY_MENU_TYPE");
		}

		View rootView = inflater.inflate(R.layout.menu_list, null);

		menuListView = (ListView) rootView.findViewById(android.R.id.list);
		menuListView.setSelected(true);
		// Single choice mode lets setItemChecked highlight one row; a RIGHT menu switches it off
		// in applyMenuType.
		menuListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		menuTitleView = (TextView) rootView.findViewById(R.id.id_menu_title);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("INTENT_KEY_PARAM", menuItems);
		outState.putString("FRAGMENT_KEY_MENU_TYPE", menuType);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// menuType must be non-null here, since applyMenuType calls equals on it.
		applyMenuType(menuType);
		menuListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentView,
							View childView, int position, long id) {
						// With an offset of 1, tapping row 0 reports menuItems.get(1).
						int newPosition = position + getItemOffset();
						if (menuListener != null) {
							menuListener.onMenuItemSelected(menuItems.get(
									newPosition).getTargetView(), menuType,
									menuItems.get(newPosition).getCode());
						}
					}
				});

		// Also sets loginItem and menuAdapter, which onStart relies on.
		initAdapter();

		// 如果有默认项被选中，则通知主界面
		if (savedInstanceState == null && menuListener != null) {
			int idx = findDefaultIndex();
			if (idx != -1) {
				MenuItem item = menuItems.get(idx);
				menuListView.setItemChecked(idx, true);
				if (item != null)
					menuListener.onMenuItemSelected(item.getTargetView(),
							menuType, item.getCode());
			}
		}

	}

	@Override
	public void onStart() {
		LogUtils.logDebug("onStart MenuFragment ... ");
		// With no login item the whole refresh, including the adapter redraw, is skipped.
		if (loginItem != null) {
			PreferenceUtils preference = PreferenceUtils.getInstance(getActivity());
			boolean isLogin = preference
					.getBoolean("preference_key_is_login");
			LogUtils.logDebug("onStart MenuFragment ... isLogin, isChanged" + isLogin+preference
					.getBoolean("preference_users_face_is_changed"));
			if (isLogin) {
				LogUtils.logDebug("onStart MenuFragment ... update head");
				String name = preference
						.getString("preference_user_name");
				String faceUrl = preference
						.getString("preference_users_face_url");
				String description = preference
						.getString("preference_users_signature");
				// When notificationId is 4 or 6 the subtitle is left as it was.
				if (AppGlobals.notificationId != 4 && AppGlobals.notificationId != 6) {

					int credit = preference
							.getInt("preference_users_credit");
					loginItem.setSubTitle("积分: " + credit);
				}
				loginItem.setTitle(name);
				loginItem.setLeftIcon(faceUrl);
				// An empty stored signature keeps the current description.
				if (!TextUtils.isEmpty(description))
					loginItem.setDescription(description);

			} else {
				// Logged out: put back the values captured in initAdapter.
				loginItem.setTitle(loginTitle);
				loginItem.setLeftIcon(loginIconUrl);
				loginItem.setDescription(loginDescription);
				loginItem.setSubTitle("");
			}
			menuAdapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener makes later clicks and callbacks skip reporting.
		menuListener = null;
		menuAdapter = null;
		menuListView = null;
		menuTitleView = null;
		menuType = null;
		loginItem = null;
		loginTitle = null;
		loginIconUrl = null;
		loginDescription = null;
	}

	public void initAdapter() {
		List<MenuItem> list = new ArrayList<MenuItem>();
		// Items are copied into a new list for the adapter.
		for (MenuItem item : menuItems) {

			MenuTargetView targetView = item.getTargetView();
			String flavor = targetView.getFlavor();
			if (flavor != null && flavor.equals("login")) {
				// 记录头像那一项的变量。
				if (loginItem != item) {
					loginItem = item;
					// 暂时保存原来的 title 头像地址，头像描述。
					loginTitle = loginItem.getTitle();
					loginIconUrl = loginItem.getLeftIcon();
					loginDescription = loginItem.getDescription();
				}
			}

			list.add(item);
		}
		// Default adapter, replaced only when createAdapter returns non-null.
		menuAdapter = new GroupListAdapter<MenuItem>(getActivity(),
				MenuItemView.class, list);

		GroupListAdapter<MenuItem> adapter = createAdapter(list);

		if (adapter != null) {
			menuAdapter = adapter;
		}

		menuListView.setAdapter(menuAdapter);
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Override the method to create the menu adapter; returning null keeps
	 * the default adapter.
	 */
	public GroupListAdapter<MenuItem> createAdapter(List<MenuItem> list) {
		return null;
	}

	/**
	 * Get the offset of the menu item, 0 for default (subclass should override
	 * it to skip some menu items).
	 */
	public int getItemOffset() {
		return 0;
	}

	protected void applyMenuType(String menuType) {
		// Types other than LEFT and RIGHT keep the layout defaults.
		if (menuType.equals("LEFT")) {
			if (menuListView instanceof ListView) {
				ListView lv = (ListView) menuListView;
				lv.setDivider(getActivity().getResources().getDrawable(
						android.R.color.transparent));
				// Rows are separated by a 2-pixel transparent gap.
				lv.setDividerHeight(2);
		}
		} else if (menuType.equals("RIGHT")) {
			menuTitleView.setVisibility(View.GONE);
			menuListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	}

	/**
	 * Returns the index of the first item flagged default, or -1 when none is or the list is
	 * empty.
	 */
	private int findDefaultIndex() {
		for (int i = 0; i < menuItems.size(); i++)
			if (menuItems.get(i).isDefault())
				return i;
		return -1;
	}
}

/*
 * A row of filter tabs that, when tapped, drops down a one- or two-level list of values and
 * reports the chosen values as comma-joined JSON-style key/value pairs. addFilterViews adds one
 * equal-width tab per FilterItem, using the item's list index as the tab's view id, then fills in
 * each tab's default text and pair. A tab tap runs showFilterValues, which fills the shared value
 * lists and opens the panel. A value or sub-value click then marks the new default on the
 * FilterItem arrays, retitles the tab, rebuilds that group's pair in mFilterJsonValueMap and
 * passes getJsonValue to the listener; mCurCheckFilterId and mCurCheckValuePos carry the open
 * group and value between these steps.
 */
package com.welravio.app.digitalcity.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.util.ScreenUtils;
import com.welravio.app.digitalcity.bean.category.FilterItem;
import com.welravio.app.digitalcity.bean.category.FilterValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分类的选择控件
 */
public class FilterView extends RelativeLayout {

	/**
	 * 回调接口
	 */
	private OnFilterValueChangedListener mListener;

	/**
	 * 过滤功能组
	 */
	private RadioGroup mFilterRadioGroup;

	/**
	 * 过滤数据项
	 */
	private List<FilterItem> mFilterItems;

	/**
	 * 过滤的选择值列表项
	 */
	private List<FilterValue> mValueItems;

	/**
	 * Sub-values of the value currently opened in the first list; like mValueItems it is created
	 * once in initView and afterwards only cleared and refilled, never reassigned.
	 */
	private List<FilterValue> mSubValueItems;

	/**
	 * 过滤值视图
	 */
	private View mFilterValueView;

	/**
	 * 过滤值列表视图
	 */
	private ListView mVauleListView;

	/**
	 * Second-level list, visible only while the opened value has a non-empty sub-value array.
	 */
	private ListView mSubValueListView;

	/**
	 * 列表适配器
	 */
	private GroupListAdapter<FilterValue> mValueListAdatper;

	private GroupListAdapter<FilterValue> mSubValueListAdatper;

	/**
	 * One JSON-style pair string per group, keyed by the group's index in mFilterItems; a group
	 * with no values never gets an entry.
	 */
	private SparseArray<String> mFilterJsonValueMap = new SparseArray<String>();

	private Context mContext;

	/**
	 * 当前选择过滤的位置
	 */
	private int mCurCheckFilterId = -1;

	/**
	 * 值列表的宽度
	 */
	private int mValueListViewWidth = -1;

	/**
	 * 点击事件监听
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		// A tab's view id is its index in mFilterItems, so v.getId() doubles as the group index
		// for showFilterValues.
		@Override
		public void onClick(View v) {
			// Tapping the tab that is already selected closes the panel; tapping any other tab
			// first unselects every tab so only one is marked.
			if (v.isSelected()) {
				hideListShow();
			} else {
				cleanSelected();
				v.setSelected(true);
				mCurCheckFilterId = v.getId();
				if (mCurCheckFilterId >= 0)
					showFilterValues(mCurCheckFilterId);
			}
		}
	};

	/**
	 * 当前选择项的位置
	 */
	private int mCurCheckValuePos = -1;

	private boolean cleaning = false;

	/**
	 * Inflates view_filter into this layout before initView, which finds its children by id.
	 */
	public FilterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_filter, this);
		this.mContext = context;
		initView();
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_filter, this);
		this.mContext = context;
		initView();
	}

	public void setOnFilterValueChangedListener(
			OnFilterValueChangedListener listener) {
		this.mListener = listener;
	}

	private void initView() {
		mFilterRadioGroup = (RadioGroup) findViewById(R.id.id_filter_radioGroup);
		mFilterRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId is the checked child's id, which is the group index;
						// RadioGroup passes -1 when the check is cleared, and the guard skips that
						// case.
						if (!cleaning) {
							mCurCheckFilterId = checkedId;
							if (checkedId >= 0)
								showFilterValues(checkedId);
						}
					}
				});
		// 过滤值视图的显示
		mFilterValueView = findViewById(R.id.id_filter_value_view);
		mFilterValueView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down on the panel closes it and consumes the gesture; every other action
				// returns false.
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hideListShow();
					result = true;
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return result;
			}
		});
		// 选择项的列表视图
		mVauleListView = (ListView) findViewById(R.id.id_filter_values);
		mVauleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes mValueItems, the list given to this list's adapter, so the
				// FilterValue passed on is the same object held in the group's values array.
				FilterValue value = mValueItems.get(pos);
				onValueItemClicked(pos, value);
			}

		});
		// Single choice mode lets setItemChecked highlight exactly one row.
		mVauleListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// 二级选择项的列表视图
		mSubValueListView = (ListView) findViewById(R.id.id_filter_subValues);
		mSubValueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				FilterValue subValue = mSubValueItems.get(pos);
				onSubValueClicked(pos, subValue);
			}
		});
		mSubValueListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		mFilterItems = new ArrayList<FilterItem>();
		mValueItems = new ArrayList<FilterValue>();
		mSubValueItems = new ArrayList<FilterValue>();
		// Each adapter gets the list it displays; later code refreshes the rows by clearing and
		// refilling these same lists, then calling notifyDataSetChanged.
		mValueListAdatper = new GroupListAdapter<FilterValue>(mContext,
				FilterListItemView.class, mValueItems);
		mSubValueListAdatper = new GroupListAdapter<FilterValue>(mContext,
				FilterListItemView.class, mSubValueItems);
		mVauleListView.setAdapter(mValueListAdatper);
		mSubValueListView.setAdapter(mSubValueListAdatper);
	}

	/**
	 * Adds one tab with the item's index as its id; unlike addFilterViews it sets no width, click
	 * listener, default text or pair. Since indexOf finds the first equal element, adding an equal
	 * item twice gives both tabs the first one's index.
	 */
	public void addFilterView(FilterItem item) {
		mFilterItems.add(item);
		View radioButton = LayoutInflater.from(mContext)
				.inflate(R.layout.view_filter_item, null);
		radioButton.setId(mFilterItems.indexOf(item));
		((TextView) radioButton.findViewById(R.id.textView1)).setText(item.getTitle());
		mFilterRadioGroup.addView(radioButton);
	}

	/**
	 * Casts the context to Activity, so the view must be built with an Activity context; an empty
	 * array makes count 0, and the division throws ArithmeticException.
	 */
	public void addFilterViews(FilterItem[] filterItems) {
		// 获取每个过滤项的平均宽度
		int totalWidth = ScreenUtils.getScreenWidth((Activity) mContext);
		int count = filterItems.length;

		// Example: a 1080 px screen with 4 items gives 270 px per tab, and the same 270 px becomes
		// the first list's width whenever a sub-list is shown beside it.
		mValueListViewWidth = totalWidth / count;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = totalWidth / count;
		for (FilterItem item : filterItems) {
			mFilterItems.add(item);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.view_filter_item, null);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tv.setText(item.getTitle());
			// Ids keep counting across calls: a second call adding 2 items after 3 gives ids 3 and
			// 4.
			view.setId(mFilterItems.indexOf(item));
			view.setOnClickListener(mClickListener);
			mFilterRadioGroup.addView(view, params);
		}
		// 初始化过滤项的默认值
		initFilterJsonValue();
	}

	/**
	 * 初始化默认项的选择值和选择文字
	 */
	private void initFilterJsonValue() {
		// Child i of the radio group and mFilterItems index i are the same group, since both grow
		// together in addFilterViews.
		int filterItemSize = mFilterItems.size();
		for (int i = 0; i < filterItemSize; i++) {
			FilterItem filterItem = mFilterItems.get(i);
			FilterValue[] valueItems = filterItem.getValues();
			// 初始化选项值
			int defalutValuePos = getDefalutValueIndex(Arrays
					.asList(valueItems));
			// -1 means the group has no values, so its tab keeps its title and it gets no pair.
			if (defalutValuePos != -1) {
				FilterValue value = valueItems[defalutValuePos];
				// 获取初始化文字的显示项
				View radioItemView = mFilterRadioGroup.getChildAt(i);
				TextView textView1 = (TextView) radioItemView
						.findViewById(R.id.textView1);
				int deflaultSubValuePos = -1;
				if (value.getSubValues() != null && value.getSubValues().length > 0) {
					FilterValue[] subValues = value.getSubValues();
					// The array is non-empty here, so the index is the default sub-value's
					// position or 0, never -1.
					deflaultSubValuePos = getDefalutValueIndex(Arrays
							.asList(subValues));
					// Only a non-empty sub-value array supplies the title here.
					textView1.setText(value.getSubValues()[deflaultSubValuePos]
							.getTitle());
				} else {
					textView1.setText(value.getTitle());
				}
				// With no sub-values the sub-position stays -1, so the pair holds only the group
				// key and the value id.
				updataFilterJsonValue(i, defalutValuePos, deflaultSubValuePos);
			}
		}
	}

	/**
	 * 显示当前点击组的选项时，显示选项的内容，二级选项时显示二级选项的内容
	 * 
	 * @param filterPos
	 *            点击的组的位置
	 */
	private void showFilterValues(int filterPos) {
		// filterPos must be a valid index into mFilterItems; an item with no values gives -1 and
		// closes the panel.
		FilterItem filterItem = mFilterItems.get(filterPos);
		FilterValue[] valueItems = filterItem.getValues();
		// The shared list is refilled and the adapter refreshed before the default is read back
		// from it.
		mValueItems.clear();
		mValueItems.addAll(Arrays.asList(valueItems));
		mValueListAdatper.notifyDataSetChanged();
		// 设置初始化选择的默认值项
		int valuePos = getDefalutValueIndex(mValueItems);
		if (valuePos == -1) {
			hideListShow();
			return;
		}
		mCurCheckValuePos = valuePos;
		FilterValue value = mValueItems.get(valuePos);
		// Highlights the default row so the list opens on the current choice.
		mVauleListView.setItemChecked(valuePos, true);
		// 设置当前项的二级内容
		FilterValue[] subValuesItem = value.getSubValues();
		// 当存在二级选项时，缩小选项列表的宽度，显示二级的列表
		if (subValuesItem != null && subValuesItem.length > 0) {
			// 缩小主要选项的宽度，将二级过滤的内容显示在一级选项后面
			ViewGroup.LayoutParams layoutParams = mVauleListView.getLayoutParams();
			// Narrows the first list to one tab width so the sub-list fits beside it; before
			// addFilterViews runs this width is -1, which equals MATCH_PARENT.
			layoutParams.width = mValueListViewWidth;
			mVauleListView.setLayoutParams(layoutParams);
			mSubValueItems.clear();
			mSubValueItems.addAll(Arrays.asList(value.getSubValues()));
			mSubValueListAdatper.notifyDataSetChanged();
			mSubValueListView.setVisibility(View.VISIBLE);
			// 设置二级选项的默认选项
			int subValuePos = getDefalutValueIndex(mSubValueItems);
			// The sub-list is non-empty, so this index is 0 or higher.
			mSubValueListView.setItemChecked(subValuePos, true);
		} else {
			// 隐藏二级选项列表
			mSubValueListView.setVisibility(View.GONE);
			// 放大主要过滤列表的宽度
			ViewGroup.LayoutParams layoutParams = mVauleListView.getLayoutParams();
			// With no sub-values the first list takes the full width again, undoing an earlier
			// narrowing.
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			mVauleListView.setLayoutParams(layoutParams);
		}
		mVauleListView.setVisibility(View.VISIBLE);
		mFilterValueView.setVisibility(View.VISIBLE);
	}

	private void onValueItemClicked(int pos, FilterValue value) {
		// Kept so that onSubValueClicked knows which value the open sub-list belongs to.
		mCurCheckValuePos = pos;
		// A value with sub-values only opens the second list and commits nothing; the group
		// changes only when a sub-value is clicked after it.
		if (value.getSubValues() != null && value.getSubValues().length > 0) {
			// 设置主要过滤Item的二级内容
			ViewGroup.LayoutParams layoutParams = mVauleListView.getLayoutParams();
			layoutParams.width = mValueListViewWidth;
			mVauleListView.setLayoutParams(layoutParams);
			mSubValueItems.clear();
			mSubValueItems.addAll(Arrays.asList(value.getSubValues()));
			mSubValueListAdatper.notifyDataSetChanged();
			mSubValueListView.setVisibility(View.VISIBLE);
			int subDefalutValueIndex = getDefalutValueIndex(mSubValueItems);
			mSubValueListView.setItemChecked(subDefalutValueIndex, true);
		} else {
			// 更新默认过滤项的选项
			updateDefaultValue(mFilterItems.get(mCurCheckFilterId).getValues(),
					mCurCheckValuePos);
			// 更新过滤组项显示的文字
			View rb = mFilterRadioGroup.getChildAt(mCurCheckFilterId);
			TextView textView1 = (TextView) rb.findViewById(R.id.textView1);
			textView1.setText(value.getTitle());
			updataFilterJsonValue(mCurCheckFilterId, mCurCheckValuePos, -1);    // 当value仅有一级的时候属于二级可能无数
			// The listener is called before the panel closes; hideListShow also unselects the tab.
			onValueChanged();
			hideListShow();
		}
	}

	/**
	 * 当点击二级选择列表项时，更新组显示的内容和过滤项的值
	 * 
	 * @param pos
	 *            点击列表视图的位置
	 * @param subValue
	 *            二级值
	 */
	private void onSubValueClicked(int pos, FilterValue subValue) {
		// Both levels are reset: the value becomes the only default in its group, then the clicked
		// sub-value becomes the only default among that value's sub-values, so showFilterValues
		// reopens on this choice. It relies on mCurCheckFilterId and mCurCheckValuePos left by the
		// earlier tab and value clicks.
		updateDefaultValue(mFilterItems.get(mCurCheckFilterId).getValues(),
				mCurCheckValuePos);
		updateDefaultValue(mFilterItems.get(mCurCheckFilterId).getValues()[mCurCheckValuePos].getSubValues(), pos);
		// 更新过滤组项显示的文字
		View rb = mFilterRadioGroup.getChildAt(mCurCheckFilterId);
		TextView textView1 = (TextView) rb.findViewById(R.id.textView1);
		textView1.setText(subValue.getTitle());
		// Example: group 1, value 2, sub-value 0 gives a pair with group 1's key and value 2's id,
		// followed by value 2's sub-key and sub-value 0's id.
		updataFilterJsonValue(mCurCheckFilterId, mCurCheckValuePos, pos);
		onValueChanged();
		hideListShow();
	}

	public boolean isFilterValueViewShow() {
		// True while the drop-down panel is open.
		return mFilterValueView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 隐藏过滤值列表显示
	 */
	public void hideListShow() {
		// Unselecting the tabs here means the next tap on the same tab opens the panel again
		// instead of closing it.
		mVauleListView.setVisibility(View.GONE);
		mSubValueListView.setVisibility(View.GONE);
		mFilterValueView.setVisibility(View.GONE);
		cleanSelected();
	}

	/**
	 * 清空选择标题
	 */
	private void cleanSelected() {
		for (int i = 0; i < mFilterRadioGroup.getChildCount(); i++) {
			mFilterRadioGroup.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * 获取默认值的位置，没有默认值时为0，列表为空时为-1
	 */
	private int getDefalutValueIndex(List<FilterValue> values) {
		// Returns the first value flagged default, or 0 if none is flagged; for example, flags
		// false, true, true give 1.
		if (values != null && values.size() > 0) {
			int pos = 0;
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i).isDefault()) {
					pos = i;
					break;
				}
			}
			return pos;
		} else {
			return -1;
		}
	}

	/**
	 * 更新json toString类型的值
	 */
	private void updataFilterJsonValue(int position, int subPosition, int subSubPosition) {
		// Example: key area, value id 12, sub-key street and sub-id 5 build
		// "area":"12","street":"5"; the strings are wrapped in quotes as they stand.
		StringBuilder builder = new StringBuilder();
		FilterItem item = mFilterItems.get(position);
		builder.append("\"" + item.getKey() + "\":");
		// subPosition must be a valid index into the group's values array.
		FilterValue value = item.getValues()[subPosition];
		builder.append("\"" + value.getId() + "\"");
		FilterValue[] subValueItems = value.getSubValues();
		// 当包含二级内容时
		if (value.getSubValues() != null && subValueItems.length > 0 && subSubPosition != -1) {
			builder.append(",");
			builder.append("\"" + value.getSubKey() + "\":");
			builder.append("\"" + subValueItems[subSubPosition].getId() + "\"");
		}
		// put replaces the group's earlier string, so each group holds at most one.
		mFilterJsonValueMap.put(position, builder.toString());
	}

	/**
	 * Clears every flag and then sets one, so exactly one value ends up default; pos must be
	 * inside the array.
	 */
	private void updateDefaultValue(FilterValue[] values, int pos) {
		for (FilterValue value : values) {
			value.setDefault(false);
		}
		values[pos].setDefault(true);
	}

	private void onValueChanged() {
		// With no listener set, the change is only stored.
		if (mListener != null)
			mListener.onFilterValueChanged(getJsonValue());
	}

	/**
	 * 获取该控制里的选项值组成的json
	 */
	public String getJsonValue() {
		// Joins the fragments in ascending index order. Indexes that have no fragment are
		// skipped.
		StringBuilder builder = new StringBuilder();
		// The result has no surrounding braces; for example, groups 0 and 2 holding pairs A and B
		// give A,B.
		int count = mFilterJsonValueMap.size();
		for (int i = 0; i < count; i++) {
			builder.append(mFilterJsonValueMap.valueAt(i));
			if (i < count - 1)
				builder.append(",");
		}
		return builder.toString();
	}

	/**
	 * 选项值变化监听类
	 */
	public interface OnFilterValueChangedListener {
		/**
		 * Receives the full getJsonValue string each time a value is committed.
		 */
		public void onFilterValueChanged(String filterValue);
	}
}

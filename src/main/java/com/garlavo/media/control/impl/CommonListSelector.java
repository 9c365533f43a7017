/*
 * Fills a popup ListView with rows built from an abstract data source: subclasses supply getCount,
 * getTitle and getDescription, and the same titles and descriptions also label views inside the
 * selector itself through resource ids. The item count is cached in mCount and refreshed only
 * through onDataSetChanged, so subclasses must call notifyDataSetChanged or
 * notifyDataSetInvalidated after their data changes. Each notify recounts, clamps the selection,
 * refreshes the selector and then notifies the one shared adapter. The adapter builds rows with
 * createItem and fills them with updateItem. A click on a row reaches onItemClick(position)
 * through the inner listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 定义一个适应未来扩展的选择器。
 * 一个方便扩展自己的UI的选择器
 */

public abstract class CommonListSelector extends CommonBaseSelector {

    private CommonListAdapter mAdapter;
    private OnListItemClickListener mOnListItemClickListener;
    private LayoutInflater mLayoutInflater;
    /**
     * Item count the adapter reports; it stays at zero until onDataSetChanged first runs.
     */
    private int mCount;
    /**
     * Selected index, -1 for none; only setSelection and the clamp in onDataSetChanged change it.
     */
    private int mSelection;

    private int mTitleId;
    private int mDescriptionId;

    private int mItemsLayout;
    private int mItemsTitleId;
    private int mItemsDescriptionId;
    private int mItemsMaximumVisibleCount;
    private boolean mChangingLayout;
    /**
     * Records which items layout each created row view was inflated with; weak keys let the map
     * drop views the list no longer holds.
     */
    private final Map<View, Integer> mItemLayouts = new WeakHashMap<View, Integer>();

    public CommonListSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonListSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mSelection = -1;

        mTitleId = -1;
        mDescriptionId = -1;

        mItemsLayout = -1;
        mItemsTitleId = -1;
        mItemsDescriptionId = -1;
        mItemsMaximumVisibleCount = -1;


        mLayoutInflater = LayoutInflater.from(context);

        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonListSelector, 0, 0);
            mTitleId = a.getResourceId(R.styleable.M_CommonListSelector_m_titleId, mTitleId);
            mDescriptionId = a.getResourceId(R.styleable.M_CommonListSelector_m_descriptionId, mDescriptionId);
            mItemsLayout = a.getResourceId(R.styleable.M_CommonListSelector_m_itemsLayout, mItemsLayout);
            mItemsTitleId = a.getResourceId(R.styleable.M_CommonListSelector_m_itemsTitleId, mItemsTitleId);
            mItemsDescriptionId = a.getResourceId(R.styleable.M_CommonListSelector_m_itemsDescriptionId, mItemsDescriptionId);
            mItemsMaximumVisibleCount = a.getInt(R.styleable.M_CommonListSelector_m_itemsMaximumVisibleCount, mItemsMaximumVisibleCount);

            a.recycle();

            // Item ids that the attributes leave unset fall back to the selector's own ids, so one
            // pair of ids can serve both the selector and its rows; this fallback happens only
            // here, not in setItemsIds.
            if (mItemsTitleId == -1) {
                mItemsTitleId = mTitleId;
            }
            if (mItemsDescriptionId == -1) {
                mItemsDescriptionId = mDescriptionId;
            }
        }
    }

    @Override
    protected View createPopupContent() {
        return new ListView(getContext());
    }

    @Override
    protected void onPopupContentChanged(View popupContent) {
        super.onPopupContentChanged(popupContent);
        // The content must be a ListView because the adapter and click listener are attached to it
        // next; the same adapter and listener instances are reused for every new content.
        if (!(popupContent instanceof ListView)) {
            throw new IllegalStateException("Content must extents list view.");
        }
        ListView list = (ListView) popupContent;
        list.setAdapter(getAdapter());
        list.setOnItemClickListener(getOnItemClickListener());
    }

    public void setItemsLayout(int layout) {
        mItemsLayout = layout;
        // Set before notifying and cleared in finally. Rows built from another layout are
        // re-created later in getView. An exception cannot leave every later getView re-creating views.
        mChangingLayout = true;
        try {
            getAdapter().notifyDataSetChanged();
        } finally {
            mChangingLayout = false;
        }
    }

    public void setIds(int titleId, int descriptionId) {
        mTitleId = titleId;
        mDescriptionId = descriptionId;
        updateSelector();
    }

    /**
     * Only rows read these ids, through updateItem; the selector's own views keep the ids from
     * setIds.
     */
    public void setItemsIds(int titleId, int descriptionId) {
        mItemsTitleId = titleId;
        mItemsDescriptionId = descriptionId;
        getAdapter().notifyDataSetInvalidated();
    }

    public void setItemsMaximumVisibleCount(int count) {
        mItemsMaximumVisibleCount = count;
    }

    public void setSelection(int index) {
        mSelection = index;
    }

    public int getSelection() {
        return mSelection;
    }

    /**
     * Recounts and clamps the selection before notifying, so the adapter's getCount already
     * returns the new size when the list asks for it.
     */
    public void notifyDataSetChanged() {
        onDataSetChanged();
        getAdapter().notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        onDataSetChanged();
        getAdapter().notifyDataSetInvalidated();
    }

    protected void onDataSetChanged() {
        // Example: a count of 5 with selection 7 clamps the selection to 4; a count of 0, or a
        // negative one raised to 0, gives min(selection, -1), so any selection becomes -1.
        mCount = Math.max(getCount(), 0);
        mSelection = Math.min(mSelection, mCount - 1);
        updateSelector();
    }

    /**
     * Called from the list's item click listener; the default only dismisses the popup and leaves
     * mSelection unchanged.
     */
    protected void onItemClick(int position) {
        dismissPopup();
    }

    /**
     * You can override this to create your item view.
     */
    protected View createItem(ViewGroup parent) {
        // A layout id above zero is inflated without attaching to parent; -1 or 0 falls back to a
        // plain SimpleItemLayout text view.
        return mItemsLayout > 0 ? mLayoutInflater.inflate(mItemsLayout, parent, false) : new SimpleItemLayout(getContext());
    }

    /**
     * You can override this to update your UI that out of the popup.
     */
    protected void updateSelector(int position) {
        update(this, mTitleId, mDescriptionId, position);
    }

    /**
     * You can override this to update your item view.
     */
    protected void updateItem(View itemView, int index) {
        // SimpleItemLayout rows ignore the item ids and show title and description joined in one
        // text; other rows get their check state from getSelection and their text through the item
        // ids.
        if (itemView instanceof SimpleItemLayout) {
            CharSequence title = getTitle(index);
            CharSequence description = getDescription(index);
            ((SimpleItemLayout) itemView).update(title, description);
        } else {
            if (itemView instanceof Checkable) {
                ((Checkable) itemView).setChecked(index == getSelection());
            }
            update(itemView, mItemsTitleId, mItemsDescriptionId, index);
        }
    }


    protected abstract int getCount();

    protected abstract CharSequence getTitle(int index);

    protected abstract CharSequence getDescription(int index);

    /**
     * Updates the selector's own views only when the selection indexes an item within the cached
     * count, so -1 or a stale index leaves them untouched.
     */
    private void updateSelector() {
        int selection = getSelection();
        if (selection >= 0 && selection < mCount) {
            updateSelector(selection);
        }
    }

    /**
     * An id of -1, or one that finds no view or a view that is not a TextView, is skipped, so a
     * row may show just a title or just a description.
     */
    private void update(View itemView, int titleId, int descriptionId, int index) {
        if (titleId != -1) {
            View tv = itemView.findViewById(titleId);
            if (tv instanceof TextView) {
                ((TextView) tv).setText(getTitle(index));
            }
        }
        if (descriptionId != -1) {
            View tv = itemView.findViewById(descriptionId);
            if (tv instanceof TextView) {
                ((TextView) tv).setText(getDescription(index));
            }
        }
    }
    private CommonListAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CommonListAdapter();
        }
        return mAdapter;
    }

    private OnListItemClickListener getOnItemClickListener() {
        if (mOnListItemClickListener == null) {
            mOnListItemClickListener = new OnListItemClickListener();
        }
        return mOnListItemClickListener;
    }

    private class CommonListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions and getItem returns null, so rows get their data only
            // through getTitle and getDescription.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // mChangingLayout forces a fresh item view while setItemsLayout notifies, and the
            // recorded layout of each row ensures recycled views built from an old layout are not reused.
            Integer layout = convertView == null ? null : mItemLayouts.get(convertView);
            // A view handed in that this adapter did not create has no recorded layout, so it is
            // replaced as well.
            if (convertView == null || mChangingLayout || layout == null || layout != mItemsLayout) {
                convertView = createItem(parent);
                mItemLayouts.put(convertView, mItemsLayout);
            }
            updateItem(convertView, position);
            return convertView;
        }
    }


    private class OnListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonListSelector.this.onItemClick(position);
        }
    }

    private static class SimpleItemLayout extends TextView {

        SimpleItemLayout(Context context) {
            super(context);
        }

        /**
         * Example: title "A" with description "B" shows "A B"; a null title shows only the
         * description, and a null description after a title adds nothing.
         */
        void update(CharSequence title, CharSequence description) {
            if (title != null) {
                setText(title);
                if (description != null) {
                    append(" ");
                    append(description);
                }
            } else {
                setText(description);
            }
        }
    }
}

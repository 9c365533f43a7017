/*
 * Popup list selector for bitrates, with an extra automatic row at position 0 ahead of the loaded
 * entries, so list entries sit one row later than their list index. The bitrate list and current
 * id arrive from the controller and are mapped to a selected row. A row click selects it and
 * passes the matching bitrate to the listener, BITRATE_AUTO for row 0. Titles, the automatic row
 * label and the descriptions can be set through layout attributes.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.List;

public class CommonBitrateSelector extends CommonListSelector implements VideoController.BitrateSelector {

    /**
     * Last current bitrate id received; it starts at 0 and is kept across onReset.
     */
    private int mId;
    private List<DataType.IdBitrate> mBitrates;
    private CharSequence mAutoTitle;
    private CharSequence mAutoSuffix;
    private CharSequence mSuffix;
    private OnBitrateChangeListener mOnBitrateChangeListener;

    public CommonBitrateSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Defaults used unless layout attributes replace them; the automatic row has no
        // description by default.
        mAutoTitle = "Auto";
        mAutoSuffix = null;
        mSuffix = "kbps";
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonBitrateSelector, 0, 0);
            final CharSequence autoTitle = a.getText(R.styleable.M_CommonBitrateSelector_m_autoTitle);
            if (autoTitle != null) {
                mAutoTitle = autoTitle;
            }
            final CharSequence autoSuffix = a.getText(R.styleable.M_CommonBitrateSelector_m_autoSuffix);
            if (autoSuffix != null) {
                mAutoSuffix = autoSuffix;
            }
            final CharSequence suffix = a.getText(R.styleable.M_CommonBitrateSelector_m_suffix);
            if (suffix != null) {
                mSuffix = suffix;
            }
            a.recycle();
        }
    }

    @Override
    public void onReset() {
        // Reset drops the list but keeps the last id, so the list reference change alone triggers
        // a refresh.
        onBitrateLoaded(null, mId);
    }

    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> list, int currentId) {
        boolean changed = false;
        // Lists are compared by reference, as in the audio stream selector.
        if (mBitrates != list) {
            mBitrates = list;
            changed = true;
        }
        if (mId != currentId) {
            mId = currentId;
            changed = true;
        }
        if (changed) {
            setSelection(findPosition(currentId));
            notifyDataSetChanged();
        }
    }

    @Override
    public void setOnBitrateChangeListener(OnBitrateChangeListener listener) {
        mOnBitrateChangeListener = listener;
    }

    @Override
    protected int getCount() {
        // The extra row is the automatic entry, and a null list shows no rows at all, not even the
        // automatic one.
        return mBitrates != null ? mBitrates.size() + 1 : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        // List rows show the bitrate divided by 1000, paired with the suffix description, which is
        // "kbps" by default.
        return isAuto(position) ? mAutoTitle : String.valueOf(findBitrate(position).bitrate / 1000);
    }

    @Override
    protected CharSequence getDescription(int position) {
        return isAuto(position) ? mAutoSuffix : mSuffix;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        setSelection(position);
        notifyDataSetChanged();
        if (mOnBitrateChangeListener != null) {
            // Row 0 reports BITRATE_AUTO; other rows report their list entry, and nothing is sent
            // when no list is loaded.
            final DataType.IdBitrate idBitrate = findBitrate(position);
            if (idBitrate != null) {
                mOnBitrateChangeListener.onBitrateSelected(idBitrate);
            }
        }
    }

    protected int findPosition(int id) {
        int position = 0;
        // Id -1 maps to the automatic row. With ids [7, 9], id 9 gives row 2, and an id that is
        // not found also gives row 2, the last entry.
        if (id != -1 && mBitrates != null) {
            // Position 0 is the auto entry, so list entries start at 1
            for (DataType.IdBitrate bitrate : mBitrates) {
                position++;
                if (bitrate.id == id) {
                    break;
                }
            }
        }
        return position;
    }

    protected DataType.IdBitrate findBitrate(int position) {
        // Position 0 maps to BITRATE_AUTO; any other position reads list index position - 1.
        return mBitrates == null ? null : (isAuto(position) ? BITRATE_AUTO : mBitrates.get(position - 1));
    }

    protected static boolean isAuto(int position) {
        return position == 0;
    }
}

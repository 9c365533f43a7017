/*
 * Popup list selector for audio streams. It receives the stream list and the current stream id,
 * maps the id to a row to select, and rebuilds its rows. A row click selects that row and passes
 * its stream to the change listener. Row titles show the stream name, or the id and name through
 * an optional format string.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.List;

public class CommonAudioStreamSelector extends CommonListSelector implements VideoController.AudioStreamSelector {

    /**
     * Last current stream id received; it starts at 0 and is kept across onReset.
     */
    private int mId;
    private List<DataType.IdLanguage> mAudioStreams;
    /**
     * Optional format applied with the id as the first argument and the name as the second; when
     * null, only the name is shown.
     */
    private String mTitleFormat;
    private OnAudioStreamChangeListener mOnAudioStreamChangeListener;

    public CommonAudioStreamSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonAudioStreamSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
        // The selector starts disabled.
        setEnabled(false);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonAudioStreamSelector, 0, 0);
            final String format = a.getString(R.styleable.M_CommonAudioStreamSelector_m_titleFormat);
            if (format != null) {
                mTitleFormat = format;
            }
            a.recycle();
        }
    }

    @Override
    public void onReset() {
        // Reset drops the list but keeps the last id, so a change is detected through the list
        // reference alone.
        onAudioStreamsLoaded(null, mId);
    }

    @Override
    public void onAudioStreamsLoaded(List<DataType.IdLanguage> list, int currentId) {
        boolean changed = false;
        // Lists are compared by reference, so passing the same list object with changed contents
        // and the same id refreshes nothing.
        if (mAudioStreams != list) {
            mAudioStreams = list;
            changed = true;
        }
        if (mId != currentId) {
            mId = currentId;
            changed = true;
        }
        if (changed) {
            // When currentId is not in the list, findPosition returns the list size, one past the
            // last row; a null list gives 0.
            setSelection(findPosition(currentId));
            notifyDataSetChanged();
        }
    }

    @Override
    public void setOnAudioStreamChangeListener(VideoController.AudioStreamSelector.OnAudioStreamChangeListener listener) {
        mOnAudioStreamChangeListener = listener;
    }

    @Override
    protected int getCount() {
        return mAudioStreams != null ? mAudioStreams.size() : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        final DataType.IdLanguage idLanguage = findAudioStream(position);
        return mTitleFormat != null ? String.format(mTitleFormat, idLanguage.id, idLanguage.name) : idLanguage.name;
    }

    @Override
    protected CharSequence getDescription(int position) {
        return null;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        // Selection and the row refresh happen before the listener is told, and the listener is
        // skipped when no list is loaded.
        setSelection(position);
        notifyDataSetChanged();
        if (mAudioStreams != null && mOnAudioStreamChangeListener != null) {
            final DataType.IdLanguage idLanguage = findAudioStream(position);
            if (idLanguage != null) {
                mOnAudioStreamChangeListener.onAudioStreamSelected(idLanguage);
            }
        }
    }

    public void setTitleFormat(String format) {
        // Passing null goes back to name-only titles; refreshing the rows applies the change at
        // once.
        mTitleFormat = format;
        notifyDataSetChanged();
    }

    /**
     * Returns the zero-based index of the first stream with a matching id; with three streams and
     * no match it returns 3.
     */
    protected int findPosition(int id) {
        int position = 0;
        if (mAudioStreams != null) {
            for (DataType.IdLanguage idLanguage : mAudioStreams) {
                if (idLanguage.id == id) {
                    break;
                } else {
                    position++;
                }
            }
        }
        return position;
    }

    protected DataType.IdLanguage findAudioStream(int position) {
        // List.get throws for a position outside the list.
        return mAudioStreams == null ? null : mAudioStreams.get(position);
    }
}

/*
 * Extends the seek bar so its popup content also shows the formatted position from each seek
 * state, in a text view found by a resource id read from attributes. The last text is kept, so a
 * view found later, when the popup content changes, starts with the current position.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonPositionSeekBar extends CommonSeekBar {

    private int mPositionId;
    private TextView mPosition;

    private CharSequence mPositionText;

    public CommonPositionSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonPositionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mPositionId = -1;

        initStyleable(context, attrs);

        // Looks up the position view in any content the superclass constructor may already have
        // set from attributes.
        findPosition(getPopupContent());
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonPositionSeekBar, 0, 0);
            mPositionId = a.getResourceId(R.styleable.M_CommonPositionSeekBar_m_popupPositionId, mPositionId);
            a.recycle();
        }
    }

    @Override
    protected void onPopupContentChanged(View popupContent) {
        super.onPopupContentChanged(popupContent);
        findPosition(popupContent);
    }

    @Override
    public void onStateChanged(VideoController.SeekState state) {
        // The text is set before super.onStateChanged, which may show or move the popup, so the
        // popup appears with the current position.
        mPositionText = state.positionString;
        TextView position = mPosition;
        if (position != null) {
            position.setText(mPositionText);
        }
        super.onStateChanged(state);
    }

    private void findPosition(View content) {
        if (content != null && mPositionId != -1) {
            // A missing view leaves mPosition null, after which state updates only refresh
            // mPositionText.
            mPosition = (TextView) content.findViewById(mPositionId);
            if (mPosition != null) {
                mPosition.setText(mPositionText);
            }
        }
    }
}

/*
 * A TextView that animates a waiting ellipsis, cycling through "", ".", ".." and "..." every 750
 * ms while it is shown. Attaching or a visibility change starts the HandlerTimer if it is idle and
 * the view is shown, and each tick rechecks isShown.
 */
package com.garlavo.media.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.assist.HandlerTimer;

public class WaitingView extends TextView
{
    private static final long INTERVAL = 750L;
    private static final String[] TEXTS = {"", ".", "..", "..."};
    private int mCurrentIndex;

    public WaitingView(Context context)
    {
        super(context);
    }

    public WaitingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WaitingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private final HandlerTimer mTimer = new HandlerTimer()
    {
        @Override
        protected long onUpdate()
        {
            long delayed = -1;

            if (canUpdate())
            {
                delayed = INTERVAL;
                int currentIndex = mCurrentIndex;
                // startUpdate sets the index to -1, so the first tick shows "" and the modulo then
                // cycles 0, 1, 2, 3, 0.
                if (currentIndex < 0) {
                    currentIndex = 0;
                }else{
                    currentIndex = (currentIndex + 1) % TEXTS.length;
                }

                setText(TEXTS[mCurrentIndex = currentIndex]);
            }

            return delayed;
        }
    };

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startUpdate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        startUpdate();
    }

    private void startUpdate()
    {
        // mTimer is assigned only after the TextView constructor returns, so the null check covers
        // any call before that; the isUpdating check avoids restarting a running cycle.
        if (mTimer != null && !mTimer.isUpdating() && canUpdate())
        {
            mCurrentIndex = -1;
            mTimer.startUpdate();
        }
    }

    private boolean canUpdate()
    {
        return isShown();
    }
}

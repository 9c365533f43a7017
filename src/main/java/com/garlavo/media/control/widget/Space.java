/*
 * A view that never draws and never becomes VISIBLE, so it only takes up layout room. VISIBLE
 * requests are turned into INVISIBLE, both at construction and later.
 */
package com.garlavo.media.control.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Space extends View {
    public Space(Context context) {
        this(context, null);
    }
    public Space(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public Space(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The View constructor applies the XML visibility itself, so a visible default is
        // corrected here.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setVisibility(int v) {
        if (v == VISIBLE) {
            v = INVISIBLE;
        }

        super.setVisibility(v);
    }

    /**
     * Draw nothing.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize2(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize2(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    private static int getDefaultSize2(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Unlike View.getDefaultSize, AT_MOST yields the smaller of the minimum and the limit,
        // e.g. minimum 48 under AT_MOST 200 gives 48, so wrap_content keeps the minimum size
        // instead of filling the space.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }
}

/*
 * Text view used as the controller's debug render; each debug information string replaces the text
 * shown.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.media.control.VideoController;

/**
 * Common debug render.
 */
public class CommonDebugRender extends TextView implements VideoController.DebugRender {
    public CommonDebugRender(final Context context) {
        super(context);
    }

    public CommonDebugRender(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonDebugRender(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setDebugInformation(final String information) {
        setText(information);
    }
}

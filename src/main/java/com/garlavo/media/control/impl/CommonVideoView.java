/*
 * Adds no behaviour of its own: the three constructors pass straight to VideoView. They cover the
 * ways Android builds a view, from code, from a layout with attributes, and with a default style
 * as well.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.media.control.VideoView;

/**
 * The VideoView that layouts hold together with a CommonVideoController.
 */
public class CommonVideoView extends VideoView {

    public CommonVideoView(Context context) {
        super(context);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Gallery for a picture viewer. While the selected picture is zoomed in, a drag pans the picture,
 * and the gallery scrolls only for drags the picture does not absorb. onScroll records that choice
 * in panning, and onFling reads it so that a fling ending a pan never turns the page. Every other
 * fling becomes one D-pad key press, which moves exactly one item.
 */
package com.welravio.app.digitalcity.ui.galleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * 看图画廊: 当前图放大时滑动先拖动图片, 拖到边缘后才翻页
 */
@SuppressWarnings("deprecation")
public class PicGallery extends Gallery {

	private GestureDetector detector;

	private boolean panning;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	public void setScreenWidthAndHeight(int width, int height) {
		setMinimumWidth(width);
		setMinimumHeight(height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When an attached detector consumes the event, the gallery never sees it.
		if (detector != null && detector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		panning = false;
		View view = getSelectedView();
		if (view instanceof MyImageView) {
			MyImageView image = (MyImageView) view;
			if (image.getScale() > image.getMiniZoom()) {
				float moved = image.postTranslate(-distanceX, -distanceY);
				// The step is consumed when postTranslate's result has a magnitude of at least 1,
				// or when the horizontal step is under 1 pixel. So on a zoomed picture a mostly
				// vertical drag never pages.
				if (Math.abs(moved) >= 1f || Math.abs(distanceX) < 1f) {
					panning = true;
					return true;
				}
			}
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (panning) {
			return true;
		}
		// 一次只翻一页
		int key = e2.getX() > e1.getX() ? android.view.KeyEvent.KEYCODE_DPAD_LEFT : android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(key, null);
		return true;
	}
}

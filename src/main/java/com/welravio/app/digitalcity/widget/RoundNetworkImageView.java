/*
 * Volley NetworkImageView that clips its drawing to a rounded rectangle. Subclasses change the
 * shape only by overriding getRadii, which onDraw asks for on every draw.
 */
package com.welravio.app.digitalcity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆角的网络图片
 */
public class RoundNetworkImageView extends NetworkImageView {

	protected boolean round = true;
	protected float radius;
	private final Path path = new Path();

	public RoundNetworkImageView(Context context) {
		this(context, null);
	}

	public RoundNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default radius is 4 dp in pixels, for example 8 at density 2.
		radius = 4 * context.getResources().getDisplayMetrics().density;
	}

	public void setRound(boolean round, float radius) {
		this.round = round;
		this.radius = radius;
		// Redraws so the new shape shows at once.
		invalidate();
	}

	/**
	 * 四角的半径(左上, 右上, 右下, 左下各x,y)
	 */
	protected float[] getRadii(int w, int h) {
		return new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (round) {
			// The path is reused across draws, so it is reset before the current bounds are added.
			path.reset();
			path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), getRadii(getWidth(), getHeight()), Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}

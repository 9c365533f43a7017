// Stand-in for trinea's AutoScrollViewPager: a support ViewPager that turns to the next page on a timer.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;
    private double durationFactor = 1;
    private boolean borderAnimation = true;

    /**
     * Unlike trinea's pager, touching does not pause this timer, and there is no setting to stop
     * it wrapping from the last page to the first.
     */
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                // After the last page it starts over at the first, animated only with border animation.
                if (next < count) {
                    setCurrentItem(next, true);
                } else {
                    setCurrentItem(0, borderAnimation);
                }
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    // Page-turn animations take factor times their usual time: ViewPager's scroller is swapped for one
    // that stretches each scroll.
    public void setScrollDurationFactor(double factor) {
        durationFactor = factor;
        try {
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
                }
            });
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll() {
        removeCallbacks(turnPage);
        postDelayed(turnPage, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(turnPage);
    }
}

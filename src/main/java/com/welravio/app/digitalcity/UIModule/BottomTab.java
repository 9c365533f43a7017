/*
 * Draws a five-tab bottom bar from an inflated layout and reports which tab is chosen. Each tab
 * has a clickable container holding a normal icon and a pressed icon. Selecting a tab first resets
 * every tab to its normal icon, then swaps the chosen tab to its pressed icon. This view handles
 * clicks for all five containers and passes the zero-based tab index to one OnTabSelectedListener.
 * The selectTab methods go through the same click path, so a selection made from code looks and
 * reports the same as a tap.
 */
package com.welravio.app.digitalcity.UIModule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welravio.app.digitalcity.R;

public class BottomTab extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the zero-based position of the chosen tab: 0 for the first container through 4 for
     * the fifth.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int i);
    }

    private View tabContainer1;
    private View tabContainer2;
    private View tabContainer3;
    private View tabContainer4;
    private View tabContainer5;

    private ImageView normalIcon1;
    private ImageView normalIcon2;
    private ImageView normalIcon3;
    private ImageView normalIcon4;
    private ImageView normalIcon5;

    private ImageView pressedIcon1;
    private ImageView pressedIcon2;
    private ImageView pressedIcon3;
    private ImageView pressedIcon4;
    private ImageView pressedIcon5;

    /**
     * onClick calls this without a null check, so it must be set before any tab is tapped or
     * selected from code. Each call to setListener replaces the previous listener.
     */
    private OnTabSelectedListener listener;

    public BottomTab(Context context) {
        super(context);

        // The layout is inflated into this view before initViews runs, because initViews looks up
        // the five containers and ten icons by id inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_tab, this);

        initViews();
    }

    public BottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_bottom_tab, this);

        initViews();
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Registers this view as the click handler of each container and caches the icon views. The
     * containers are used right away, so the inflated layout must contain every listed id.
     */
    public void initViews() {
        tabContainer1 = findViewById(R.id.fl_tab_1);
        tabContainer1.setOnClickListener(this);
        tabContainer2 = findViewById(R.id.fl_tab_2);
        tabContainer2.setOnClickListener(this);
        tabContainer3 = findViewById(R.id.fl_tab_3);
        tabContainer3.setOnClickListener(this);
        tabContainer4 = findViewById(R.id.fl_tab_4);
        tabContainer4.setOnClickListener(this);
        tabContainer5 = findViewById(R.id.fl_tab_5);
        tabContainer5.setOnClickListener(this);

        normalIcon1 = (ImageView) findViewById(R.id.iv_tab_nor_1);
        normalIcon2 = (ImageView) findViewById(R.id.iv_tab_nor_2);
        normalIcon3 = (ImageView) findViewById(R.id.iv_tab_nor_3);
        normalIcon4 = (ImageView) findViewById(R.id.iv_tab_nor_4);
        normalIcon5 = (ImageView) findViewById(R.id.iv_tab_nor_5);

        pressedIcon1 = (ImageView) findViewById(R.id.iv_tab_press_1);
        pressedIcon2 = (ImageView) findViewById(R.id.iv_tab_press_2);
        pressedIcon3 = (ImageView) findViewById(R.id.iv_tab_press_3);
        pressedIcon4 = (ImageView) findViewById(R.id.iv_tab_press_4);
        pressedIcon5 = (ImageView) findViewById(R.id.iv_tab_press_5);
    }

    /**
     * Passes the second container to onClick, so the icons update and the listener receives 1,
     * exactly as for a tap.
     */
    public void selectTab2() {
        onClick(tabContainer2);
    }

    public void selectTab3() {
        onClick(tabContainer3);
    }

    public void selectTab4() {
        onClick(tabContainer4);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. For example, a tap on fl_tab_3 shows all normal
        // icons, hides all pressed ones, then shows pressedIcon3, hides normalIcon3 and reports
        // index 2. Ids other than the five containers fall to the default branch and change
        // nothing.
        switch(v.getId()) {
            case R.id.fl_tab_1:
                // Resetting every tab first means only one pressed icon is visible after any
                // selection, whichever tab was selected before.
                showNormalIcons();
                hidePressedIcons();
                pressedIcon1.setVisibility(View.VISIBLE);
                normalIcon1.setVisibility(View.GONE);
                // Visibility is updated before the listener runs, so the new selection is already
                // drawn when the listener is called.
                listener.onTabSelected(0);
                break;
            case R.id.fl_tab_2:
                showNormalIcons();
                hidePressedIcons();
                pressedIcon2.setVisibility(View.VISIBLE);
                normalIcon2.setVisibility(View.GONE);
                listener.onTabSelected(1);
                break;
            case R.id.fl_tab_3:
                showNormalIcons();
                hidePressedIcons();
                pressedIcon3.setVisibility(View.VISIBLE);
                normalIcon3.setVisibility(View.GONE);
                listener.onTabSelected(2);
                break;
            case R.id.fl_tab_4:
                showNormalIcons();
                hidePressedIcons();
                pressedIcon4.setVisibility(View.VISIBLE);
                normalIcon4.setVisibility(View.GONE);
                listener.onTabSelected(3);
                break;
            case R.id.fl_tab_5:
                showNormalIcons();
                hidePressedIcons();
                pressedIcon5.setVisibility(View.VISIBLE);
                normalIcon5.setVisibility(View.GONE);
                listener.onTabSelected(4);
                break;
            default:
                break;
        }
    }

    /**
     * Together with hidePressedIcons, this puts all five tabs in their unselected look; onClick
     * calls both before marking the chosen tab.
     */
    private void showNormalIcons() {
        normalIcon1.setVisibility(View.VISIBLE);
        normalIcon2.setVisibility(View.VISIBLE);
        normalIcon3.setVisibility(View.VISIBLE);
        normalIcon4.setVisibility(View.VISIBLE);
        normalIcon5.setVisibility(View.VISIBLE);
    }

    private void hidePressedIcons() {
        pressedIcon1.setVisibility(View.GONE);
        pressedIcon2.setVisibility(View.GONE);
        pressedIcon3.setVisibility(View.GONE);
        pressedIcon4.setVisibility(View.GONE);
        pressedIcon5.setVisibility(View.GONE);
    }
}

/*
 * Main screen with five tab fragments that are built on first use and switched by hiding and
 * showing, so each keeps its views and state. Selections are ignored until onConfigReady has run;
 * that call initialises CreditLoader and clicks the first tab. Leaving takes two back presses
 * within two seconds.
 */
package com.welravio.app.digitalcity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.UIModule.BottomTab;
import com.welravio.app.digitalcity.api.CreditLoader;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.fragment.MainFindFragment;
import com.welravio.app.digitalcity.fragment.MainIndexFragment;
import com.welravio.app.digitalcity.fragment.MainLiveFragment;
import com.welravio.app.digitalcity.fragment.MainNewsFragment;
import com.welravio.app.digitalcity.fragment.MainPersonalFragment;
import com.welravio.app.digitalcity.util.ToastUtils;

/**
 * The launcher: loads the remote config, then shows the five tabs of the bottom bar
 * (home, live, expose, find, personal).
 */
public class MainActivity extends BaseConfigActivity implements BottomTab.OnTabSelectedListener {
    private BottomTab bottomTab;
    /**
     * Indexed by tab number 0–4; an entry stays null until its tab is first shown.
     */
    private final Fragment[] tabs = new Fragment[5];
    /**
     * -1 means no tab has been shown yet, so the first selection has nothing to hide.
     */
    private int currentTab = -1;
    private boolean configReady;
    private boolean exitPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commitNow removes the restored fragments right away, before the layout is set and any
        // tab is added again.
        if (savedInstanceState != null) {
            // Tabs restored with the state would sit under the ones that onTabSelected adds again.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commitNow();
        }
        setContentViewQuiet(R.layout.activity_main, true);
        bottomTab = (BottomTab) findViewById(R.id.bottom_tab);
        bottomTab.setListener(this);
    }

    @Override
    public void onConfigReady() {
        // A repeated config callback would otherwise initialise CreditLoader again and click the
        // first tab a second time.
        if (configReady) {
            return;
        }
        configReady = true;
        CreditLoader.getInstance().init();
        // Until this point onTabSelected drops every selection, so this click is the first one
        // that can take effect.
        bottomTab.onClick(findViewById(R.id.fl_tab_1));
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onTabSelected(int i) {
        // Reselecting the shown tab does nothing; taps made before the config is ready are
        // dropped, not queued.
        if (!configReady || i == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding rather than removing keeps the old tab alive for the next time it is shown.
        if (currentTab >= 0 && tabs[currentTab] != null) {
            transaction.hide(tabs[currentTab]);
        }
        if (tabs[i] == null) {
            tabs[i] = createTab(i);
            // createTab returns null for an index outside 0–4; then nothing is added, but
            // currentTab still moves to i.
            if (tabs[i] != null) {
                transaction.add(R.id.main_container, tabs[i]);
            }
        } else {
            transaction.show(tabs[i]);
        }
        // Allowing state loss keeps a tab switch made after onSaveInstanceState from throwing.
        transaction.commitAllowingStateLoss();
        currentTab = i;
    }

    /** The fragment of each tab; a tab whose screen is not in the build yet stays empty. */
    private Fragment createTab(int i) {
        switch (i) {
            case 0:
                return new MainIndexFragment();
            case 1:
                return new MainLiveFragment();
            case 2:
                return new MainNewsFragment();
            case 3:
                return new MainFindFragment();
            case 4:
                return new MainPersonalFragment();
            default:
                return null;
        }
    }

    /** Menu items "live", "expose" and "find" open their tab instead of a new screen. */
    public void switchTabByMenu(MenuTargetView view) {
        // Any other id leaves the current tab unchanged.
        String id = view.getParams().getId();
        if ("live".equals(id)) {
            bottomTab.selectTab2();
        } else if ("expose".equals(id)) {
            bottomTab.selectTab3();
        } else if ("find".equals(id)) {
            bottomTab.selectTab4();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press inside the window gets the normal back handling.
            if (exitPending) {
                return super.onKeyDown(keyCode, event);
            }
            exitPending = true;
            ToastUtils.showToast(this, R.string.click_to_exit, R.drawable.ic_toast_happy);
            // After 2000 ms the flag clears, so the next back press shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
            // Consumes the first back press so the screen stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Fragment base that creates a FeedService in onCreate and keeps the Activity given to onAttach.
 * It reports page start and end to StatsAgent in onResume and onPause under the class's simple
 * name. A viewDestroyed flag is cleared in onActivityCreated and set again in onDestroyView, so
 * isViewDestroyed tells subclasses whether the view hierarchy currently exists.
 */
package com.welravio.app.digitalcity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.analytics.agent.StatsAgent;
import com.welravio.app.digitalcity.callback.FeedService;

public class BaseFragment extends Fragment {
    protected FeedService presenter;
    protected Activity attachedActivity;
    /**
     * Starts true, so the view counts as destroyed before onActivityCreated.
     */
    private boolean viewDestroyed = true;

    public BaseFragment() {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new FeedService();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attachedActivity = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The support Fragment's default returns null, so subclasses that show content must
        // override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewDestroyed = false;
    }

    public void onResume() {
        super.onResume();
        StatsAgent.onPageStart(this.getClass().getSimpleName());
    }

    public void onPause() {
        super.onPause();
        StatsAgent.onPageEnd(this.getClass().getSimpleName());
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.viewDestroyed = true;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isViewDestroyed() {
        return this.viewDestroyed;
    }
}

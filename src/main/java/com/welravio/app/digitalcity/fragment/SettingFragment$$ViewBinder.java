/*
 * Binds SettingFragment's views and clicks. Each required view is looked up by id, cast into the
 * matching field where one exists, and given a debouncing listener that forwards to
 * target.onClick, so one handler switching on view id serves every clickable view. unbind clears
 * the fields that bind assigned.
 */
package com.welravio.app.digitalcity.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravio.app.digitalcity.R;

public class SettingFragment$$ViewBinder<T extends com.welravio.app.digitalcity.fragment.SettingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string names the field and method involved and appears in the error raised
   * when a required view is absent from the layout.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_wifi_bt, "field 'mBtWifi' and method 'onClick'");
    target.mBtWifi = finder.castView(view, R.id.setting_wifi_bt, "field 'mBtWifi'");
    // The debouncing listener ignores a second click arriving before the first has been
    // dispatched, so rapid taps don't run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_push_message_bt, "field 'mBtPush' and method 'onClick'");
    target.mBtPush = finder.castView(view, R.id.setting_push_message_bt, "field 'mBtPush'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The cache size text gets a field but no listener. Clicks on the cache area are handled by
    // the enclosing row bound next.
    view = finder.findRequiredView(source, R.id.setting_clean_cache_bt, "field 'mTvCache'");
    target.mTvCache = finder.castView(view, R.id.setting_clean_cache_bt, "field 'mTvCache'");
    view = finder.findRequiredView(source, R.id.setting_clean_cache_ll, "field 'mLlCleanCache' and method 'onClick'");
    target.mLlCleanCache = finder.castView(view, R.id.setting_clean_cache_ll, "field 'mLlCleanCache'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_feedback_ll, "field 'mLlFeedback' and method 'onClick'");
    target.mLlFeedback = finder.castView(view, R.id.setting_feedback_ll, "field 'mLlFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_about_ll, "field 'mLlAbout' and method 'onClick'");
    target.mLlAbout = finder.castView(view, R.id.setting_about_ll, "field 'mLlAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login_out, "field 'tvLoginOut' and method 'onClick'");
    target.tvLoginOut = finder.castView(view, R.id.tv_login_out, "field 'tvLoginOut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The two text links are bound for clicks only. No field holds them, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.tv_fuwu, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_celue, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Nulls every field set in bind so the fragment holds no view references after its view is
   * destroyed.
   */
  @Override public void unbind(T target) {
    target.mBtWifi = null;
    target.mBtPush = null;
    target.mTvCache = null;
    target.mLlCleanCache = null;
    target.mLlFeedback = null;
    target.mLlAbout = null;
    target.tvLoginOut = null;
  }
}

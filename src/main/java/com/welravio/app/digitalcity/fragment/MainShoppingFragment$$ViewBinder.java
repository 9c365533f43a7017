/*
 * Copies the web view and progress bar out of a MainShoppingFragment's inflated layout into its
 * fields, and nulls both on unbind. Each lookup is required, so a layout that lacks either id
 * fails at bind.
 */
package com.welravio.app.digitalcity.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.welravio.app.digitalcity.R;

public class MainShoppingFragment$$ViewBinder<T extends MainShoppingFragment> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.webview = null;
    target.mProgressBar = null;
  }
}

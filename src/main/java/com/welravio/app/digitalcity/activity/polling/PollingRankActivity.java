/*
 * Lists a poll's options in rank order and lets the user vote on any row. The poll id comes from
 * the extra set by start, and loadSummary fetches the poll through the presenter's type-based
 * lookup. bindSummary appends the returned items to the list that the PollAdapter was built around
 * in initViews. The adapter reports vote taps through onPollAction, which saves the row position
 * in pendingIndex before it submits. On success voteCallback uses that index to update the row's
 * count.
 */
package com.welravio.app.digitalcity.activity.polling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.adapter.PollAdapter;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.listener.PollActionListener;
import com.welravio.app.digitalcity.ui.ContentItemPollOptionRank;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

public class PollingRankActivity extends BaseActivity implements PollActionListener {
    private String pollId;
    private String userId;
    private Dialog progressDialog;
    private LoadingView loadingView;
    private PullToRefreshListView listView;
    /**
     * The same list object the adapter holds; it is changed in place and then notifyDataSetChanged
     * is called.
     */
    private ArrayList<ContentItem> items;
    private PollAdapter adapter;

    private Summary.ContentData contentData;
    /**
     * Position of the last tapped row; one field serves every vote and is read when a response
     * arrives.
     */
    private int pendingIndex = 0;
    private ApiCallback<ResultBean> voteCallback = new ApiCallback<ResultBean>() {

        @Override
        public void onStart() {
            progressDialog.show();
        }

        @Override
        public void onSuccess(ResultBean response) {
            if (isDestroyed()) {
            } else {
                if (response.getStatus().equals("success")) {
                    // Updates the row at pendingIndex with the returned count.
                    updateVoteNumber(pendingIndex, response.getContent());
                    ToastUtils.showToast(PollingRankActivity.this, R.string.polling_success, R.drawable.ic_toast_happy);
                } else {
                    ToastUtils.showToast(PollingRankActivity.this, response.getMessage(), R.drawable.ic_toast_sad);
                    if ("Token已过期，请重新登录！".equals(response.getMessage())) {
                        // An exact match of this message text opens LoginActivity over this
                        // screen.
                        startActivity(new Intent(PollingRankActivity.this, LoginActivity.class));
                    }
                }
                progressDialog.dismiss();
            }
        }

        @Override
        public void onFailure(ProviderResult e) {
            ToastUtils.showToast(PollingRankActivity.this, R.string.net_error, R.drawable.ic_toast_sad);
            if (!isDestroyed()) {
                progressDialog.dismiss();
            }
        }
    };


    public static void start(Context context, String id) {
        Intent intent = new Intent(context, PollingRankActivity.class);
        intent.putExtra("intent_key_param_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polling_rank);
        pollId = getIntent().getStringExtra("intent_key_param_id");
        items = new ArrayList<>();
        userId = ScreenUtils.getDeviceId((Context) this);
        initViews();
        loadSummary();
    }


    private void initViews() {
        progressDialog = DialogUtils.createCompactProgressDialog(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        listView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
        // Built around the empty items list, so rows appear only after bindSummary fills it and
        // notifies.
        adapter = new PollAdapter(this, ContentItemPollOptionRank.class, items, this);
        listView.setAdapter(adapter);
    }

    private void loadSummary() {
        presenter.loadSummaryByType(pollId, new ApiCallback<Summary>() {

            @Override
            public void onStart() {
                loadingView.setStatus(1);
            }

            @Override
            public void onSuccess(Summary response) {
                // Content present: bind, then status 0. Null content: status 2 and the server's
                // message.
                if (response.getContent() != null) {
                    bindSummary(response);
                    loadingView.setStatus(0);
                } else {
                    loadingView.setStatus(2);
                    ToastUtils.showToast(PollingRankActivity.this, response.getMessage(), R.drawable.ic_toast_sad);

                }
            }

            @Override
            public void onFailure(ProviderResult e) {
                // "no_data" maps to status 2 and "net_error" to status 3; other statuses leave the
                // indicator as it is.
                if (e.getStatus().equals("no_data")) {
                    loadingView.setStatus(2);
                } else if ("net_error".equals(e.getStatus())) {
                    loadingView.setStatus(3);
                }

            }
        });
    }

    private void bindSummary(Summary response) {
        contentData = response.getContent();

        ContentItem[] itemArray = response.getContent().getPollingItems();
        if (itemArray != null) {
            // Appends without clearing, so binding twice would list every item twice.
            items.addAll(Arrays.asList(itemArray));
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onPollAction(String itemId, int position) {
        // The list is empty until bindSummary has run, so a tap, and with it this method, only
        // comes once contentData is set.
        pendingIndex = position;
        if ("Y".equals(contentData.getAuthority())) {
            if (DialogUtils.checkLogin(this)) {
                String name = PreferenceUtils.getInstance(PollingRankActivity.this).getString("preference_user_id");
                presenter.submitResult(contentData.getId(), itemId, name, userId, voteCallback);
            }
        } else {
            // The public request sends "0" where the user name would go and needs no login.
            presenter.submitResultPublic(contentData.getId(), itemId, "0", userId, voteCallback);
        }

    }

    private void updateVoteNumber(int position, ResultBean.ContentData content) {
        // Negative positions are ignored; the position must also be within items, or get throws.
        if (position < 0 || items.get(position) == null) {
            return;
        }
        if (content != null) {
            // Only the count changes; rows are not re-sorted, so the list order stays as loaded.
            items.get(position).setCurVoteNumber(content.getCurVoteNumber());
            adapter.notifyDataSetChanged();
        }
    }
}

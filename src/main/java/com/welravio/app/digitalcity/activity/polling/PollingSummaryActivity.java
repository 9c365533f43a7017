/*
 * Shows a poll's header (image, vote period, title, search box, rank link) above its list of
 * options, searches options by keyword, and lets the user vote or open an option's detail screen.
 * onCreate reads the poll and menu ids from the extras, and loadSummary fetches the poll.
 * bindSummary fills items, creates the PollAdapter, adds the header through initHeader and only
 * then sets the adapter. A search refills the same items list in place, so the adapter shows the
 * new rows. Votes go through onPollAction and voteCallback, which use pendingIndex to update the
 * tapped row's count.
 */
package com.welravio.app.digitalcity.activity.polling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.adapter.PollAdapter;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.listener.PollActionListener;
import com.welravio.app.digitalcity.ui.ContentItemPollOption;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

public class PollingSummaryActivity extends BaseActivity implements PollActionListener{
    private String pollId;
    private String menuId;
    private String userId;
    private Dialog progressDialog;
    private LoadingView loadingView;
    private ListView listView;
    private ArrayList<ContentItem> items;
    /**
     * Null until bindSummary assigns a PollAdapter, so search checks for null before notifying.
     */
    private GroupListAdapter adapter;

    private Summary.ContentData contentData;
    /**
     * Exists only after initHeader has inflated the header.
     */
    private EditText searchView;
    /**
     * Adapter position of the last tapped vote, read by voteCallback when the response arrives.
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

          }else {
            if (response.getStatus().equals("success")) {

                updateVoteNumber(pendingIndex, response.getContent());
                ToastUtils.showToast(PollingSummaryActivity.this, R.string.polling_success, R.drawable.ic_toast_happy);
            } else {
                ToastUtils.showToast(PollingSummaryActivity.this, response.getMessage(), R.drawable.ic_toast_sad);
                // An exact match of this message text opens LoginActivity over this screen.
                if ("Token已过期，请重新登录！".equals(response.getMessage())) {
                    startActivity(new Intent(PollingSummaryActivity.this, LoginActivity.class));
                }
            }
            progressDialog.dismiss();
          }

        }

        @Override
        public void onFailure(ProviderResult e) {
            ToastUtils.showToast(PollingSummaryActivity.this, R.string.net_error, R.drawable.ic_toast_sad);
            if (!isDestroyed()) {
                progressDialog.dismiss();
            }
        }
    };


    /**
     * targetType is stored under the key onCreate reads into pollId, and id under the menu-id key.
     */
    public static void start(Context context,String targetType, String id) {
        Intent intent = new Intent(context, PollingSummaryActivity.class);
        intent.putExtra("INTENT_KEY_PARAM", targetType);
        intent.putExtra("INTENT_KEY_MENU_ID", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polling_summary);
        pollId = getIntent().getStringExtra("INTENT_KEY_PARAM");
        menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
        items = new ArrayList<>();
        userId = ScreenUtils.getDeviceId((Context) this);
        initViews();
        loadSummary();
    }

    /**
     * Only delegates to BaseActivity.
     */
    @Override
    public void initActionBar() {
        super.initActionBar();
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        listView = (ListView) findViewById(R.id.lv_content);
        progressDialog = DialogUtils.createCompactProgressDialog(this);

    }

    private void loadSummary() {
        // Looks up the poll by both menu id and poll id.
        presenter.loadSummaryById(menuId, pollId, new ApiCallback<Summary>() {

            @Override
            public void onStart() {
                loadingView.setStatus(1);
            }

            @Override
            public void onSuccess(Summary response) {
              if (isDestroyed()) {
              }else{

                if (response.getContent() != null) {
                    bindSummary(response);
                }
                // Status 0 is set even when the content is null, so an empty response shows an
                // empty list.
                loadingView.setStatus(0);
              }
            }

            @Override
            public void onFailure(ProviderResult e) {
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


        ContentItem[] itemArray = contentData.getPollingItems();
        if (itemArray != null) {
            items.addAll(Arrays.asList(itemArray));
        }
        // The adapter gets this activity as its PollActionListener, so vote taps reach
        // onPollAction.
        adapter = new PollAdapter(this, ContentItemPollOption.class, items, this);
        initHeader();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes the first list positions: with one header, a tap at position 3
                // gives index 2, and a tap on the header gives -1, which returns.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                // Opens the tapped option's detail screen using its target view.
                PollingItemSummaryActivity.start(PollingSummaryActivity.this, items.get(index).getTargetView());
            }
        });

    }

    private void initHeader() {
        // Inflated with no parent because addHeaderView attaches it later.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_polling_summary_head, null);
        searchView = (EditText) view.findViewById(R.id.et_search);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action starts a search, and returning true consumes the event.
                search(searchView.getText().toString().trim());
                return true;
            }
        });
        view.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchView.getText().toString().trim());
            }
        });

        NetworkImageView imageView = (NetworkImageView)view.findViewById(R.id.iv_pic);
        // The drawable is used while the thumbnail loads or when there is none.
        ImageUtils.loadImage(imageView,contentData.getThumbUrl(), R.drawable.content_image_test);
        TextView dateView = (TextView)view.findViewById(R.id.tv_date);
        // The vote period is shown only when both start and end times are present.
        if(contentData.getVoteBeginTime()!= null && contentData.getVoteEndTime()!= null){
            dateView.setText("投票时间:"+contentData.getVoteBeginTime()+"——"+contentData.getVoteEndTime());
        }
        TextView titleView = (TextView)view.findViewById(R.id.tv_title);
        if(contentData.getTitle()!=null){
            titleView.setText(contentData.getTitle());
        }
        ((ImageView) view.findViewById(R.id.iv_rank)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the rank screen for the same poll id.
                PollingRankActivity.start(PollingSummaryActivity.this, pollId);

            }
        });
        // Added before setAdapter in bindSummary; older ListView versions refuse a header added
        // after the adapter.
        listView.addHeaderView(view);
    }

    private void search(String keyword) {
        DialogUtils.hideKeyboard(this);
        // The trimmed keyword is sent even when it is empty.
        presenter.loadSummaryByKey(pollId, keyword, new ApiCallback<Summary>() {

            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Summary response) {
              if (isDestroyed()) {

              } else{
                if (response.getContent() != null) {
                    ContentItem[] itemArray = response.getContent().getPollingItems();
                    // Only a non-null item array replaces the list; null content or a null array
                    // keeps the rows already shown.
                    if (itemArray != null) {
                        PollingSummaryActivity.this.items.clear();
                        items.addAll(Arrays.asList(itemArray));
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
                progressDialog.dismiss();

              }
            }

            @Override
            public void onFailure(ProviderResult e) {
                // A failed search sets the same loading statuses as the first load, then the
                // dialog is dismissed.
                if (e.getStatus().equals("no_data")) {
                    loadingView.setStatus(2);
                } else if ("net_error".equals(e.getStatus())) {
                    loadingView.setStatus(3);
                }
                progressDialog.dismiss();
            }
        });

    }

    @Override
    public void onPollAction(String pollItemId, int position) {
        // Saved before the request so voteCallback knows which row to update.
        pendingIndex = position;
        if ("Y".equals(contentData.getAuthority())) {
            if (DialogUtils.checkLogin(this)) {
                String name = PreferenceUtils.getInstance(PollingSummaryActivity.this).getString("preference_user_id");

                presenter.submitResult(contentData.getId(), pollItemId, name, userId, voteCallback);
            }

        } else {
            // The public request sends "0" where the user name would go and needs no login.
            presenter.submitResultPublic(contentData.getId(), pollItemId, "0", userId, voteCallback);
        }

    }


    private void updateVoteNumber(int position, ResultBean.ContentData content) {
        // Negative positions are ignored; the position must also be within items, or get throws.
        if (position < 0 || items.get(position) == null) {
            return;
        }
        if (content != null) {
            items.get(position).setCurVoteNumber(content.getCurVoteNumber());
            adapter.notifyDataSetChanged();
        }

    }
}

/*
 * Runs a keyword search over content, with a type filter and a date filter, and shows the hits in
 * a pull-to-refresh list that loads further pages as the last row scrolls into view. Each new
 * search, from the keyboard action, the search icon or any radio change, resets the page to "0",
 * and searchCallback replaces the whole result list. Paging goes through loadMoreCallback, which
 * appends to the same searchResults list the adapter renders. Both callbacks store the next page
 * number and the hasNextPage flag, and those decide whether loadMore runs and whether the loading
 * footer stays attached. Tapping a row opens a detail screen chosen by the item's target type.
 */
package com.welravio.app.digitalcity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.activity.polling.PollingSummaryActivity;
import com.welravio.app.digitalcity.activity.special.SpecialSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodMultiSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodSingleSummaryActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.ui.ContentItemSearch;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Both radio groups share this activity as their single change listener, so onCheckedChanged must
 * tell type buttons and date buttons apart by id.
 */
public class SearchAllActivity extends BaseConfigActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView filterText;
    private EditText searchInput;
    private LoadingView loadingView;
    private PullToRefreshListView pullToRefreshList;
    private RadioGroup dateGroup;

    /**
     * The adapter holds searchResults itself, so the list is cleared or appended in place and
     * never replaced.
     */
    private GroupListAdapter resultAdapter;
    private ArrayList<ContentItem> searchResults;

    /**
     * The filters and keyword are the request parameters; loadMore reuses the values captured by
     * the last search, so editing the input alone does not change later pages.
     */
    private String typeFilter = "all";
    private String dateFilter = "all";
    private String keyword = "";

    private ListView listView;
    private View footerView;
    /**
     * Tracks whether footerView is attached to the list, so updateFooter never adds it twice or
     * removes it when it is absent.
     */
    private boolean footerAdded = false;
    /**
     * Kept as a string because it is passed straight to the presenter; it holds the page the next
     * loadMore will ask for.
     */
    private String page = "0";
    /**
     * Gates onLastItemVisible: when false, scrolling to the end requests nothing more.
     */
    private boolean hasNextPage = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchAllActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewQuiet(R.layout.activity_search_all, true);
        // Must exist before initViews, because the adapter is built around this list.
        searchResults = new ArrayList<>();
        initViews();
        // Runs an unfiltered search at once; the radio buttons are checked in initViews before
        // their listeners are set, so that step starts no search.
        search();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.et_search);
        // Any editor action starts a search, whatever its actionId.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        filterText = (TextView) findViewById(R.id.tv_filter);
        filterText.setOnClickListener(this);
        // Checking the default buttons here, before setOnCheckedChangeListener, keeps
        // onCheckedChanged from running during setup.
        RadioButton radioButton = (RadioButton) findViewById(R.id.rb_type_all);
        radioButton.setChecked(true);
        radioButton = (RadioButton) findViewById(R.id.rb_date_all);
        radioButton.setChecked(true);

        RadioGroup typeGroup = (RadioGroup) findViewById(R.id.rg_search_type);
        typeGroup.setOnCheckedChangeListener(this);
        dateGroup = (RadioGroup) findViewById(R.id.rg_search_date);
        dateGroup.setOnCheckedChangeListener(this);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lv_ptr);
        // The footer is attached before the adapter is set, which older ListView versions require
        // for addFooterView.
        initFooter();
        resultAdapter = new GroupListAdapter<>(this, ContentItemSearch.class, searchResults);
        pullToRefreshList.setAdapter(resultAdapter);
        pullToRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the loading footer are ignored; other positions are shifted by the
                // header count to index searchResults, so a tap at position 1 with one header
                // opens item 0.
                if (view != footerView) {
                    openItem(searchResults.get(position - listView.getHeaderViewsCount()));
                }
            }
        });
        pullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // No request is made when the last response said there was no further page.
                if (hasNextPage) {
                    loadMore();
                }
            }
        });
    }

    private void initFooter() {
        // Footers go on the inner ListView that the pull-to-refresh wrapper holds, not on the
        // wrapper itself.
        listView = pullToRefreshList.getRefreshableView();
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_loading, null);
        listView.addFooterView(footerView);
        footerAdded = true;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then handles only the back, search
        // and filter ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                search();
                break;
            case R.id.tv_filter:
                // The filter label's selected state mirrors whether the date group is shown, so
                // each tap shows or hides the group and then flips the state.
                if (filterText.isSelected()) {
                    dateGroup.setVisibility(View.GONE);
                } else {
                    dateGroup.setVisibility(View.VISIBLE);
                }
                filterText.setSelected(!filterText.isSelected());
                break;
        }
    }

    /**
     * Each branch sets only one of the two filters, then a fresh search runs with both current
     * values; an unknown id changes no filter but still searches.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_type_all:
                typeFilter = "all";
                break;
            case R.id.rb_type_news:
                typeFilter = "article";
                break;
            case R.id.rb_type_diagram:
                typeFilter = "diagram";
                break;
            case R.id.rb_type_video:
                typeFilter = "video";
                break;
            case R.id.rb_date_all:
                dateFilter = "all";
                break;
            case R.id.rb_date_today:
                // Each date button maps to a fixed signed string that is sent unchanged as
                // dateFilter.
                dateFilter = "0";
                break;
            case R.id.rb_date_yesterday:
                dateFilter = "-1";
                break;
            case R.id.rb_date_three:
                dateFilter = "-3";
                break;
            case R.id.rb_date_seven:
                dateFilter = "-7";
                break;
            case R.id.rb_date_thirty:
                dateFilter = "-30";
                break;
        }
        search();
    }

    private void search() {
        // The keyboard is closed first, so the results are not hidden behind it.
        DialogUtils.hideKeyboard(this);
        // A new search always starts at page "0"; searchCallback then sets page to the following
        // one.
        page = "0";
        // The keyword is trimmed and stored, so later loadMore calls ask for the same query.
        keyword = searchInput.getText().toString().trim();
        presenter.loadContentDetail(keyword, typeFilter, dateFilter, page, searchCallback);
    }

    private void loadMore() {
        presenter.loadContentDetail(keyword, typeFilter, dateFilter, page, loadMoreCallback);
    }

    /**
     * Clears and refills the shared list so the adapter shows only the newest search.
     */
    private void replaceResults(ContentItem[] items) {
        searchResults.clear();
        searchResults.addAll(Arrays.asList(items));
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches the footer while more pages exist and detaches it once the last page is reached, so
     * the loading row shows only when scrolling can still fetch data.
     */
    public void updateFooter() {
        if (hasNextPage) {
            if (!footerAdded && footerView != null) {
                listView.addFooterView(footerView);
                footerAdded = true;
            }
        } else {
            if (footerAdded) {
                listView.removeFooterView(footerView);
                footerAdded = false;
            }
        }
    }

    ApiCallback searchCallback = new ApiCallback<Content>() {
        @Override
        public void onStart() {
            // Shows the in-progress status while a fresh search runs.
            loadingView.setStatus(1);
        }

        @Override
        public void onSuccess(Content content) {
            if (content != null) {
                // Paging state is updated even when the page has no items; for example currentPage
                // 0 sets page to "1" for the next loadMore.
                hasNextPage = content.isNextPage();
                page = (content.getCurrentPage() + 1) + "";
                updateFooter();
                // Only a non-empty item array replaces the list; a null content, null items or
                // zero items fall through to the same status used for "no_data".
                if (content.getContent() != null
                        && content.getContent().getItems() != null
                        && content.getContent().getItems().length > 0) {
                    replaceResults(content.getContent().getItems());
                    loadingView.setStatus(0);
                    return;
                }
            }
            loadingView.setStatus(2);
        }

        @Override
        public void onFailure(ProviderResult result) {
            // Only the "no_data" and "net_error" statuses change the view; any other failure
            // leaves the current status as it is.
            if (result.getStatus().equals("no_data")) {
                loadingView.setStatus(2);
            } else if ("net_error".equals(result.getStatus())) {
                loadingView.setStatus(3);
            }
        }
    };

    /**
     * Appends the next page to the list without touching the loading view, and a failed page load
     * changes nothing.
     */
    ApiCallback loadMoreCallback = new ApiCallback<Content>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Content content) {
            if (content != null) {
                hasNextPage = content.isNextPage();
                page = (content.getCurrentPage() + 1) + "";
                updateFooter();
                if (content.getContent() != null
                        && content.getContent().getItems() != null
                        && content.getContent().getItems().length > 0) {
                    // New items go after the existing ones, and the adapter is told to redraw.
                    searchResults.addAll(Arrays.asList(content.getContent().getItems()));
                    resultAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(ProviderResult result) {
        }
    };

    /**
     * Chooses the detail screen from the target type; a null or unlisted type opens nothing.
     */
    protected void openItem(ContentItem content) {
        ContentTargetView target = content.getTargetView();
        final String id = target.getId();
        String type = target.getType();
        String menuId = target.getMenuId();
        if (type != null) {
            // Most type checks ignore case, but "web" must match exactly.
            if (type.equalsIgnoreCase("news")) {
                SummaryNewsActivity1.start(this, id, menuId);
                return;
            }
            if (type.equalsIgnoreCase("photo")) {
                SummaryImageActivity.start(this, id, menuId);
                return;
            }
            if (type.equalsIgnoreCase("player")) {
                // A "player" target with a show type other than "video" or "multiVideo" opens
                // nothing, yet still returns. These two starters take menuId before id, the
                // reverse of the other screens.
                if ("video".equals(content.getShowType())) {
                    VodSingleSummaryActivity.start(this, menuId, id);
                } else if ("multiVideo".equals(content.getShowType())) {
                    VodMultiSummaryActivity.start(this, menuId, id);
                }
                return;
            }
            if (type.equals("web")) {
                // This branch uses the first thumbnail URL, if any, as the share image.
                WebViewActivity.startWithShare(this,
                        content.getThumbUrls() != null && content.getThumbUrls().length > 0 ? content.getThumbUrls()[0] : null,
                        content.getTitle(), target.getLinkUrl(), target.getId(), true);
                return;
            }
            if (type.equalsIgnoreCase("spotlight")) {
                SpecialSummaryActivity.start(this, id);
                return;
            }
            if (type.equalsIgnoreCase("polling")) {
                PollingSummaryActivity.start(this, id, menuId);
                return;
            }
        }
    }
}

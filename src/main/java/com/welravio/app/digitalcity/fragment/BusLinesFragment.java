/*
 * Searches bus lines by name in the current city and lists them. A tap on the search button runs
 * search(), which checks the text, shows the progress dialog and starts an asynchronous
 * BusLineSearch with this fragment as its listener. onBusLineSearched then hides the dialog and
 * either shows a toast or replaces the contents of busLines. The adapter is built over that same
 * list, so notifying it is enough to show the update. A row tap sends the chosen BusLineItem to
 * BusLineListActivity.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.AMapException;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.api.LocationProvider;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.route.BusLineListActivity;
import com.welravio.app.digitalcity.ui.ContentItemBusLines;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交 "路线" 页: 按线路名在当前城市查找公交线路, 点击一条线路打开它的站点列表
 */
public class BusLinesFragment extends BaseFragment implements BusLineSearch.OnBusLineSearchListener {
    private EditText edLine;
    private ListView listView;
    private ProgressDialog progressDialog;
    /**
     * Backing list of the adapter; it is only changed in place and never reassigned, so the
     * adapter keeps seeing the current lines.
     */
    private List<BusLineItem> busLines = new ArrayList<>();
    private GroupListAdapter<BusLineItem> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bus_lines, container, false);
        edLine = (EditText) v.findViewById(R.id.ed_bus_lines);
        listView = (ListView) v.findViewById(R.id.list_view_bus_lines);
        progressDialog = DialogUtils.createSearchProgressDialog(getActivity());
        adapter = new GroupListAdapter<>(getActivity(), ContentItemBusLines.class, busLines);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BusLineListActivity.class);
                // The click position indexes busLines directly, which matches the rows because the
                // shown code adds no header to the list and busLines is the adapter's own data.
                intent.putExtra("INTENT_KEY_PARAM", busLines.get(position));
                startActivity(intent);
            }
        });
        v.findViewById(R.id.bt_bus_lines_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        return v;
    }

    private void search() {
        // The keyboard is closed first, even when the input then turns out to be empty.
        DialogUtils.hideKeyboard(getActivity());
        String name = edLine.getText().toString().trim();
        // Blank or whitespace-only input, already trimmed above, stops here with a hint toast and
        // sends no request.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(attachedActivity, R.string.line_input, R.drawable.ic_toast_happy);
            return;
        }
        // The dialog stays up until onBusLineSearched hides it, whatever the outcome.
        progressDialog.show();
        // The city is read from LocationProvider when the search starts, and the name search is
        // limited to that city.
        BusLineQuery query = new BusLineQuery(name, BusLineQuery.SearchType.BY_LINE_NAME,
                LocationProvider.getInstance(getActivity()).getCity());
        BusLineSearch search = new BusLineSearch(getActivity(), query);
        search.setOnBusLineSearchListener(this);
        search.searchBusLineAsyn();
    }

    @Override
    public void onBusLineSearched(BusLineResult result, int rCode) {
        progressDialog.hide();
        // A failed request and an empty result both leave the previous list on screen; only a
        // non-empty result replaces it.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastUtils.showToast(attachedActivity, R.string.bus_search_failure, R.drawable.ic_toast_sad);
        } else if (result == null || result.getBusLines() == null || result.getBusLines().isEmpty()) {
            ToastUtils.showToast(attachedActivity, R.string.no_this_line, R.drawable.ic_toast_sad);
        } else {
            // Clearing and then adding keeps the same list object the adapter holds, so
            // notifyDataSetChanged redraws it without a new adapter.
            busLines.clear();
            busLines.addAll(result.getBusLines());
            adapter.notifyDataSetChanged();
        }
    }
}

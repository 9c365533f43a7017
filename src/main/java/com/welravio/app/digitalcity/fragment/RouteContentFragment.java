/*
 * Lets the user enter a start and an end point, search for a route between them, and keep a
 * history of past searches. View references are captured in onCreateView. Listeners, the history
 * list and its adapter are set up in onActivityCreated. History is read from preferences in
 * onStart and written back in onStop. Each entry is the start and end text joined by an arrow, so
 * clicking one splits it back into the two inputs, a long click removes it, and the clean button
 * clears all entries after confirmation.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.route.RouteActivity;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteContentFragment extends BaseFragment {
    private EditText startInput;
    private EditText stopInput;
    
    private ListView historyList;
    private View searchButton;
    private View cleanButton;
    private View changeButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null root, so the layout's root gets no layout params from a parent.
		View view = inflater.inflate(R.layout.content_fragment_route, null);
		
		this.startInput = (EditText) view.findViewById(R.id.content_route_et_start);
		this.stopInput = (EditText) view.findViewById(R.id.content_route_et_stop);
		this.historyList = (ListView) view.findViewById(R.id.content_route_listview);
		
		this.changeButton = view.findViewById(R.id.content_route_bt_change);
		this.cleanButton = view.findViewById(R.id.content_route_bt_clean);
		this.searchButton = view.findViewById(R.id.content_route_bt_find);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The keyboard is hidden first. The pair is recorded and the route screen opened only when
		// both fields are non-empty. History is added before leaving so that onStop saves it.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.hideKeyboard(getActivity());
				if(validateInputs()){
					addToHistory();
					startRouteActivity();
				}
			}
		});
		
		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCleanHistoryDialog();
			}
		});
		
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swapInputs();				
			}
		});
		
		// The list and adapter are created here, not in onCreateView, and onActivityCreated runs
		// before onStart, so loadHistory always finds them set.
		historyItems = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.content_item_route_history,
				historyItems);
		historyList.setAdapter(adapter);
		
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				fillFromHistory(position);
			}
		});
		
		// Returning true consumes the long press, so the item click handler does not also fill the
		// inputs from the removed entry.
		historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				removeHistoryItem(position);
				return true;				
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every start replaces the in-memory list with the stored one, which onStop
		// keeps up to date.
		loadHistory();        
	}

	@Override
	public void onStop() {
		super.onStop(); 
		// Every stop persists the current list, so it survives the fragment being rebuilt or the
		// app being closed.
		saveHistory();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only view references are dropped here. The adapter and list live until onDetach, so
		// history outlives a view rebuild.
		startInput = null;
		stopInput = null;
		searchButton = null;
		cleanButton = null;
		changeButton = null;
		historyList = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		adapter = null;
		historyItems = null;
	}

    /**
     * Entries have the form "A → B". Splitting on the arrow and trimming turns "Park → Station"
     * into "Park" and "Station". An entry without an arrow leaves both inputs untouched, and extra
     * arrows yield more parts, of which only the first two are used.
     */
    private void fillFromHistory(int position) {
        String item = historyItems.get(position);
        String[] pair = item.split("→");
        if (pair.length >= 2){
            startInput.setText(pair[0].trim());
            stopInput.setText(pair[1].trim());
        }
    }
	
	/**
	 * The position indexes historyItems directly because the adapter is backed by that same list.
	 */
	private void removeHistoryItem(int position) {
        historyItems.remove(position);
        adapter.notifyDataSetChanged();
    }

    private void showCleanHistoryDialog() {
        DialogUtils.createConfirmDialog(getActivity(), R.string.notice,
                R.string.route_clean_history_config, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearHistory();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * The start text is copied into a temporary string before being overwritten, so the two fields
     * trade values.
     */
    private void swapInputs() {
        String temp = startInput.getEditableText().toString();
        startInput.setText(stopInput.getEditableText().toString());
        stopInput.setText(temp);
    }

    /**
     * The pair is added only if an identical string is not already present, so repeated searches
     * keep one entry. New entries go to the end.
     */
    private void addToHistory() {
        String item = startInput.getEditableText().toString()
                + " → " + stopInput.getEditableText().toString();
        if (!isInHistory(item)) {
            historyItems.add(item);
            adapter.notifyDataSetChanged();
        }
    }

    private void clearHistory() {
        historyItems.clear();
        adapter.notifyDataSetChanged();
    }

	/**
	 * The list is cleared first so repeated starts don't append the stored entries twice. Values
	 * are read from the indexed keys 0 to count−1.
	 */
	private void loadHistory() {
		historyItems.clear();
		PreferenceUtils pu = PreferenceUtils.getInstance(getActivity());
		int count = pu.getInt("preference_route_history_num");
		for (int i = 0; i < count; i++) {
			String pref = pu.getString("preference_route_history_" + i);
			historyItems.add(pref);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The count and one key per index are written. Keys beyond a smaller new count stay stored,
	 * but loadHistory never reads past the count.
	 */
	private void saveHistory() {
		PreferenceUtils pu = PreferenceUtils.getInstance(getActivity());
		pu.putInt("preference_route_history_num", historyItems.size());
		for (int i = 0; i < historyItems.size(); i++) {
			String item = historyItems.get(i);
		    pu.putString("preference_route_history_" + i, item);
		}
	}

    /**
     * A linear scan with exact string equality, so entries differing only in spacing count as
     * different.
     */
    private boolean isInHistory(String item) {
        boolean isExist = false;
        for (String i : historyItems) {
            if (i.equals(item)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * The end field is checked only when the start is non-empty, so at most one toast appears, for
     * the first empty field.
     */
    private boolean validateInputs() {
        boolean valid = true;
        String start = startInput.getEditableText().toString();
        if (start == null || start.equals("")) {
            valid = false;
            ToastUtils.showToast(attachedActivity, R.string.bus_input_start_point,
                    R.drawable.ic_toast_happy);
        } else {
            String stop = stopInput.getEditableText().toString();
            if (stop == null || stop.equals("")) {
                valid = false;
                ToastUtils.showToast(attachedActivity, R.string.bus_input_end_point,
                        R.drawable.ic_toast_happy);
            }
        }
        return valid;
    }

    /**
     * The raw input texts are passed untrimmed under the start and end keys.
     */
    private void startRouteActivity() {
        Intent i = new Intent(getActivity(), RouteActivity.class);
        i.putExtra("INTENT_KEY_MAP_START", startInput.getEditableText().toString());
        i.putExtra("INTENT_KEY_MAP_END", stopInput.getEditableText().toString());
        getActivity().startActivity(i);
    } 
	
	private List<String> historyItems;
	private ArrayAdapter<String> adapter;
}

/*
 * Shows the filters for one key with checkboxes and saves the chosen ones. onCreateView reads the
 * keys from the arguments, fills a FilterAdapter from FilterModel's stored list, pre-ticks the
 * rows already selected and starts a FilterTask, which may fetch a newer list from the server. The
 * static fields are how FilterTask reaches this screen: it updates the adapter, empty view,
 * spinner and date label only while key matches its own and isVisible is true. onResume sets
 * isVisible and onPause clears it. Saving joins the ticked ids, stores them under keyFilter,
 * persists the model and finishes the activity with result 200.
 */
package com.melralor.upn.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.event.model.EventModel;
import com.melralor.upn.filter.model.Filter;
import com.melralor.upn.filter.model.FilterModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "FILTER LIST";
    public static boolean isVisible = false;
    public static ActionBar mActionBar;
    public static FilterActivity activity;
    /**
     * Selects which stored list this screen shows; FilterTask compares it with its own key before
     * touching the UI.
     */
    public static String key;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static FilterAdapter mAdapter;
    private List<Filter> mItems;
    public static TextView mEmptyList;

    /**
     * The model key under which the saved selection string is stored; it can differ from key.
     */
    private String keyFilter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.filter_list, container, false);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        screenName = SCREEN_NAME;
        activity = (FilterActivity) getActivity();

        String titleFilterList = getString(R.string.filter_list_title);
        activity.setTitle(titleFilterList);

        Bundle content = getArguments();
        if (content != null) {

            // Expects a "com.melralor.content" map holding "com.melralor.key" and "KEY_FILTER".
            // toString throws if either is absent.
            HashMap<String, Object> contentOrigin = (HashMap<String, Object>) content.get("com.melralor.content");

            if (contentOrigin != null) {
                key = contentOrigin.get("com.melralor.key").toString();
                keyFilter = contentOrigin.get("KEY_FILTER").toString();
                if (contentOrigin.containsKey("KEY_SCREEN")) {
                    contentOrigin.get("KEY_SCREEN").toString();
                }
            }
        }

        mSwipeRefreshLayout = rootView.findViewById(R.id.filter_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Converts 24dp to pixels for the spinner's resting offset; on a screen of density 2.0
        // this gives 48.
        int result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, result);

        mEmptyList = rootView.findViewById(R.id.filter_list_empty_view);

        int[] colors = {Color.parseColor("#cccccc")};

        // Loads the cached list first, so the screen shows data before the task replies.
        mItems = FilterModel.getInstance().getFilterList(key, FilterConstants.AREA_LIST);
        // The adapter starts from a selection built from each Filter's saved flag.
        mAdapter = new FilterAdapter(getActivity(), mItems, colors, getItemSelected());

        setVisibilityEmptyList(mItems.size());

        ListView listView = rootView.findViewById(R.id.filter_list_view);

        listView.setAdapter(mAdapter);
        // A tap on the row ticks its box, as a tap on the box does.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CheckBox) view.findViewById(R.id.filter_check)).toggle();
            }
        });

        // Set before executeTask because the task's spinner update checks this flag and would
        // otherwise skip this screen.
        isVisible = true;

        // Not forced: the task calls the server only when the stored list is stale, and only shows
        // the spinner if a request for this key is already marked as running.
        executeTask(false);

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Maps each position whose Filter is selected to its id. For example, items with ids "3", "5"
     * and "7", where the first and last are selected, give {0="3", 2="7"}.
     */
    private HashMap<Integer, String> getItemSelected() {
        HashMap<Integer, String> itemSelected = new HashMap<>();

        for (int j = 0; j < mItems.size(); j++) {
            Filter item = mItems.get(j);
            if (item.isSelected()) {
                itemSelected.put(j, mItems.get(j).getId());
            }
        }

        return itemSelected;
    }

    /**
     * The request sends the role from the "profile" preference in the package-named preferences
     * file, or "public" if it is unset, with the language fixed to "es". The task gets its key
     * before executeTask runs, since the task reads it there.
     */
    private void executeTask(boolean forceRefresh) {
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        HashMap<String, Object> params = new HashMap<>();
        params.put("roleId", preferences.getString("profile", "public"));
        params.put("lang", "es");

        FilterTask task = new FilterTask(getActivity(), FilterConstants.AREA_LIST);
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(null, FilterConstants.FILTER_LIST, params);

    }

    @Override
    public void onRefresh() {
        // A swipe forces a request, even if the list is fresh or a request is already marked as
        // running.
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the empty view and the date label, which may be out of date if the task
        // finished while the screen was paused.
        setVisibilityEmptyList(mEmptyList, mItems.size());
        updateLastUpdate(FilterModel.getInstance().getLastUpdate(key, FilterConstants.AREA_LIST), activity);
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter_save:
                // Each filter is cleared and then set again only if some ticked id equals its id,
                // so ids come out in list order, not map order. With ticked ids "7" and "3" over
                // items 3, 5 and 7, the result is "3,7".
                String filters = "";

                HashMap<Integer, String> itemSelected = mAdapter.itemSelected;

                for (Filter filter : mItems) {
                    filter.setSelected(false);

                    Iterator it = itemSelected.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();

                        String filterId = (String) pair.getValue();
                        if (filter.getId().equals(filterId)) {
                            filter.setSelected(true);
                            filters +=  filterId + ",";
                        }
                    }

                }

                // Strips the trailing comma; with nothing ticked the string stays empty, and an
                // empty selection is saved.
                if (filters.endsWith(",")) {
                    filters = filters.substring(0, filters.length() - 1);
                }

                FilterModel.getInstance().setFiler(keyFilter, filters);
                // Writes the new selection to disk before the activity closes.
                FilterModel.getInstance().persistData();

                // The result code 200 is returned to whatever started this activity for a result.
                getActivity().setResult(200);
                getActivity().finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a message with one button that only closes the dialog.
     */
    private void showAlert(String message) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());

        dlgAlert.setMessage(message);
        dlgAlert.setPositiveButton(getString(R.string.btn_yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        dlgAlert.show();
    }

    /**
     * Shows the empty-list text unless the count is positive, so 0 shows it and 3 hides it. It
     * relies on mEmptyList having been found in onCreateView.
     */
    public static void setVisibilityEmptyList(int totalNews) {
        mEmptyList.setVisibility(View.VISIBLE);

        if (totalNews > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }
}

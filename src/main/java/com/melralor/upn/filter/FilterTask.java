/*
 * Loads the filter list for one key from the server and keeps FilterModel and the visible
 * FilterListFragment in step with it. executeTask decides whether to call the server, using
 * FilterModel's per-key in-flight flag and last update time; the key must be set with setKey
 * before it runs. When the reply arrives, the filters are parsed, each keeps the selection saved
 * in FilterModel, and the list is stored with its refresh interval. Every finish path stops the
 * spinner and clears the in-flight flag. UI updates go through FilterListFragment's static fields
 * only when that screen shows the same key and is visible.
 */
package com.melralor.upn.filter;

import android.content.Context;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.filter.model.Filter;
import com.melralor.upn.filter.model.FilterModel;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterTask extends MelralorTask {
    private boolean forceRefresh;
    private String key;
    /**
     * The name of the JSON array in the reply and of the list inside FilterModel's entry for key.
     */
    private String listKey;

    public FilterTask(Context context, String listKey) {
        super(context);
        this.listKey = listKey;
    }

    /**
     * The list counts as stale once now minus lastUpdate, a difference in milliseconds, exceeds
     * the value FilterModel keeps for key.
     */
    @Override
    protected boolean isTimeToRefresh(Date lastUpdate) {
        Date now = new Date();
        long seconds = FilterModel.getInstance().getSecondsToRefresh(key);

        return (now.getTime() - lastUpdate.getTime() > seconds);
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);

        showSwipeRefresh(false);

        String status = "ERR";
        JSONObject response = new JSONObject();
        // The interval stored with a fresh list is the constant divided by 1000, as text, so a
        // constant of 60000 gives "60".
        String seconds = String.valueOf(Constants.DEFAULT_SECONDS_TO_REFRESH_LIST / 1000);
        String msg = "";
        JSONArray items = null;
        try {
            // A missing step stops the reads that follow, so status keeps its default "ERR" if the
            // response object itself is missing.
            response = this.response.getJSONObject("response");
            status = response.getString("status");
            items = response.getJSONArray(listKey);
        } catch (JSONException e) {
            e.printStackTrace();
            // An OK reply without the list is an error; a NOK reply keeps its message.
            if ("OK".equals(status)) {
                status = "ERR";
            }
        }

        switch (status) {
            case "OK":
                List<Filter> mItems = getFilterList(items);

                // The list is still stored below when the screen is gone or shows another key.
                if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {
                    FilterListFragment.mAdapter.clear();
                    for (Filter item: mItems) {
                        FilterListFragment.mAdapter.add(item);
                    }
                }

                updateVisibilityList(mItems.size());
                FilterModel.getInstance().setFilterList(key, listKey, mItems, seconds);
                break;
            case "NOK":
                msg = JsonParser.getString(response, "message", getContext().getString(R.string.defaultError));
                showToast(msg);
                break;
            default:
                showToast(getContext().getString(R.string.defaultError));
                break;
        }

        // Runs after all three outcomes, so a NOK or malformed reply still clears the in-flight
        // flag and allows the next request.
        setIsRefresh(false);
        updateLastUpdate();
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // Errors and network failures also stop the spinner and clear the flag, so a failed
        // request does not block later ones.
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        setIsRefresh(false);
    }

    /**
     * A fresh list keeps the user's saved ticks because each id is looked up in FilterModel's
     * selection for key and listKey; fields are read with an empty string as the fallback.
     */
    private ArrayList<Filter> getFilterList(JSONArray items) {
        ArrayList<Filter> list = new ArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            JSONObject object = null;
            try {
                object = items.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Filter filter = new Filter();

            String id = JsonParser.getString(object, "id", "");
            String name = JsonParser.getString(object, "name", "");
            String type = JsonParser.getString(object, "type", "");

            filter.setId(id);
            filter.setName(name);
            filter.setType(type);

            boolean selected = FilterModel.getInstance().filterIsSelected(key, listKey, id);

            filter.setSelected(selected);

            list.add(filter);
        }

        return list;
    }

    private void updateLastUpdate() {
        if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(FilterModel.getInstance().getLastUpdate(key, listKey), FilterListFragment.activity);
        }
    }

    private void updateVisibilityList(int totalNews) {
        if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(FilterListFragment.mEmptyList, totalNews);
        }
    }

    private void showSwipeRefresh(boolean show) {
        if (FilterListFragment.key.equals(key) && FilterListFragment.isVisible) {
            FilterListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    private void setIsRefresh(boolean refresh) {
        // Changes the flag and writes the model to disk at once.
        FilterModel.getInstance().setIsRefresh(key, refresh);
        FilterModel.getInstance().persistData();
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * While a request for this key is running and no refresh is forced, this only shows the
     * spinner. Otherwise it calls the server when stale or forced. It always returns false.
     */
    @Override
    public boolean executeTask(String filterQuery, String mashupRequested, HashMap<String, Object> params) {
        boolean isLodaing = FilterModel.getInstance().getIsRefresh(key);
        // Ties the inherited showError flag to whether this refresh was forced.
        this.showError = forceRefresh;

        if (isLodaing && !forceRefresh) {
            showSwipeRefresh(true);
        } else {
            // Reached only when nothing is running or the refresh is forced; when the list is
            // neither stale nor forced, nothing is sent and the spinner is left as it is.
            boolean isTimeToRefresh = isTimeToRefresh(FilterModel.getInstance().getLastUpdate(key, listKey));

            if (isTimeToRefresh || forceRefresh) {
                // After callMashup succeeds, the key is marked running, so later calls that are
                // not forced only show the spinner until a finish callback clears the flag.
                if (callMashup(mashupRequested, params)) {
                    showSwipeRefresh(true);
                    setIsRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
            }
        }

        return false;
    }
}

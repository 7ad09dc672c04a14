/*
 * Shows the cached home list for one key in a ListView with pull-to-refresh, and opens a tapped
 * item's link in an external viewer. onCreateView fills the adapter from HomeModel at once, then
 * starts an EmployabilityTask to fetch the list again; onRefresh starts the same task with a
 * forced refresh. Key, views, adapter and a visibility flag live in static fields, so all
 * instances share them and the last one created wins. onResume and onItemClick read HomeModel by
 * that same key.
 */
package com.melralor.upn.Employability;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.Employability.model.HomeModel;
import com.melralor.upn.Employability.model.HomeVO;
import com.melralor.upn.R;

import java.util.HashMap;
import java.util.List;

public class HomeListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so a fragment created without arguments keeps the previous instance's key, or null;
     * HomeModel's HashMap accepts null as a key.
     */
    public static String key;
    public static TextView mEmptyList;
    public static EmployabilityActivity activity;
    public static boolean isVisible;
    public static HomeAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    // Constants
    private static final String SCREEN_NAME = "NEWS LIST";

    /**
     * Processing the creation of the news list.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        activity = (EmployabilityActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.key");
        }
        activity.setTitle(getString(R.string.dash_home));
        activity.setSubtitle(null);
        // The helper receives this fragment, which implements OnRefreshListener.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.news_container, this);
        // Get the empty list view
        mEmptyList = (TextView) rootView.findViewById(R.id.news_list_empty_view);
        // Adapter
        List<HomeVO> home = HomeModel.getInstance().getHomeList(key);
        // The adapter gets the list object HomeModel holds for this key, or a new empty list when
        // the key has no data yet, so a first visit starts empty.
        mAdapter = new HomeAdapter(getActivity(), home);
        // Set visibility
        setVisibilityEmptyList(mEmptyList, home.size());
        // Get the listView and add the adapter
        ListView listView = (ListView) rootView.findViewById(R.id.news_list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Set the global visibility
        isVisible = true;
        // Execute the task for the list of items
        executeTask(false);

        return rootView;
    }

    private void executeTask(boolean isRefreshing) {
        HashMap<String, Object> extras = new HashMap<>();

        // Values come from the private preferences file named after the package. A missing entry
        // is sent as "public", and the stored "profile" value goes out as "roleId".
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        extras.put("userId", sp.getString("userId", "public"));
        extras.put("userNC", sp.getString("userNC", "public"));
        extras.put("roleId", sp.getString("profile", "public"));

        // Task to get the home list
        EmployabilityTask task = new EmployabilityTask(getActivity());
        // False on first display and true from a swipe, so only a swipe forces a refresh.
        task.setForceRefresh(isRefreshing);
        task.setKey(key);
        task.executeTask("ACTION_GET_HOME", "teamEmployGetListClient", extras);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Called when an item is clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from HomeModel rather than the adapter, using the tapped position as an index into
        // the list currently stored for key.
        HomeVO unit = HomeModel.getInstance().getHomeList(key).get(position);
        String link = unit.getLink();
        if (!(link.startsWith("https://") || link.startsWith("http://"))) {
            link = "http://" + link;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return; a key with no data yet reports the epoch set by checkIfKeyExists.
        FragmentMelralor.updateLastUpdate(HomeModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, HomeModel.getInstance().getHomeList(key).size());
        // Set the global visibility
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set the global visibility
        isVisible = false;
    }
}

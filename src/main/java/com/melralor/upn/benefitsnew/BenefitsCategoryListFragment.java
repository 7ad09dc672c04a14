/*
 * Shows the benefit categories cached under the launch key in a swipe-to-refresh list. It starts a
 * load task on creation and on each swipe, and opens a category's benefit list when a row is
 * tapped. The key, adapter, views and visibility flag live in static fields shared by all
 * instances. onResume rebuilds the adapter from the model, so the rows reflect whatever the cache
 * holds at that moment. The search menu item instead runs the filter task of the benefits package.
 */
package com.melralor.upn.benefitsnew;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.benefits.BenefitsConstants;
import com.melralor.upn.benefitsnew.model.BenefitsModel;
import com.melralor.upn.benefitsnew.model.CategoryVO;

import java.util.HashMap;
import java.util.List;

public class BenefitsCategoryListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "BENEFIT LIST";

    // UI references.
    public static SwipeRefreshLayout    mSwipeRefreshLayout;
    /**
     * These views, the key and the adapter are static, so every instance shares them and they keep
     * their last values after the fragment is gone.
     */
    public static  TextView             mEmptyList;
    public static BenefitsActivity      activity;
    public static String                key;
    public  static BenefitsCategoryListAdapter  mAdapter;
    /**
     * True from onCreateView or onResume until onPause, marking the list as on screen.
     */
    public static boolean               isVisible = false;
    /**
     * The arguments read in onCreateView; the key is only taken from them when they are non-null.
     */
    Bundle arguments;

    public BenefitsCategoryListFragment() {

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.benefits_category_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName                      = SCREEN_NAME;

        activity                        = (BenefitsActivity) getActivity();

        arguments                       = getArguments();
        // Without arguments, the static key keeps whatever value an earlier instance set.
        if (arguments != null) {
            key                         = arguments.getString("com.melralor.key");
        }

        activity.setTitle(getString(R.string.benefits_title));

        mSwipeRefreshLayout             = StyleMelralor.createSwipeRefresh(rootView, R.id.benefits_container, this);

        mEmptyList                      = (TextView) rootView.findViewById(R.id.benefits_list_empty_view);

        // The list starts from what the model holds for the key; the task started below is what
        // reloads it.
        List<CategoryVO> listMessages   = BenefitsModel.getInstance().getBenefitsList(key);
        mAdapter                        = new BenefitsCategoryListAdapter(getActivity(), listMessages);

        setVisibilityEmptyList(mEmptyList, listMessages.size());

        // Get a reference to the ListView, and attach this adapter to it.
        ListView    mList               = (ListView) rootView.findViewById(R.id.benefits_list_view);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        isVisible                       = true;

        NotificationCore.markRead("ben", null, null);

        executeTask(false);

        // The menu's search opens the benefit list with its filters (package benefits).
        setHasOptionsMenu(true);

        return rootView;
    }

    /*
     *  Execute Load of Category Task
     */
    private void executeTask(boolean isForceRefresh){
        // Sends the user id, NC code and profile saved in the package-named preferences, each
        // defaulting to "public", plus a fixed "es" language. isForceRefresh is false on first
        // display and true only from a swipe.
        HashMap<String, Object> params = new HashMap<String, Object>();

        final SharedPreferences prefs   = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String userId                   = prefs.getString("userId", "public");
        String userNC                   = prefs.getString("userNC", "public");
        String roleId                   = prefs.getString("profile", "public");

        params.put("userId", userId);
        params.put("userNC", userNC);
        params.put("roleId", roleId);
        params.put("lang", "es");
        BenefitsTask task               = new BenefitsTask(getActivity());
        task.setForceRefresh(isForceRefresh);
        task.setKey(key);
        task.executeTask ( BenefitsConstant.GET_BENEFITS_CLIENT_ALUMINI, BenefitsConstant.GET_BENEFITS_CLIENT_ALUMINI, params);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Inflates the shared benefits menu and drops save, link, clean-filter and preferences,
     * leaving search for onOptionsItemSelected to handle.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_benefits, menu);
        menu.removeItem(R.id.menu_benefits_save);
        menu.removeItem(R.id.menu_link_more);
        menu.removeItem(R.id.menu_benefits_cleanfilter);
        menu.removeItem(R.id.menu_benefits_prefrences);
    }

    /**
     * Search runs the benefits module's "getFilters", which loads the benefits with their regions
     * and categories and opens benefits.BenefitsActivity with them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_benefits_search) {
            return super.onOptionsItemSelected(item);
        }
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Unlike executeTask, missing preferences are sent as null here, and userData is added.
        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("userData", prefs.getString("userData", null));
        // The dialog is handed to the task without being shown here.
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.loading));
        com.melralor.upn.benefits.BenefitsTask task = new com.melralor.upn.benefits.BenefitsTask(getActivity());
        task.setKey(BenefitsConstants.KEY_BENEFITS);
        task.setmProgressDialog(progress);
        task.executeTask(BenefitsConstants.GET_FILTERS, BenefitsConstants.BENEFITS_GET_BENEFITS_LIST_CLIENT, params);
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FragmentManager mgr = getActivity().getSupportFragmentManager();
        FragmentTransaction tx = mgr.beginTransaction();
        // Rereads the model's list by position, so that list must still be in the same order as
        // the rows the adapter shows.
        CategoryVO category = BenefitsModel.getInstance().getBenefitsList(key).get(position);
        Bundle b = new Bundle();
        b.putSerializable("category", category);
        BenefitsListFragment frag = new BenefitsListFragment();
        frag.setArguments(b);
        tx.replace(R.id.main_container, frag);
        // The back-stack entry lets Back return from the benefit list to this category list.
        tx.addToBackStack("LIST");
        tx.commit();
        mgr.executePendingTransactions();

    }

    @Override public void onResume() {
        super.onResume();

        // Refreshes the last-update label, the list and the empty view, since the cache may have
        // changed while paused.
        FragmentMelralor.updateLastUpdate(BenefitsModel.getInstance().getLastUpdate(key), activity);

        List<CategoryVO> listMessages   = BenefitsModel.getInstance().getBenefitsList(key);
        // getView() is non-null here because onCreateView has already returned the root view.
        mAdapter                        = new BenefitsCategoryListAdapter(getActivity(), listMessages);
        ((ListView) getView().findViewById(R.id.benefits_list_view)).setAdapter(mAdapter);
        setVisibilityEmptyList(mEmptyList, listMessages.size());

        isVisible                           = true;
    }

    @Override public void onPause() {
        super.onPause();

        // Cleared on pause and set again by onResume.
        isVisible                           = false;
    }

}

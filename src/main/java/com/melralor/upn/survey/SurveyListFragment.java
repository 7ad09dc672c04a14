/*
 * Lists the surveys that SurveyModel stores under key, and asks SurveyTask for a fresh copy.
 * onCreateView reads key from the arguments and builds the adapter from a copy of the model's
 * list. It then starts a non-forced task. A swipe starts a forced task, and onResume refills the
 * adapter from the model, starting one forced task when forceToRefresh is set. The public static
 * fields hold the adapter, swipe layout, empty label and activity of the view created last. A tap
 * replaces the main container with the description screen under a named back stack entry.
 */
package com.melralor.upn.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.survey.model.SurveyModel;
import com.melralor.upn.survey.model.SurveyVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's surveys. Cached surveys show at once and SurveyTask reloads them; the static fields
 * let the task refresh the most recently created view. Tapping a survey opens its description.
 */
public class SurveyListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "SURVEY LIST";

    /**
     * Set true in onCreateView and onResume, and false in onPause.
     */
    public static boolean isVisible = false;
    /**
     * Static, so it keeps the last value when a later instance is created without a content map.
     * It feeds every model lookup and every SurveyTask this class starts.
     */
    public static String key;
    /**
     * Adapter of the view created last; onResume empties and refills it from the model.
     */
    public static SurveyListAdapter mAdapter;
    /**
     * Set by SurveyTask after a survey was sent or closed; the next onResume reloads the list once.
     */
    public static boolean forceToRefresh = false;
    /**
     * These three statics point at the views and host of the list created last, replaced on each
     * onCreateView.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static SurveyActivity activity;
    public static TextView mEmptyList;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.survey_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        // The cast ties this fragment to SurveyActivity; any other host throws ClassCastException
        // here.
        activity = (SurveyActivity) getActivity();

        Bundle arguments = getArguments();
        // Without a content map, key keeps whatever value an earlier instance left in the static
        // field.
        if (arguments != null && arguments.containsKey("com.melralor.content")) {
            // A non-String value stored under com.melralor.key would make the cast below throw
            // ClassCastException.
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.content");
            key = (String) content.get("com.melralor.key");
        }

        activity.setTitle(getString(R.string.survey_list_title));

        // This fragment is passed as the refresh listener, so a swipe ends up in onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.survey_list_container, this);
        mEmptyList = (TextView) rootView.findViewById(R.id.survey_list_empty);

        // The adapter holds its own copy, so the task's clear() does not touch the cached list.
        List<SurveyVO> items = new ArrayList<>(SurveyModel.getInstance().getSurveyList(key));
        mAdapter = new SurveyListAdapter(getActivity(), items);
        // Given the size of the copy just taken, so the empty label matches what the adapter
        // shows.
        setVisibilityEmptyList(mEmptyList, items.size());

        ListView listView = (ListView) rootView.findViewById(R.id.survey_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Marked visible before the task starts, since a view now exists for the task to update.
        isVisible = true;
        // Not forced, because the cached list is already on screen. Forced reloads come only from
        // a swipe or from forceToRefresh in onResume.
        executeTask(false);

        return rootView;
    }

    private void executeTask(boolean forceRefresh) {
        // The user data comes from the app's private preferences file, named after the package. An
        // entry that is missing is sent as null.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", prefs.getString("userNC", null));
        // The role is stored under profile but sent as roleId.
        params.put("roleId", prefs.getString("profile", null));

        SurveyTask task = new SurveyTask(getActivity());
        // The same key as the model lookups, so the task's result matches the list shown here.
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        task.executeTask(SurveyConstants.ACTION_GET_SURVEY_LIST, SurveyConstants.SURVEY_GET_LIST_CLIENT, params);
    }

    @Override
    public void onRefresh() {
        // A swipe always asks for a forced reload.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's own list, which onResume keeps in step with the model.
        SurveyVO survey = mAdapter.getItem(position);

        Bundle bundle = new Bundle();
        // The description screen gets this list's key and the tapped survey as a Serializable.
        bundle.putString(SurveyConstants.KEY, key);
        bundle.putSerializable(SurveyConstants.KEY_SURVEY, survey);
        SurveyDescriptionFragment fragment = new SurveyDescriptionFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, fragment);
        // SurveyTask pops this entry, inclusive, to come back here once a survey is sent.
        transaction.addToBackStack(SurveyConstants.BACK_STACK_DESCRIPTION);
        transaction.commit();
        // Runs the replace now, not on a later main-loop pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again here because onPause clears it while the view stays alive.
        isVisible = true;
        activity.setTitle(getString(R.string.survey_list_title));

        // Shows what the model holds now, e.g. after a survey changed while this list was hidden.
        List<SurveyVO> items = SurveyModel.getInstance().getSurveyList(key);
        mAdapter.clear();
        mAdapter.addAll(items);
        mAdapter.notifyDataSetChanged();
        setVisibilityEmptyList(mEmptyList, items.size());
        // Takes the last update time that the model stores for this key.
        updateLastUpdate(SurveyModel.getInstance().getLastUpdate(key), activity);

        if (forceToRefresh) {
            // Cleared before the task starts, so one request gives one forced reload.
            forceToRefresh = false;
            executeTask(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}

/*
 * Shows the regulation categories stored for a key and lets the user open one. The key comes from
 * the fragment arguments. The list is first filled from whatever `RegulationModel` already holds
 * for that key, and a `RegulationTask` is then started to request "getDocumentsClient" with user
 * identifiers read from shared preferences. Pulling to refresh repeats the request with the force
 * flag set. Tapping a row puts a `RegulationDetailListFragment` in the main container, carrying
 * that row's documents. The static fields are filled in `onCreateView` and cleared in
 * `onDestroyView`, so one reference is shared by every instance and by any class that reads them.
 */
package com.melralor.upn.regulation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.regulation.model.RegulationModel;
import com.melralor.upn.regulation.model.RegulationVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class RegulationsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so the most recently created view's adapter, refresh layout and empty view replace
     * those of any earlier instance.
     */
    public static RegulationCategoryAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    /**
     * Static like the view fields, so it keeps its last value when a later instance receives no
     * arguments.
     */
    public static String key;
    private static final String SCREEN_NAME = "NEWS LIST";
    public static RegulationActivity activity;
    /**
     * True from view creation or resume until pause.
     */
    public static boolean isVisible = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regulation_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // The host must be a `RegulationActivity`; any other host throws `ClassCastException`
        // here.
        activity = (RegulationActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments bundle the key is not reset, so it stays whatever an earlier
            // instance stored, or null if none did.
            key = bundle.getString("com.melralor.key");
        }

        activity.setTitle(getString(R.string.dash_regulation));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.regulation_container, this);

        mEmptyList = (TextView) view.findViewById(R.id.regulation_list_empty_view);
        // Cached data for the key is shown at once, before the network task started below has
        // finished.
        List<RegulationVO> regulationList = RegulationModel.getInstance().getRegulationList(key);
        mAdapter = new RegulationCategoryAdapter(getActivity(), regulationList);

        ListView mListView = (ListView) view.findViewById(R.id.regulation_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Set before the task starts, so the flag already reads true when the request begins.
        isVisible = true;
        executeTask(false);

        return view;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private void executeTask(boolean force) {

        HashMap<String, Object> parameters = new HashMap<>();
        // Reads the preferences file named after the app package; each missing user value falls
        // back to "public".
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", sharedPreferences.getString("userId", "public"));
        parameters.put("userNC", sharedPreferences.getString("userNC", "public"));
        parameters.put("roleId", sharedPreferences.getString("profile", "public"));

        RegulationTask regulationTask = new RegulationTask(getActivity());
        regulationTask.setForceRefresh(force);
        regulationTask.setKey(key);
        regulationTask.executeTask("ACTION_GET_REGULATION", "getDocumentsClient", parameters);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        FragmentManager fm = getActivity().getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        // The row is looked up in the model list for the key rather than in the adapter, so it
        // relies on both lists being in the same order.
        RegulationVO regulationVO = RegulationModel.getInstance().getRegulationList(key).get(position);

        //Create the bundle
        Bundle bundle = new Bundle();
        // `getDocuments()` must return something `Serializable`; otherwise this cast throws
        // `ClassCastException`.
        bundle.putSerializable("REGULATION", (Serializable) regulationVO.getDocuments());
        bundle.putString("com.melralor.key", key);

        RegulationDetailListFragment detailFragment = new RegulationDetailListFragment();
        detailFragment.setArguments(bundle);
        transaction.replace(R.id.main_container, detailFragment);
        // Putting the swap on the back stack lets the back button return to this list.
        transaction.addToBackStack("DETAILLIST");
        transaction.commit();
        // Runs the committed replace at once instead of waiting for the next main-thread pass.
        fm.executePendingTransactions();

    }

    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(RegulationModel.getInstance().getLastUpdate(key), activity);
        // Refreshes the empty-list view from the model's current count, which may have changed
        // while the fragment was paused.
        setVisibilityEmptyList(mEmptyList, RegulationModel.getInstance().getRegulationList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the statics only if they still belong to this fragment's activity, so references
        // set by a newer instance in another activity survive.
        if (activity == getActivity()) {
            mAdapter = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            activity = null;
        }
    }
}

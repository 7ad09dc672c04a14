/*
 * Shows a list of benefits passed in through the fragment arguments, and tapping an item opens
 * BenefitsResultDetailFragment on the back stack. The options menu opens the preferences activity,
 * or the filter fragment with the current search, category and region filled in. A pull to refresh
 * builds request parameters from shared preferences and runs BenefitsTask with the same filters.
 * The activity, adapter, swipe layout, action bar and empty-list label are public static fields,
 * so other code can reach the current screen. onDestroyView clears them only while they still
 * point to this instance's views, and isVisible follows whether the fragment is resumed.
 */
package com.melralor.upn.benefits;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.benefits.model.BenefitsModel;
import com.melralor.upn.benefits.model.BenefitsVO;
import com.melralor.upn.benefits.model.CategoryVO;
import com.melralor.upn.benefits.model.RegionVO;

import java.util.HashMap;
import java.util.List;

public class BenefitsResultListFragment extends FragmentMelralor  implements AdapterView.OnItemClickListener , SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME     = "BENEFITS LIST";
    /**
     * Set to true in onCreateView and onResume, and to false in onPause.
     */
    public  static boolean      isVisible       = false;

    /**
     * These statics are assigned in onCreateView and shared by every instance, so the most
     * recently created list wins.
     */
    public  static BenefitsActivity   activity  = null;
    public  static BenefitsResultAdapter mAdapter   = null;
    public  static SwipeRefreshLayout mSwipeRefreshLayout = null;
    public  static boolean      forceToRefresh  = false;
    public  static ActionBar    mActionBar      = null;

    /**
     * Static even though it is written through this.key. It is forwarded to the detail fragment,
     * the filter fragment, the refresh task and the last-update lookup.
     */
    public  static String       key             = null;
    public  static boolean      updateAdapter   = false;
    private static String       type            = null;

    /**
     * The list the adapter shows; it comes from the "list" argument.
     */
    private List<BenefitsVO> mItems;
    private List<BenefitsVO> mFilteredItems;
    private List<BenefitsVO> mBenefitsItems;
    private List<CategoryVO> mCategoryItems;
    private List<RegionVO>   mRegionItems;

    /**
     * The filter values make a round trip: they arrive from the filter fragment's arguments and go
     * back to it when the search menu item is chosen.
     */
    private String           selectedSearch     = null;
    String selectedCategory;
    String selectedRegion;

    public  static TextView  mEmptyList = null;


    @TargetApi(14)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.benefits_result_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName  = SCREEN_NAME;

        Bundle bundle = this.getArguments();
        // Without arguments mItems stays null, and the mItems.size() call further down runs
        // anyway, so a "list" argument is required.
        if ( bundle != null ) {
            this.key                = (String) bundle.get("benefits");
            // This is an unchecked cast; the argument has to be a serialised List of BenefitsVO.
            this.mItems             = (List<BenefitsVO>) bundle.getSerializable("list");
            this.selectedSearch     = (String) bundle.getSerializable("selectedSearch");
            this.selectedCategory   = (String) bundle.getSerializable("selectedCategory");
            this.selectedRegion     = (String) bundle.getSerializable("selectedRegion");
        }

        activity    = (BenefitsActivity) getActivity();
        mActionBar  = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.benefits_result_title);
        mActionBar.setSubtitle(null);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);


        // This fragment is passed as the listener, so a pull gesture arrives at onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.benefits_result_container, BenefitsResultListFragment.this);

        mAdapter = new BenefitsResultAdapter(getActivity(), mItems, R.layout.benefits_result_list_cell_item_normal_p_style1);

        mEmptyList = (TextView) view.findViewById(R.id.benefits_result_list_empty);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) view.findViewById(R.id.benefits_result_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        BenefitsResultListFragment.isVisible = true;
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FragmentManager manager     = getActivity().getSupportFragmentManager();
        FragmentTransaction ft      = manager.beginTransaction();
        Bundle bundle               = new Bundle();
        // The detail fragment reads the item back from "benefits".
        bundle.putSerializable("benefits", mAdapter.getItem(position));
        bundle.putSerializable("com.melralor.key", key);

        BenefitsResultDetailFragment fragment = new BenefitsResultDetailFragment();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment);
        // The back-stack entry lets Back return to this list, and executePendingTransactions
        // applies the replace at once instead of on a later loop pass.
        ft.addToBackStack("JOB_DETAIL");
        ft.commit();
        manager.executePendingTransactions();
    }



    @Override public void onResume() {
        super.onResume();
        BenefitsResultListFragment.isVisible = true;
        if(activity != null){
            // Runs only while the static activity reference is set, and passes the model's last
            // update time for the current key.
            updateLastUpdate(BenefitsModel.getInstance().getLastUpdate(key), activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BenefitsResultListFragment.isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Only while the fields still hold this instance's views, not a newer instance's.
        if (mEmptyList != null && mEmptyList == getView().findViewById(R.id.benefits_result_list_empty)) {
            activity            = null;
            mAdapter            = null;
            mSwipeRefreshLayout = null;
            mActionBar          = null;
            mEmptyList          = null;
        }
        // The statics are cleared before super.onDestroyView(), while getView() still returns this
        // instance's view for the comparison above.
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The same shared menu as the detail screen; this screen keeps the preferences and search
        // actions and drops save, "more" and clean filter.
        inflater.inflate(R.menu.menu_benefits, menu);
        menu.removeItem(R.id.menu_benefits_save);
        menu.removeItem(R.id.menu_link_more);
        menu.removeItem(R.id.menu_benefits_cleanfilter);

    }

    @TargetApi(14)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            case R.id.menu_benefits_prefrences:
                Intent intent = new Intent(getActivity(), BenefitsPreferencesActivity.class);
                intent.putExtra("benefits", "benefits");
                // getArguments() must be non-null here, because key is read from it again.
                this.key = (String) getArguments().get("benefits");
                startActivity(intent);
                return true;
            case R.id.menu_benefits_search:
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();

                BenefitsFilterFragment myfragment = new BenefitsFilterFragment();
                Bundle bundle = new Bundle();
                // The current filters go along so the filter fragment opens with them already set.
                bundle.putSerializable("benefits", this.key);
                bundle.putSerializable("selectedSearch", this.selectedSearch);
                bundle.putSerializable("selectedCategory", this.selectedCategory);
                bundle.putSerializable("selectedRegion", this.selectedRegion);

                myfragment.setArguments(bundle);
                ft.replace(R.id.main_container, myfragment);
                ft.addToBackStack("LIST");
                ft.commit();
                manager.executePendingTransactions();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameter hides the static field of the same name, and only the parameter reaches the
     * task.
     */
    private void executeTask(boolean forceToRefresh) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Preferences come from the file named after the package, in mode 0 (MODE_PRIVATE), and
        // any missing entry is put into the map as null.
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), 0);
        params.put("userId",    sharedPreferences.getString("userId", null));
        params.put("userNC",    sharedPreferences.getString("userNC", null));
        // The role sent to the server is read from the "profile" preference.
        params.put("roleId",    sharedPreferences.getString("profile", null));
        params.put("userData",  sharedPreferences.getString("userData", null));

        BenefitsTask benefitsTask = new BenefitsTask(this.getActivity());
        benefitsTask.setForceToRefresh(forceToRefresh);
        benefitsTask.setSelectedCategory(this.selectedCategory);
        benefitsTask.setSelectedRegion(this.selectedRegion);
        // The search text is lower-cased before it reaches the task, so selectedSearch has to be
        // non-null whenever a refresh runs.
        benefitsTask.setSelectedSearch(this.selectedSearch.toLowerCase());
        benefitsTask.setKey(key);
        benefitsTask.executeTask("getFiltersRefresh", "benefitsGetBenefitsListClient", params);

    }

    @Override
    public void onRefresh(){
        // A pull always forces a refresh, and never serves data from the cache.
        executeTask(true);
    }

}

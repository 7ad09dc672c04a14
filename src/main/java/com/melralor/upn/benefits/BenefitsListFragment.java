/*
 * Shows the benefits list passed in through the fragment arguments, and opens the detail screen on
 * a tap or the filter screen from the menu, both in main_container. The preferences menu entry
 * starts BenefitsPreferencesActivity, and a swipe-to-refresh pull starts a BenefitsTask that
 * forces a reload. The fragment's views, adapter, host activity and key sit in public static
 * fields, so other code can reach them without an instance. isVisible follows the resume and pause
 * cycle. onDestroyView clears the static views only while they still belong to this instance.
 */
package com.melralor.upn.benefits;

import android.annotation.TargetApi;
import android.content.Context;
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

public class BenefitsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{


	/**
	 * These fields are static, so they hold the views and adapter of the most recently created
	 * instance. Creating another instance overwrites them; they are cleared when that instance's
	 * view is destroyed.
	 */
	public static boolean isVisible = false;
	public static BenefitsResultAdapter mAdapter;
	public  static BenefitsActivity activity;
	public static String key;
	public static TextView mEmptyList;
	private List<BenefitsVO> mItems;
	private List<BenefitsVO> mBenefitsItems;
	private static final String SCREEN_NAME="BENEFITS LIST";
	String selectedCategory,selectedRegion;
	private String selectedSearch=null;
	private List<CategoryVO> mCategoryItems;
	private List<RegionVO> mRegionItems;
	private List<BenefitsVO> mFilteredItems;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static boolean forceToRefresh;

	@Override
	@TargetApi(14)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v=inflater.inflate(R.layout.benefits_result_list_view_normal_p_style1, container, false);

		int color=getResources().getColor(android.R.color.white);

		v.setBackgroundColor(color);

		screenName="BENEFITS LIST";

		Bundle extras=getArguments();

		// In practice the arguments are needed: mItems is read here and then used by the adapter
		// and by the size call below, so a list must be supplied under "list".
		if (extras!=null){
			key=(String)extras.get("benefits");
			mItems=(List<BenefitsVO>)extras.getSerializable("list");
			selectedSearch=(String)extras.getSerializable("selectedSearch");
			selectedCategory=(String)extras.getSerializable("selectedCategory");
			selectedRegion=(String)extras.getSerializable("selectedRegion");
		}

		// The cast means this fragment can only be hosted by a BenefitsActivity.
		activity=(BenefitsActivity)getActivity();
		activity.setTitle(R.string.benefits_result_title);
		activity.setSubtitle(null);

		// This fragment is passed as the refresh listener, so a pull gesture ends up in onRefresh
		// and then in executeTask(true).
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.benefits_result_container, this);

		mAdapter = new BenefitsResultAdapter(getActivity(), mItems, R.layout.benefits_result_list_cell_item_normal_p_style1);

		mEmptyList=(TextView)v.findViewById(R.id.benefits_result_list_empty);

		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

		ListView listview=(ListView)v.findViewById(R.id.benefits_result_list);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(this);



		isVisible = true;

		// Without this call the framework would not invoke onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);

		return v;
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The detail fragment replaces the list in main_container. The transaction goes on the
		// back stack, so Back returns to this list. executePendingTransactions applies it at once
		// instead of on the next main-loop pass.
		FragmentManager fm =getActivity().getSupportFragmentManager();
		FragmentTransaction ft =fm.beginTransaction();

		Bundle extras=new Bundle();

		// The detail screen receives the tapped item under "benefits" and the module key under
		// "com.melralor.key".
		extras.putSerializable("benefits", mAdapter.getItem(position));
		extras.putSerializable("com.melralor.key", key);

		BenefitsResultDetailFragment fragment=new BenefitsResultDetailFragment();

		fragment.setArguments(extras);

		ft.replace(R.id.main_container, fragment);
		ft.addToBackStack("JOB_DETAIL");
		ft.commit();
		fm.executePendingTransactions();

	}



	@Override
	public void onResume() {
		super.onResume();
		
		isVisible = true;

		if (activity != null){
			// The activity null check matters because onDestroyView nulls the static activity. The
			// last-update time comes from the model entry for the current key.
			FragmentMelralor.updateLastUpdate(BenefitsModel.getInstance().getLastUpdate(key), activity);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		View v = getView();
		// Fields are cleared only when mEmptyList is the label inside this fragment's own view. If
		// a newer instance has already overwritten the static fields, its references are left
		// untouched.
		if (v != null && mEmptyList != null && mEmptyList == v.findViewById(R.id.benefits_result_list_empty)) {
			mAdapter = null;
			mEmptyList = null;
			mSwipeRefreshLayout = null;
			activity = null;
		}
		super.onDestroyView();
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The shared benefits menu is inflated, and then the save, link and clean-filter entries
		// are removed. The list keeps the rest, including search and preferences.
		inflater.inflate(R.menu.menu_benefits, menu);

		menu.removeItem(R.id.menu_benefits_save);
		menu.removeItem(R.id.menu_link_more);

		menu.removeItem(R.id.menu_benefits_cleanfilter);


	}

	@TargetApi(14)
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == R.id.menu_benefits_search) {

			// The filter fragment receives only the module key under "benefits". Its transaction
			// is recorded under "LIST", so Back returns here.
			FragmentManager fm =getActivity().getSupportFragmentManager();
			FragmentTransaction ft =fm.beginTransaction();



			BenefitsFilterFragment fragment=new BenefitsFilterFragment();

			Bundle extra=new Bundle();

			extra.putSerializable("benefits", key);
			fragment.setArguments(extra);

			ft.replace(R.id.main_container, fragment);
			ft.addToBackStack("LIST");

			ft.commit();
			fm.executePendingTransactions();

			return true;

		} else if (i == R.id.menu_benefits_prefrences) {


			Intent intent=new Intent(getActivity(), BenefitsPreferencesActivity.class);
			// BenefitsPreferencesActivity hands these intent extras to both preference fragments
			// as their arguments. The region fragment reads this "benefits" value as its key.
			intent.putExtra("benefits", "benefits");

			Bundle extras=getArguments();
			// This re-reads the static key from this instance's arguments, which must be non-null
			// at this point.
			key=(String)extras.get("benefits");

			startActivity(intent);
			return true;

		} else {

			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Builds the request from the app's private SharedPreferences file, named after the package. A
	 * missing user id, NC, profile or user data is sent as null. The forceToRefresh parameter
	 * shadows the static field of the same name, so the static value is never read here.
	 */
	private void executeTask(boolean forceToRefresh){

		HashMap<String, Object> param=new HashMap<String, Object>();

		SharedPreferences prefs = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);

		String idUser = prefs.getString("userId", null);
		param.put("userId", idUser);
		String userNC = prefs.getString("userNC", null);
		param.put("userNC", userNC);

		String roleId = prefs.getString("profile", null);
		param.put("roleId", roleId);

		String userData = prefs.getString("userData", null);
		param.put("userData", userData);

		BenefitsTask task = new BenefitsTask(getActivity());
		task.setForceToRefresh(forceToRefresh);
		task.setKey(key);
		task.executeTask("getList", "benefitsGetBenefitsListClient", param);

	}


	/**
	 * A manual pull always bypasses any cached result by passing true.
	 */
	@Override public void onRefresh() {
		executeTask(true);
	}


}

/*
 * Shows directory search results, taken from the arguments, in a list. Tapping a row starts a
 * ColleaguesTask that loads that person's private alumni profile. Static fields expose the current
 * adapter and empty-list label to other code. onDestroyView clears them only while they still
 * belong to this fragment's view, because a newer instance may already have replaced them.
 */
package com.melralor.upn.directory;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.colleagues.ColleaguesTask;
import com.melralor.upn.directory.model.DirectoryVO;

import java.util.HashMap;
import java.util.List;

/**
 * DirectoryResultListFragment: Directory search results.
 *
 */
public class DirectoryResultListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

	/**
	 * These static fields are shared across instances. mEmptyList and mAdapter are replaced every
	 * time a view is created, and cleared when that view is destroyed.
	 */
	public static ActionBar mActionBar;
	/**
	 * Set true in onCreateView and onResume, and false in onPause.
	 */
	public static boolean isVisible = false;
	public static TextView mEmptyList;
	public static String key;
	public static DirectoryResultAdapter mAdapter;

	private static final String SCREEN_NAME = "DIRECTORY LIST";

	private List<DirectoryVO> mItems;

	/**
	 * {@inheritDoc}
	 */
	@TargetApi(14)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.directory_result_list_view_normal_p_style1, container, false);

		view.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;

		Bundle bundle = getArguments();
		if (bundle != null) {
			// The arguments must carry a list under "com.melralor.directory"; otherwise mItems
			// stays null and the size call below throws.
			mItems = (List<DirectoryVO>) bundle.getSerializable("com.melralor.directory");
		}

		ActivityMelralor activityHelper = (ActivityMelralor) getActivity();
		activityHelper.setTitle(getString(R.string.dash_directory));
		activityHelper.setSubtitle(null);
		
	    // Adapter Directory Results
		mAdapter = new DirectoryResultAdapter(getActivity(), mItems);
		// Create text view to display empty list
		mEmptyList = (TextView) view.findViewById(R.id.directory_result_list_empty);
		// The empty-list label is set from the item count here and again in onResume.
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
		// Assign adapter to ListView
		ListView listView = (ListView) view.findViewById(R.id.directory_result_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		isVisible = true;
		
		return view;
	}

	/**
	 * Build profile detail information.
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are read through the static adapter, which onCreateView has just set to this view's
		// adapter.
		DirectoryVO obj = mAdapter.getItem(position);

		getActivity().getSharedPreferences(getActivity().getPackageName(),
				Activity.MODE_PRIVATE);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The role and profile type are fixed; only the user id and the exist flag come from the
		// tapped row.
		params.put("roleId", "alumni");
		params.put("userId", obj.getUserId());
		params.put("typeProfile", "PRIVATE");
		params.put("exist", obj.getExist());

		ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
		// This message is a fixed string, not a string resource.
		mProgressDialog.setMessage("Cargando. Por favor, espere.");
		mProgressDialog.setCancelable(false);

		// Build the task to send the to see the profile details
		ColleaguesTask task = new ColleaguesTask(getActivity(), mProgressDialog);
		// The task key is fixed and does not use the static key field.
		task.setKey("com.melralor.alumni");
		task.setActivity(getActivity());
		task.executeTask("ACTION_GET_COLLEAGUES_PROFILE_CLIENT","alumniInformationClient", params);

	}

	/***** Activity Lifecycle Events *****/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume () {
		super.onResume();
		// The label is re-evaluated with the current item count each time the fragment resumes.
		FragmentMelralor.setVisibilityEmptyList(DirectoryResultListFragment.mEmptyList,
				mItems.size());
		isVisible = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroyView() {
		View view = getView();
		// If another instance has created its view since, the statics point at that view, and this
		// identity check leaves them alone. For example, if view A is destroyed after view B was
		// created, mEmptyList is B's label, so nothing is cleared.
		if (view != null && mEmptyList == view.findViewById(R.id.directory_result_list_empty)) {
			mEmptyList = null;
			mAdapter = null;
		}
		super.onDestroyView();
	}
}

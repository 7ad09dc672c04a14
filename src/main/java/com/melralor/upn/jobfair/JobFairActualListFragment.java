/*
 * Shows the current job fair event list. On view creation it reads the key, type, course and
 * filter key from its arguments, shows the model's cached list for the key plus "-actual", and
 * starts a JobFairTask to fetch the list again. The adapter, empty-list label, swipe layout, host
 * activity and flags sit in static fields, so they can be reached without an instance.
 * forceToRefresh and updateAdapter are flags that onResume checks and clears. Requests carry user
 * data from the app's shared preferences, plus course fields read by reflection when a course was
 * passed, and tapping a row opens JobFairDetailFragment on the back stack.
 */
package com.melralor.upn.jobfair;

import static com.melralor.upn.jobfair.JobFairConstants.ACTION_GET_EVENT_LIST_NEW;
import static com.melralor.upn.jobfair.JobFairConstants.ACTUAL;
import static com.melralor.upn.jobfair.JobFairConstants.COURSE;
import static com.melralor.upn.jobfair.JobFairConstants.FROM;
import static com.melralor.upn.jobfair.JobFairConstants.JOBFAIR_CLIENT;
import static com.melralor.upn.jobfair.JobFairConstants.USER;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.filter.model.FilterModel;
import com.melralor.upn.jobfair.model.JobFairModel;
import com.melralor.upn.jobfair.model.JobFairVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobFairActualListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
	/**
	* {@value #SCREEN_NAME}
	*/
	private static final String SCREEN_NAME = "JOB ACTUAL LIST";
	/**
	 * Activity que contiene este fragmento.
	 * @see ActivityMelralor
	 * @see JobFairActivity
	 */
	public static ActivityMelralor activity;
	public static TextView mEmptyList;

	public static JobFairAdapter mAdapter;
	/**
	 * True from view creation or onResume until onPause; onActivityResult also sets it.
	 */
	public static boolean isVisible;
	/**
	 * Set by onActivityResult and read by the next onResume, which clears it and runs a forced
	 * request.
	 */
	public static boolean forceToRefresh;
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	private MenuItem menuItem; 
	/**
	 * filterKey and key are static, so a later instance overwrites them. filterKey keeps its old
	 * value when the new arguments lack "filterKey".
	 */
	public static String filterKey;
	public static String key;
	/**
	 * When set, the next onResume reloads the model list for key into the adapter and clears it;
	 * onCreateView starts it at false.
	 */
	public static boolean updateAdapter;
	
	int[] colors;
	
	private List<JobFairVO> mItems;
	private String type;
	private Object courseSelected;
	
	public JobFairActualListFragment() {
		// Required empty public constructor
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.event_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;

		getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

		Bundle bundle = getArguments();
		if(bundle != null){
			// The suffix keeps this list's model entry apart from others, so "fair1" becomes
			// "fair1-actual". A missing key gives "null-actual", because a null string is
			// concatenated.
			key = bundle.getString("com.melralor.key")+"-actual";
			// The type must be present, or toString on the missing value throws; the activity
			// always puts one.
			type = bundle.get("com.melralor.type").toString();
			if(bundle.containsKey("course")){
				courseSelected = getArguments().get("course");
			}
			if(bundle.containsKey("filterKey")){
				filterKey = getArguments().get("filterKey").toString();
			}
		}
		activity = (JobFairActivity)this.getActivity();		
		
		// Looks up eight row colours under "event" using the activity's appearance map. The cast
		// assumes the host is JobFairActivity.
		colors = StyleMelralor.getColors(
                "event",
                new String[]{"text_color2", "text_color1", "text_color2", "text_color2",
                        "text_color1", "text_color1", "text_color2", "text_color2"}, ((JobFairActivity)getActivity()).colorsMap);


		activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        activity.setTitle(this.getString(R.string.jobfair_list_title_text_view).toUpperCase());

		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.event_container, this);

		mEmptyList = (TextView) view.findViewById(R.id.event_list_empty);
		mEmptyList.setText(getString(R.string.jobfair_new_empty_list_text));

		// The same list instance is handed to the adapter, so a clicked position indexes straight
		// into mItems.
		mItems = JobFairModel.getInstance().getEventList(key);
				
		mAdapter = new JobFairAdapter(getActivity(), mItems, colors);

		ListView list = (ListView) view.findViewById(R.id.event_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		isVisible = true;
		updateAdapter = false;
		// The first request is not forced, unlike pull-to-refresh and a matching activity result,
		// which both pass true.
		executeTask(false);
		return view; 
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager(); 
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		JobFairVO vo = mItems.get(arg2);

		Bundle args = new Bundle();
		args.putSerializable("event", vo);
		// The detail receives the suffixed key, not the raw one from the activity.
		args.putSerializable("com.melralor.key", key);

		JobFairDetailFragment eventDetailFragment = new JobFairDetailFragment();
		eventDetailFragment.setArguments(args);

		fragmentTransaction.replace(R.id.main_container, eventDetailFragment);
		// Added to the back stack so that back returns to this list. executePendingTransactions
		// then applies the replace immediately.
		fragmentTransaction.addToBackStack("DETAIL");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}

	/**
	 * Preference values missing from storage become null, except userToken, which defaults to
	 * "NOMOODLE", and numMax, which defaults to the string "40".
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> myParams = new HashMap<String, Object>();
		SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		myParams.put("userId", settings.getString("userId", null));
		myParams.put("userNC", settings.getString("userNC", null));
		myParams.put("roleId", settings.getString("profile", null));
		myParams.put("userData", Constants.getUserDataJSON(settings.getString("userData", null)));

		myParams.put("userToken", settings.getString("userToken", "NOMOODLE"));
		myParams.put("numMax", settings.getString("numMaxList", "40"));
		myParams.put("type", ACTUAL);
		myParams.put("FROM", USER);
		myParams.put("SOURCE", "BOTH");
		try {
			myParams.put("profile", settings.getString("profile", null)); 

			// If userData has no brancheId, getString throws and "branch" falls back to "-", while
			// "profile" is already set.
			String brancheId = JsonParser.createJSONObject(settings.getString("userData", null)).getString("brancheId");
			if(!brancheId.equals("") && !brancheId.equals(null)){
				myParams.put("branch", brancheId); 
			}else{
				myParams.put("branch", "-");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myParams.put("branch", "-");
		}

		// Filters saved under the static filterKey are sent as they are; with no saved filter an
		// empty string is sent.
		String filters = FilterModel.getInstance().getFilter(filterKey); 
		if(filters != null){
			myParams.put("filters", filters);
		}else{
			myParams.put("filters","");
		}
		
		// With a course, its getters are called by reflection on the class that the modules
		// registry names for "course" and "vo". FROM equals "FROM", so COURSE replaces the USER
		// value put above, and the course's typeId replaces "BOTH" as SOURCE.
		if(courseSelected != null){
			String courseClass = ModulesModel.getInstance().getClass("course", "vo");
			String typeId = ReflectionMelralor.getStringField(courseClass, courseSelected, "getTypeId");
			String courseLms = ReflectionMelralor.getStringField(courseClass, courseSelected, "getCourseIdLMS");
			JSONObject courseData = ReflectionMelralor.getJsonObjectField(courseClass, courseSelected, "getCourseData");
			String courseId = ReflectionMelralor.getStringField(courseClass, courseSelected, "getCourseId");
			String courseNC = ReflectionMelralor.getStringField(courseClass, courseSelected, "getCourseNC");
			
			myParams.put(FROM, COURSE);
			myParams.put("SOURCE", typeId);
			myParams.put("courseIdLMS", courseLms);
			myParams.put("courseData", courseData);
			myParams.put("courseId", courseId);
			myParams.put("courseNC", courseNC);
			myParams.put("city", "");
		}

		return myParams;
	}

	/**
	 * Each call builds a new task bound to this fragment and the suffixed key. Parameters are
	 * rebuilt every time, so preference or filter changes apply to the next request.
	 */
	private void executeTask(boolean isForceRefresh){
		JobFairTask action = new JobFairTask(getActivity());
		action.setForceRefresh(isForceRefresh);
		action.setFragment(this);
		action.setKey(key);
		action.executeTask(ACTION_GET_EVENT_LIST_NEW, JOBFAIR_CLIENT, getParameters());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isVisible = true;
		// A forced refresh runs only when the result code equals the request code.
		if (requestCode == resultCode) {
			forceToRefresh = true;
			executeTask(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Empty-list visibility follows the current size of mItems.
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

		FragmentMelralor.updateLastUpdate(JobFairModel.getInstance().getLastUpdate(key), activity);

		if (forceToRefresh){
			forceToRefresh = false;
			executeTask(true);
		}

		if(updateAdapter){
			FragmentMelralor.setVisibilityEmptyList(mEmptyList, JobFairModel.getInstance().getEventList(key), mAdapter);
			updateAdapter = false;
		}

		isVisible = true;
	}

	@Override
    public void onPause(){
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroyView() {
		// Clears the shared statics only while they still belong to this view, so destroying an
		// older instance does not wipe references a newer one has set.
		if (getView() != null && getView().findViewById(R.id.event_list_empty) == mEmptyList) {
			activity = null;
			mAdapter = null;
			mEmptyList = null;
			mSwipeRefreshLayout = null;
		}
		super.onDestroyView();
	}

}

/*
 * Shows the current-events list for the key it receives and fetches that list through EventTask,
 * which is handed this fragment and the "-actual" key. In onCreateView the order matters: the
 * arguments set key, type, course and filterKey, the colours come from the host's colorsMap, and
 * the adapter is bound to the EventModel list for that key before the first fetch starts. Many
 * fields are public and static, so all instances share them and they hold whatever the most
 * recently created view set. The options menu and the request parameters change with the user's
 * role, with whether the key contains "alumni", and with whether a course was passed. Results from
 * started activities and the static flags forceToRefresh and updateAdapter lead to a forced fetch
 * or an adapter reload on resume.
 */
package com.melralor.upn.event;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.event.model.EventModel;
import com.melralor.upn.event.model.EventVO;
import com.melralor.upn.filter.FilterActivity;
import com.melralor.upn.filter.model.FilterModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventActualListFragment extends FragmentMelralor
		implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The arguments' key with "-actual" appended. The model list, the last-update time and
	 * EventTask all use this form. A missing argument key gives "null-actual" through string
	 * concatenation.
	 */
	public static String key;

	private static final String SCREEN_NAME = "EVENT ACTUAL LIST";
    /**
     * The same reference is given to the adapter, and onItemClick indexes into it by list
     * position.
     */
    private List<EventVO> mItems;
    public static EventAdapterNew mAdapter;
    public static TextView mEmptyList;
    private String type;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ActivityMelralor activity;

	/**
	 * True from view creation or resume until onPause.
	 */
	public static boolean isVisible = false;
	/**
	 * When set, the next onResume reloads the adapter from the model and then clears it.
	 */
	public static boolean updateAdapter = false;

	private MenuItem menuItem;
	/**
	 * Key under which FilterModel keeps the saved filter; with EventActivity's arguments it is
	 * "-EVENTS".
	 */
	public static String filterKey;

	private Object courseSelected;

	/**
	 * When set, the next onResume clears it and runs a forced fetch.
	 */
	public static boolean forceToRefresh = false;
    int[] colors;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.event_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));

		setHasOptionsMenu(true);
		screenName = SCREEN_NAME;

		getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

		Bundle bundle = getArguments();
		if (bundle != null) {
			key = bundle.getString("com.melralor.key") + "-actual";
			// The arguments must carry the type, because its value is read with toString.
			type = bundle.get("com.melralor.type").toString();
			if(getArguments().containsKey("course")) {
				courseSelected = getArguments().get("course");
			}
			if(getArguments().containsKey("filterKey")) {
				filterKey = getArguments().get("filterKey").toString();
			}
		}

		// EventActivity, or EventAlumniActivity (no tabs there) for the alumni list.
		activity = (ActivityMelralor) getActivity();

		// Eight colour keys, passed to the adapter in this order.
		String[] keys = new String[] { "text_color2", "text_color1", "text_color2", "text_color2", "text_color1", "text_color1", "text_color2", "text_color2" };

		colors = StyleMelralor.getColors("event", keys, activity.colorsMap);

		// Shows the tab bar whenever this list is built, but only in hosts whose layout has
		// R.id.tabs.
		if (activity.findViewById(R.id.tabs) != null) {
			activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
		}
		activity.setTitle(getString(R.string.event_list_title_text_view));

		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.event_container, this);

		mEmptyList = view.findViewById(R.id.event_list_empty);

		mItems = EventModel.getInstance().getEventList(key);
		mAdapter = new EventAdapterNew(getActivity(), mItems, colors, key);

		ListView listView = view.findViewById(R.id.event_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		isVisible = true;
		updateAdapter = false;

        // The first fetch is not forced; pull to refresh (onRefresh) passes true instead.
        executeTask(false);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent , View view , int position , long id ) {

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// position counts rows of mItems, the list bound to the adapter.
		EventVO event = mItems.get(position);

		Bundle bundle = new Bundle();
		bundle.putSerializable("event", event);
		bundle.putSerializable("com.melralor.key", key);
		EventDetailFragmentNew eventDetailFragment = new EventDetailFragmentNew();

		eventDetailFragment.setArguments(bundle);

		fragmentTransaction.replace(R.id.main_container, eventDetailFragment);

		// Added to the back stack as "DETAIL", so Back returns to this list.
		fragmentTransaction.addToBackStack("DETAIL");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}
	
	 //Method in which you can add menu items in your activity
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        inflater.inflate(R.menu.menu_event, menu);

        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // With no saved role, userRoleId is null and neither check matches, so the new button
        // stays.
        String userRoleId = sharedPref.getString("roleId", null);

        if(Role.STUDENT.getRole().equals(userRoleId) || Role.ALUMNI.getRole().equals(userRoleId)) {
            menu.removeItem(R.id.menu_event_new);
        } else {
            MenuItem item = menu.findItem(R.id.menu_event_new);
            item.setIcon(StyleMelralor.getImage(getContext(), "head_new_btn"));
        }

		// The add and send buttons are never shown in this list.
		menu.removeItem(R.id.menu_event_add);
		menu.removeItem(R.id.menu_event_send);

		// Alumni lists offer the filter (handled in onOptionsItemSelected); its icon tells whether
		// one is saved.
		if (key.contains("alumni")) {
			menuItem = menu.add(Menu.NONE, R.id.menu_filter, Menu.NONE, R.string.filter_list_title);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			validateMenuItem(menuItem);
		}

    }

	private void validateMenuItem(MenuItem menuItem) {
		if (menuItem != null) {
			String filterId = FilterModel.getInstance().getFilter(filterKey);
			// A null or empty filter id shows the no-filter icon; any other value shows the
			// subscribed icon.
			if(filterId !=null && filterId.length() >0){
				menuItem.setIcon(R.drawable.head_subcription_btn);
			} else {
				menuItem.setIcon(R.drawable.head_no_filter_icon);
			}
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		// For alumni keys only the filter item is handled; the new-event path below is skipped.
		if(key.contains("alumni")) {
			switch (item.getItemId()) {
				case R.id.menu_filter:
				Intent filterScreen = new Intent(getActivity(), FilterActivity.class);
				HashMap<String, Object> content = new HashMap<>();
				content.put("com.melralor.key", key);
				content.put("KEY_FILTER", filterKey);
				content.put("KEY_SCREEN", getString(R.string.filter_list_title));

				filterScreen.putExtra("com.melralor.content", content);
				// Request code 200. onActivityResult refreshes only when the result code equals it
				// too.
				startActivityForResult(filterScreen, 200);
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}

		} else {
			// Handle presses on the action bar items
			switch (item.getItemId()) {
				case R.id.menu_event_new:

					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

					// From the dashboard, the class registered for the course module's activity is
					// started by reflection with request code 200. It carries a TYPE_NEW content
					// with this key, and this activity's class under "class".
					if("TYPE_DASH".equals(type)){
						String classCourse = ModulesModel.getInstance().getClass("course", "activity");
						HashMap<String, Object> content = new HashMap<>();
						content.put("com.melralor.type", "TYPE_NEW");
						content.put("com.melralor.key", key);
						HashMap<String, Object> params = new HashMap<>();
						params.put("com.melralor.type", "TYPE_NO_DASH");
						params.put("com.melralor.key", "com.melralor.dashProfessor");
						params.put("class", getActivity().getClass());
						params.put("com.melralor.content", content);
						ReflectionMelralor.startActivityForResult(getActivity(), this, classCourse, params, 200);
					} else if("TYPE_COURSE".equals(type)){

						// From a course, the form is pushed onto the back stack in this activity
						// with only the course as its argument.
						EventNewFragment eventNewFragment = new EventNewFragment();
						Bundle bundle = new Bundle();
						if (courseSelected != null) {
							bundle.putSerializable("course", (Serializable) courseSelected);
						}

						eventNewFragment.setArguments(bundle);

						fragmentTransaction.replace(R.id.main_container, eventNewFragment);

						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
						fragmentManager.executePendingTransactions();
					}
				// Both branches fall through to here. For every item, the result of
				// super.onOptionsItemSelected is returned.
				default:
					break;
			}

			return super.onOptionsItemSelected(item);
		}
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();

        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", sharedPref.getString("userId", null));
        parameters.put("userNC", sharedPref.getString("userNC", null));
        parameters.put("roleId", sharedPref.getString("profile", null));
        parameters.put("userData", Constants.getUserDataJSON(sharedPref.getString("userData", null)));
        parameters.put("userToken", sharedPref.getString("userToken", "NOMOODLE"));
        // Maximum list size as a string, "40" when none is saved.
        parameters.put("numMax", sharedPref.getString("numMaxList", "40"));
        parameters.put("TYPE", "ACTUAL");
        parameters.put("FROM", "USER");
        // FROM and SOURCE are overwritten below when a course was passed.
        parameters.put("SOURCE", "BOTH");

		// On a JSON error "profile" has already been put, and "branch" falls back to "-".
		try {
			parameters.put("profile", sharedPref.getString("profile", null));
			JSONObject jsonUserData = JsonParser.createJSONObject(sharedPref.getString("userData", null));
			// getString throws JSONException when "brancheId" is absent, which leads to the "-"
			// branch.
			String branchId = jsonUserData.getString("brancheId");
			if (branchId != null && !branchId.equals("") && !branchId.equals(null)) {
				parameters.put("branch", branchId);
			} else {
				parameters.put("branch", "-");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			parameters.put("branch", "-");
		}

		String filterId = FilterModel.getInstance().getFilter(filterKey);
		// A null filter is sent as an empty string.
		if (filterId != null) {
			parameters.put("filters", filterId);
		} else {
			parameters.put("filters", "");
		}


        if (courseSelected != null) {
            // Course fields are read by reflection, by getter name, from the VO class registered
            // for the course module.
            String classVO = ModulesModel.getInstance().getClass("course", "vo");
            String typeId = ReflectionMelralor.getStringField(classVO, courseSelected, "getTypeId");
            String courseIdLMS = ReflectionMelralor.getStringField(classVO,courseSelected, "getCourseIdLMS");
            JSONObject courseData = ReflectionMelralor.getJsonObjectField(classVO,courseSelected, "getCourseData");
            String courseId = ReflectionMelralor.getStringField(classVO,courseSelected, "getCourseId");
            String courseNC = ReflectionMelralor.getStringField(classVO,courseSelected, "getCourseNC");

            parameters.put("FROM", "COURSE");
            // SOURCE takes the course's type id in place of "BOTH".
            parameters.put("SOURCE", typeId);
            parameters.put("courseIdLMS", courseIdLMS);
            parameters.put("courseData", courseData);
            parameters.put("courseId", courseId);
            parameters.put("courseNC", courseNC);
        }

        return parameters;
    }

    private void executeTask(boolean isPullToRefresh) {

        EventTask task;

        // A new EventTask is made per call. The force flag is true for pull to refresh, for
        // matching activity results and for forceToRefresh.
        task = new EventTask(getActivity());
        task.setForceRefresh(isPullToRefresh);
        task.setFragment(this);
        task.setKey(key);

        task.executeTask("ACTION_GET_EVENT_LIST_NEW", "eventGetListClientV2", getParameters());
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isVisible = true;

		// Example: a child started with request code 200 triggers a refresh only if it finishes
		// with result code 200. RESULT_OK is -1 and does not match.
		if (requestCode == resultCode) {
			// onResume runs after this callback and consumes the flag, running executeTask(true)
			// too.
			forceToRefresh = true;
            executeTask(true);
        }
	}

	@Override
	public void onResume() {
		super.onResume();

		// The empty-state view follows the current size of mItems.
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

		FragmentMelralor.updateLastUpdate(EventModel.getInstance().getLastUpdate(key), activity);

		if (forceToRefresh) {
			// Cleared before fetching, so one request gives exactly one forced fetch.
			forceToRefresh = false;
			executeTask(true);
		}

		if (updateAdapter) {
			FragmentMelralor.setVisibilityEmptyList(mEmptyList, EventModel.getInstance().getEventList(key), mAdapter);
			updateAdapter = false;
		}

		isVisible = true;
	}

	@Override
	public void onPause(){
		super.onPause();
		isVisible = false;

		// Alumni lists re-read the saved filter so the menu icon matches it.
		if(key.contains("alumni")) {

			validateMenuItem(menuItem);
		}
	}
}

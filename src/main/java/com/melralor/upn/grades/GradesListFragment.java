/*
 * Shows a student's grades for one course. onCreateView reads the key and course from the
 * "com.melralor.content" argument map, fills the course header, binds a GradesAdapter to the
 * GradesModel list cached for that key, marks "grd" notifications for the course as read, and
 * starts a GradesTask. Swipe-to-refresh starts it again with force refresh. The key, adapter,
 * empty-list view, swipe layout, visibility flag and activity are public statics shared across
 * instances, and onDestroy clears them only while they still belong to this fragment's activity.
 * Tapping a row that has sub-components opens GradesSubComponentListFragment on the back stack.
 */
package com.melralor.upn.grades;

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
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.grades.model.GradesModel;
import com.melralor.upn.grades.model.GradesVO;

import java.util.HashMap;
import java.util.List;

public class GradesListFragment extends FragmentMelralor implements
	SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private static final String SCREEN_NAME = "GRADES STUDENT";
	/**
	 * Static, so the most recently created view sets it. executeTask and onResume read it to pick
	 * the model entry.
	 */
	public static String key;
	public static TextView mEmptyList;
	public static GradesAdapter mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	private CourseVO courseSelected;
	/**
	 * True from onCreateView or onResume until onPause, or until onDestroy clears it.
	 */
	public static boolean isVisible;
	public static GradesActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.grades_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;

		// The host must be a GradesActivity, or this cast throws.
		activity = (GradesActivity) getActivity();
		Bundle requiredData = getArguments();
		if (requiredData != null) {
			// Arguments must hold the "com.melralor.content" map with a course. courseSelected is
			// used below without a null check.
			HashMap<String, Object> sentData = (HashMap<String, Object>) requiredData.getSerializable("com.melralor.content");
			key = (String) sentData.get("com.melralor.key");
			courseSelected = (CourseVO) sentData.get("course");
		}

        // The heading is not shown on this screen
        View headingView = rootView.findViewById(R.id.heading);
        headingView.setVisibility(View.GONE);

        activity.setTitle(activity.getString(R.string.grades_list_title_text_view));

        TextView courseName = (TextView) rootView.findViewById(R.id.grades_course_name_text_view);
        TextView courseCode = (TextView) rootView.findViewById(R.id.grades_course_code_text_view);

        // Without a course argument courseSelected is null, and these calls throw.
        courseName.setText(courseSelected.getCourseName());
        courseCode.setText(courseSelected.getCourseCodeDisplay());

        // Look up the SwipeRefreshLayout and set its color scheme
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.grades_container, GradesListFragment.this);

        mEmptyList = (TextView) rootView.findViewById(R.id.grades_empty_list_textview);
        // Shows the cached list for this key at once, before the task started below has finished.
        List<GradesVO> gradesList = GradesModel.getInstance().getGradesList(key);
        mAdapter = new GradesAdapter(getActivity(), gradesList);
        ListView listView = (ListView) rootView.findViewById(R.id.grades_list_listview);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(GradesListFragment.this);
        setHasOptionsMenu(true);
        // Clears "grd" notifications for this course id, passing null as the second argument.
        NotificationCore.markRead("grd", null, courseSelected.getCourseId());

        isVisible = true;
        // Starts a non-forced load, while onRefresh passes true instead.
        executeTask(false, courseSelected);

        return rootView;
    }

	@Override
	public void onRefresh() {
		executeTask(true, courseSelected);
	}

	/**
	 * Create the HashMap of parameters sent with the request.
	 * @param courseSelected course selected
	 * @return HashMap of parameters
	 */
	private HashMap<String, Object> getParameters(CourseVO courseSelected) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Preferences are stored in a file named after the package. Missing entries come back as
		// null and are still put in the map.
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		String userNC = prefs.getString("userNC", null);
		String userPP = prefs.getString("profile", null);
		String studentId = prefs.getString("userId", null);

        params.put("userNC", userNC);
        // The "profile" preference is sent as roleId.
        params.put("roleId", userPP); // Profile
        params.put("userId", studentId);
        // The same user id goes out under both userId and studentId.
        params.put("studentId", studentId);

        params.put("courseId", courseSelected.getCourseId());
		params.put("courseSection", courseSelected.getSection());
		params.put("period", courseSelected.getPeriod());

		return params;

	}

	/**
	 * Execute service inside a async-task that executes the service request
	 * @param isForceRefresh
	 *            is forced refreshed
	 * @param courseSelected
	 *            current selected course
	 */
	private void executeTask(boolean isForceRefresh, CourseVO courseSelected) {
		// Builds a new task for each call, so a refresh never reuses an earlier one.
		GradesTask coursesTask = new GradesTask(getActivity());
		coursesTask.setForceRefresh(isForceRefresh);
		coursesTask.setKey(key);
		coursesTask.executeTask(GradesConstants.ACTION_GET_GRADES, GradesConstants.GRADES_GRD_BY_COURSE_CLIENT, getParameters(courseSelected));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the date and list size from the model again, so a return to this screen shows the
		// latest cached state.
		FragmentMelralor.updateLastUpdate(GradesModel.getInstance().getLastUpdate(key), activity);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesModel.getInstance().getGradesList(key).size());
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only clear the shared fields if they still belong to this fragment.
		if (activity == getActivity()) {
			// These statics are reset only when no newer fragment has taken them over.
			isVisible = false;
			mEmptyList = null;
			mAdapter = null;
			mSwipeRefreshLayout = null;
			activity = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GradesVO itemData = (GradesVO) parent.getItemAtPosition(position);

        // Rows without sub-components ignore taps. getSubComponent must not return null.
        if (itemData.getSubComponent().size() > 0) {

            HashMap<String, Object> dataSend = new HashMap<String, Object>();
            dataSend.put("course", courseSelected);
            // The detail fragment receives the course, the tapped row's sub-components under
            // "grades", and this screen's name.
            dataSend.put("grades", itemData.getSubComponent());
            dataSend.put("SCREEN_NAME", SCREEN_NAME);
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.melralor.content", dataSend);

            GradesSubComponentListFragment fragment = new GradesSubComponentListFragment();
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, fragment);

            // Adds the transaction to the back stack, so Back returns to this list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // Runs the replace at once instead of leaving it queued until later.
            fragmentManager.executePendingTransactions();
        }
	}

}

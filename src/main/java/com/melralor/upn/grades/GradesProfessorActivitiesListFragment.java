/*
 * Shows the activities of one course and drives their loading. onCreateView reads the key, course
 * and tabs flag from the arguments bundle, binds the model's list for that key to the adapter and
 * starts a normal load. A pull to refresh repeats the load with a forced refresh. Tapping a row
 * opens the grades-by-activity fragment, with the tapped activity's id as that fragment's key. The
 * static fields hold the key, host activity, swipe layout, adapter, empty-list label and
 * visibility flag, so they are shared by every instance and the last one created overwrites them.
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
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.grades.model.ActivitiesVO;
import com.melralor.upn.grades.model.GradesProfessorActivitiesModel;

import java.util.HashMap;
import java.util.List;

public class GradesProfessorActivitiesListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private List<ActivitiesVO> mItems;

    private CourseVO courseSelected;

    private static final String SCREEN_NAME = "GRADES PROFESSOR CONCEPT LIST";
    /**
     * Chooses which list and last-update time the model returns, and is passed on to the task;
     * being static, a newer instance replaces it for all.
     */
    public static String key;

    public static GradesActivity activity;

    //reference to swipe
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static GradesProfessorActivitiesAdapter mAdapter;
    public static TextView mEmptyList;

    /**
     * True from creation or resume until onPause.
     */
    public static boolean isVisible;

    //region Inherited methods

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.grades_professor_activities_list_view_normal_p_style1, container, false);

        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        activity = (GradesActivity) getActivity();

        activity.getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        boolean Tabs = false;

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // Arguments must hold a HashMap under "com.melralor.content"; the cast is unchecked.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            key = (String) content.get("com.melralor.key");

            // The course is set only when the "course" entry exists, yet executeTask below reads
            // it unconditionally, so callers must always supply it.
            if (content.containsKey("course")) {

                courseSelected = (CourseVO) content.get("course");

                TextView mCourseName = v.findViewById(R.id.grades_professor_activities_course_name_textview);
                TextView mCourseId = v.findViewById(R.id.grades_professor_activities_course_id_textview);

                mCourseName.setText(courseSelected.getCourseName());
                mCourseId.setText(courseSelected.getCourseCodeDisplay());

                // The tabs flag is read only when a course is present; a false value leaves the
                // tabs view unchanged rather than hiding it.
                if (content.containsKey("com.melralor.tabs")) {
                    Tabs = (boolean) content.get("com.melralor.tabs");
                }

            }
        }

        activity.setTitle(getString(R.string.grades_list_title_text_view));

        if (Tabs) {
            activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        }

        // This fragment is passed as the refresh listener, so a pull gesture reaches onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.activities_container, this);

        mEmptyList = v.findViewById(R.id.grades_activities_empty_list_textview);

        // The model's list is handed to the adapter, so the adapter and mItems back the same list
        // and their positions agree in onItemClick.
        mItems = GradesProfessorActivitiesModel.getInstance().getActivitiesList(key);

        mAdapter = new GradesProfessorActivitiesAdapter(getActivity(), mItems);

        ListView mListView = (ListView) v.findViewById(R.id.grades_professor_activities_listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        isVisible = true;

        // Initial load without forcing; onRefresh passes true instead.
        executeTask(false, courseSelected);

        return v;
    }


    //end region

    /***
     * Method called when a pull refresh action is detected
     */
    @Override
    public void onRefresh() {

        executeTask(true, courseSelected);
    }


    /**
     * Builds the request map from the shared preferences file named after the package; a missing
     * preference becomes a null value. courseData comes from courseSelected rather than from vo,
     * which is the same object here because both callers pass courseSelected.
     */
    private HashMap<String, Object> getParameters(CourseVO vo) {
        HashMap<String, Object> mParams = new HashMap<>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mParams.put("userNC", prefs.getString("userNC", null));
        mParams.put("roleId", prefs.getString("profile", null));
        mParams.put("userId", prefs.getString("userId", null));
        mParams.put("courseNC", vo.getCourseId());
        mParams.put("userData", prefs.getString("userData", null));
        mParams.put("courseData", courseSelected.getCourseData());
        return mParams;
    }

    /**
     * The key is set on the task before it runs, so its result is tied to the same model entry
     * this fragment reads.
     */
    void executeTask(boolean forceReload, CourseVO vo) {
        GradesTask mTask = new GradesTask(getActivity());
        mTask.setForceRefresh(forceReload);
        mTask.setKey(key);
        mTask.executeTask("ACTION_GET_ACTIVITIES", "activityGetListClient", getParameters(vo));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


        // The position indexes mItems directly, because the ListView has no header rows and the
        // adapter wraps this same list.
        ActivitiesVO selectedActivity = mItems.get(position);

        GradesProfessorGradesByActivityListFragment fragment = new GradesProfessorGradesByActivityListFragment();

        // The detail fragment receives the activity id as its key, plus the course and activity
        // objects it reads in its own onCreateView.
        HashMap<String, Object> mTabs = new HashMap<>();
        mTabs.put("com.melralor.key", selectedActivity.getActivityId());
        mTabs.put("course", courseSelected);
        mTabs.put("activity", selectedActivity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.content", mTabs);
        fragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.main_container, fragment);
        // Adding to the back stack lets Back return to this list; executePendingTransactions then
        // applies the replacement at once instead of on a later loop pass.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the last-update time and the list size from the model on each resume, so the
        // header and the empty-list label reflect data loaded while paused.
        updateLastUpdate(GradesProfessorActivitiesModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, GradesProfessorActivitiesModel.getInstance().getActivitiesList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

}

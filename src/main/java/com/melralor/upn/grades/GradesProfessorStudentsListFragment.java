/*
 * Builds the student list for one course. onCreateView reads the key, course and an optional tabs
 * flag from the arguments, fills the header and binds the adapter to the model's list for the key.
 * It then starts a GradesTask with ACTION_GET_STUDENTS; pull-to-refresh repeats the task with
 * forceRefresh set. Shared views and state live in public static fields that each new instance
 * overwrites. onItemClick builds the bundle that GradesProfessorGradesByStudentListFragment reads
 * in its onCreateView.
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
import com.melralor.upn.grades.model.GradesProfessorStudentsModel;
import com.melralor.upn.grades.model.StudentsVO;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the students of the selected course. Tapping one opens that student's grades, with the
 * course and student ids as the key.
 */
public class GradesProfessorStudentsListFragment  extends FragmentMelralor implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned to the inherited screenName in onCreateView.
     */
    private static final String SCREEN_NAME = "GRADES PROFESSOR STUDENT LIST";

    public static GradesActivity activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static GradesProfessorStudentsAdapter mAdapter;
    public static String key;
    public static TextView mEmptyList;
    public static boolean isVisible;

    private CourseVO courseSelected;
    /**
     * The same list object is given to the adapter, so onItemClick can index it by the tapped
     * position.
     */
    private List<StudentsVO> mItems;

    public GradesProfessorStudentsListFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays false unless the arguments hold both a course and a "com.melralor.tabs" entry.
        Boolean haveTabs = false;
        View rootView = inflater.inflate(R.layout.grades_professor_students_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        activity = ((GradesActivity) getActivity());

        // Hides the separator view found in the activity window's decor view.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if(bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");

            key = (String) content.get("com.melralor.key");

            if (content.containsKey("course")) {
                courseSelected = (CourseVO) content.get("course");
                TextView mCourseText = (TextView) rootView.findViewById(R.id.grades_professor_students_course_name_textview);
                TextView mCourseId = (TextView) rootView.findViewById(R.id.grades_professor_students_course_id_textview);
                mCourseText.setText(courseSelected.getCourseName());
                mCourseId.setText(courseSelected.getCourseCodeDisplay());

                if(content.containsKey("com.melralor.tabs"))
                {
                    haveTabs = (Boolean) content.get("com.melralor.tabs");
                }
            }
        }

        // Set title and tabs for the Activity
        activity.setTitle(getString(R.string.grades_list_title_text_view));

        // This method only ever makes the tabs visible. GradesProfessorGradesByStudentListFragment
        // hides them when it opens.
        if (haveTabs) {
            activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
        }

        // Pull to Refresh Code
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.students_container, this);

        mEmptyList = (TextView) rootView.findViewById(R.id.grades_students_empty_list_textview);

        // The list is read once from the model for this key and shared with the adapter.
        mItems = GradesProfessorStudentsModel.getInstance().getStudentsList(key);
        mAdapter = new GradesProfessorStudentsAdapter(getActivity(), mItems);
        ListView myListView = (ListView) rootView.findViewById(R.id.grades_professor_students_listview);
        myListView.setAdapter(mAdapter);
        myListView.setOnItemClickListener(this);

        setHasOptionsMenu(true);
        isVisible = true;

        // Launch Task
        executeTask(false, courseSelected);

        return rootView;

    }

    @Override
    public void onRefresh() {
        executeTask(true, courseSelected);
    }


    /**
     * Here userId is the logged-in user's id from preferences, unlike the per-student request.
     * courseIdLMS is sent only in this request. Missing preference entries become null values.
     */
    private HashMap<String, Object> getParameters(CourseVO courseselected) {

        HashMap<String, Object> args = new HashMap<>();

        // Get user session data
        SharedPreferences completePrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String getUserId = completePrefs.getString("userNC", null);
        String getRoleId = completePrefs.getString("profile", null);
        String userId = completePrefs.getString("userId", null);

        args.put("userNC", getUserId);
        args.put("roleId", getRoleId);
        args.put("userId", userId);
        args.put("courseNC", courseselected.getCourseId());
        args.put("courseIdLMS", courseselected.getCourseIdLMS());

        args.put("userData", completePrefs.getString("userData", null));
        // Uses the field rather than the parameter; the callers pass the field, so both are the
        // same course.
        args.put("courseData" , this.courseSelected.getCourseData());

        return args;
    }

    private void executeTask(boolean forceRefresh, CourseVO courseSelected) {

        GradesTask mTask = new GradesTask(getActivity());
        mTask.setForceRefresh(forceRefresh);
        mTask.setKey(key);

        // Call Task
        mTask.executeTask("ACTION_GET_STUDENTS", "gradesGetStudentListClient", getParameters(courseSelected));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Position indexes mItems directly, which matches the rows because the adapter wraps this
        // list.
        StudentsVO item = mItems.get(position);

        GradesProfessorGradesByStudentListFragment itemFragment = new GradesProfessorGradesByStudentListFragment();

        HashMap<String, Object> content = new HashMap<String,Object>();
        // The course and student ids become the next screen's key for its model lookup and its
        // task.
        content.put("com.melralor.key", courseSelected.getCourseId() + "-" + item.getStudentId());
        content.put("course", courseSelected);
        content.put("student", item);

        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.content", content);
        itemFragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.main_container, itemFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Performs the replace at once so the new fragment is created before this method returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update the date of last update
        FragmentMelralor.updateLastUpdate(GradesProfessorStudentsModel.getInstance().getLastUpdate(key), activity);
        // The empty-list text depends on the model's current size for this key.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesProfessorStudentsModel.getInstance().getStudentsList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}

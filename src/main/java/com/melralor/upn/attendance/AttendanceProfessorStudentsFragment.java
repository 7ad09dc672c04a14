/*
 * Shows a professor the students of one course, drawing the rows from the
 * AttendanceModel_Professor_Students cache under a key taken from the fragment arguments.
 * onCreateView reads the arguments, binds the adapter to the cached list for that key and starts a
 * load task. A swipe refresh and, for PROFESSOR_DASH only, a pending forceToRefresh flag in
 * onResume start a forced load. Tapping a row opens AttendanceStudentFragment with an argument map
 * of the same layout. Most view and state fields are static, so the instance created most recently
 * overwrites them.
 */
package com.melralor.upn.attendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.melralor.upn.app.Constants;
import com.melralor.upn.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.upn.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.upn.course.model.CourseVO;

import java.util.HashMap;
import java.util.List;

public class AttendanceProfessorStudentsFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "ATTENDANCE PROFESSOR STUDENT LIST";
    /**
     * The cache lookup key. It is read by the model calls and passed to every task, so the list
     * shown and the data loaded stay tied to one course.
     */
    public static String key;
    /**
     * True from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static AttendanceProfessorStudentsAdapter mAdapter;
    public static TextView mEmptyList;
    private AttendanceConstants.TYPE type;
    private List<Attendance_Professor_StudentsVO> mItems;
    private CourseVO courseSelected;
    public static AttendanceActivity activity;
    /**
     * A one-shot request for a reload, read and cleared in onResume.
     */
    public static boolean forceToRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.attendance_professor_student_fragment, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        // The host must be an AttendanceActivity, or this cast throws ClassCastException.
        activity = (AttendanceActivity) getActivity();
        View view = getActivity().getWindow().getDecorView();
        View divider = view.findViewById(R.id.main_separator);
        divider.setVisibility(View.GONE);

        // Get bundle data
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The same "com.melralor.content" map layout is written by onItemClick for
            // AttendanceStudentFragment, so key names must match on both sides.
            HashMap<String, Object> hashMap = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            // Without arguments, key, type and courseSelected keep their earlier values: key from
            // the last instance, the other two null.
            key = (String) hashMap.get("com.melralor.key");
            type = (AttendanceConstants.TYPE) hashMap.get("com.melralor.type");
            courseSelected = (CourseVO) hashMap.get("course");
        }

        // Change Title
        String courseName = getString(R.string.att_list_title_text_view);
        activity.setTitle(courseName);

        // Setup refresh layout
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.session_container, this);

        // Setup list of students
        mEmptyList = (TextView) rootView.findViewById(R.id.att_student_empty_list);
        // The adapter and onItemClick both use this same list, so a clicked position indexes the
        // row that was drawn.
        mItems = AttendanceModel_Professor_Students.getInstance().getAttList(key);
        mAdapter = new AttendanceProfessorStudentsAdapter(getActivity(), mItems);
        ListView listView = (ListView) rootView.findViewById(R.id.attenProfessorStudentList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // course info
        TextView prof_course_name = (TextView) rootView.findViewById(R.id.course_name);
        TextView prof_course_id = (TextView) rootView.findViewById(R.id.course_id);
        prof_course_name.setText(courseSelected.getCourseName());
        prof_course_id.setText(courseSelected.getCourseCodeDisplay());

        isVisible = true;
        // The first load passes false, while a swipe refresh passes true.
        executeTask(false);

        return rootView;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_attendance, menu);
        // Only the detail and save items are removed here; the entries that remain stay in the
        // action bar.
        menu.removeItem(R.id.menu_attendance_detail);
        menu.removeItem(R.id.menu_attendance_save);

        // Remove the graph option when there is no graph data
        if (AttendanceModel_Professor_Students.getInstance().getGraphData(key) == null) {
            menu.removeItem(R.id.menu_attendance_graph);
        }
    }

    /**
     * Each call builds a new AttendanceTask with the current key and a fresh parameter map.
     */
    void executeTask(boolean forceRefresh) {
        // Execute task to load list of attendance
        AttendanceTask task = new AttendanceTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask("ACTION_GET_ATT_PROFESSOR_STUDENTS_LIST", "attendanceGetStudentListClient", getParameters());
    }


    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> postData = new HashMap<>();

        Context context = getActivity();
        // Reads the preferences file named after the package; a missing entry puts a null value
        // into the map.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        postData.put("userId", sharedPreferences.getString("userId", null));
        postData.put("userNC", sharedPreferences.getString("userNC", null));
        postData.put("roleId", sharedPreferences.getString("profile", null));
        String userDataStr = sharedPreferences.getString("userData", null);
        postData.put("userData", Constants.getUserDataJSON(userDataStr));

        // The course fields are added only when a course was passed in.
        if (this.courseSelected != null) {
            postData.put("courseNC", this.courseSelected.getCourseId());
            postData.put("courseIdLMS", this.courseSelected.getCourseIdLMS());
            postData.put("courseData", this.courseSelected.getCourseData());
        }

        return postData;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AttendanceStudentFragment fragment = new AttendanceStudentFragment();

        // Create the bundle and pass the data
        Bundle bundle = new Bundle();
        HashMap<String, Object> hashMap = new HashMap<>();
        // The course and student ids become the detail fragment's key, so that screen's cached
        // data is per student of this course.
        hashMap.put("com.melralor.key", courseSelected.getCourseId() + "-" + mItems.get(position).getStudentId());
        hashMap.put("course", this.courseSelected);
        hashMap.put("com.melralor.type", this.type);
        hashMap.put("student", mItems.get(position));
        // The detail fragment takes this as its screenName.
        hashMap.put("SCREEN_NAME", "ATTENDANCE PROFESSOR STUDENT DETAIL");
        bundle.putSerializable("com.melralor.content", hashMap);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, fragment);
        // The back stack entry lets Back return to this list.
        fragmentTransaction.addToBackStack(null);

        // Commit and force a quick executing.
        fragmentTransaction.commit();
        // Runs the replace at once, not on a later pass of the main thread.
        fragmentManager.executePendingTransactions();
    }


    @Override
    public void onResume() {
        super.onResume();

        FragmentMelralor.updateLastUpdate(AttendanceModel_Professor_Students.getInstance().getLastUpdate(key), activity);

        if (forceToRefresh) {
            // The flag is cleared before the type check, so a set flag is consumed even when no
            // reload follows.
            forceToRefresh = false;
            if (AttendanceConstants.TYPE.PROFESSOR_DASH.equals(type))
                executeTask(true);
        }

        // The empty-list label is set again from the cached list size on each resume.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, AttendanceModel_Professor_Students.getInstance().getAttList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

}

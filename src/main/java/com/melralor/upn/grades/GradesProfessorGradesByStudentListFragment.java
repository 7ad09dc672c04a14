/*
 * Shows a professor one student's grades in one course. onCreateView reads the key, course and
 * student from the arguments bundle and fills the header. It binds a GradesAdapter to the model's
 * list for that key and starts a GradesTask; onRefresh starts the task again with forceRefresh
 * set. The activity, swipe layout, key, adapter, empty-list view and visibility flag are public
 * static fields, so each new instance overwrites the values any earlier one left there. Tapping a
 * row that has sub-components replaces the main container with GradesSubComponentListFragment and
 * puts it on the back stack.
 */
package com.melralor.upn.grades;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.upn.grades.model.GradesVO;
import com.melralor.upn.grades.model.StudentsVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class GradesProfessorGradesByStudentListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Assigned to the inherited screenName in onCreateView. It is also passed to
     * GradesSubComponentListFragment, which takes it as its own screenName.
     */
    private static final String SCREEN_NAME = "GRADES PROFESSOR STUDENT DETAIL";

    public static GradesActivity activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static, so the latest onCreateView sets it for every reader. Both the model lookup and the
     * task are keyed by it.
     */
    public static String key;
    public static GradesAdapter mAdapter;
    public static TextView mEmptyList;
    /**
     * True from onCreateView or onResume until onPause; it stays static so other code can check
     * whether this screen is showing.
     */
    public static boolean isVisible;

    /**
     * Only filled when the arguments contain "course". getParameters calls methods on it, so the
     * arguments must include a course.
     */
    private CourseVO courseSelected;
    private StudentsVO studentSelected;

    public GradesProfessorGradesByStudentListFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        View rootView = inflater.inflate(R.layout.grades_professor_grd_by_stu_list_view_normal_p_style1, container,
                false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));


        screenName = SCREEN_NAME;
        activity = ((GradesActivity) getActivity());

        Bundle bundle = getArguments();
        // Without arguments, key and studentSelected stay null. The code below reads
        // studentSelected, so the bundle built by the student list's onItemClick is expected.
        if (bundle != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");

            // The key selects this screen's list in the model and is given to the task. The
            // student list passes the course and student ids here.
            key = (String) content.get("com.melralor.key");

            if (content.containsKey("course")) {

                courseSelected = (CourseVO) content.get("course");
                TextView mCourseText = (TextView) rootView.findViewById(R.id.grades_professor_grd_by_stu_course_name_textview);
                TextView mCourseId = (TextView) rootView.findViewById(R.id.grades_professor_grd_by_stu_course_id_textview);
                mCourseText.setText(courseSelected.getCourseName());
                mCourseId.setText(courseSelected.getCourseCodeDisplay());
            }
            // Read without a containsKey check; it is used for the header and for every request.
            studentSelected = (StudentsVO) content.get("student");
        }

        activity.setTitle(getString(R.string.grades_list_title_text_view));

        // Hides the activity's tab strip, which the student list may have made visible.
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);

        TextView mNameText = (TextView) rootView.findViewById(R.id.grades_professor_grd_by_stu_student_textview);
        ImageView mImage = (ImageView) rootView.findViewById(R.id.grades_professor_grd_by_stu_student_imageview);

        mNameText.setText(studentSelected.getStudentName());
        // An empty URL loads the placeholder resource directly. Any other URL loads remotely and
        // shows the placeholder while loading and on error.
        if (studentSelected.getUrl().equals("")) {
            Picasso.get().load(R.drawable.user_img_placeholder).error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder).into(mImage);
        }
        else {
            Picasso.get().load(studentSelected.getUrl()).error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder).into(mImage);
        }


        // Pull to Refresh Code
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.grades_container, this);

        mEmptyList = (TextView) rootView.findViewById(R.id.grades_professor_grd_by_stu_empty_textview);

        // The adapter wraps the model's list for this key, read once here. onResume only re-reads
        // its size to toggle the empty-list view.
        List<GradesVO> data = GradesProfessorGradesByStudentModel.getInstance().getStudentList(key);
        mAdapter = new GradesAdapter(getActivity(), data);
        ListView myListView = (ListView) rootView.findViewById(R.id.grades_professor_grd_by_stu_list_listview);
        myListView.setAdapter(mAdapter);
        myListView.setOnItemClickListener(this);

        setHasOptionsMenu(true);
        isVisible = true;

        // First load uses forceRefresh false. onRefresh is the only path here that passes true.
        executeTask(false, courseSelected, studentSelected);

        return rootView;
    }

    @Override
    public void onRefresh() {
        executeTask(true, courseSelected, studentSelected);
    }


    /**
     * Session values come from the app-private SharedPreferences named after the package; a
     * missing entry puts null in the map. Here userId is the selected student's id, not the
     * logged-in user's.
     */
    private HashMap<String, Object> getParameters(CourseVO courseSelected ,StudentsVO studentSelected) {

        HashMap<String, Object> args = new HashMap<>();

        // Get user session data
        SharedPreferences completePrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String getUserId = completePrefs.getString("userNC", null);
        String getRoleId = completePrefs.getString("profile", null);

        args.put("userNC", getUserId);
        args.put("roleId", getRoleId);
        args.put("userId", studentSelected.getStudentId());
        args.put("courseNC", courseSelected.getCourseId());
        args.put("userData", completePrefs.getString("userData", null));
        // Reads the field, not the parameter, but both hold the same course for every caller in
        // this class.
        args.put("courseData", this.courseSelected.getCourseData());

        return args;
    }

    private void executeTask(boolean forceRefresh, CourseVO courseSelected , StudentsVO studentSelected) {

        // A new task is made per call; setKey tags the request so the result can be matched to
        // this screen's model entry.
        GradesTask mTask = new GradesTask(getActivity());
        mTask.setForceRefresh(forceRefresh);
        mTask.setKey(key);

        // Call Task
        mTask.executeTask("ACTION_GET_GRADES_BY_STU", "gradesGetListClientV2", getParameters(courseSelected,studentSelected));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Update the date of last update
        FragmentMelralor.updateLastUpdate(GradesProfessorGradesByStudentModel.getInstance().getLastUpdate(key), activity);
        // Shows or hides the empty-list text from the size of the model's list for this key.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesProfessorGradesByStudentModel.getInstance().getStudentList(key).size());
        isVisible = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GradesVO item = (GradesVO) parent.getItemAtPosition(position);

        // Only rows with at least one sub-component open a drill-down; tapping other rows does
        // nothing.
        if (item.getSubComponent().size() > 0) {

            HashMap<String, Object> courseData = new HashMap<>();
            courseData.put("course", courseSelected);
            courseData.put("grades", item.getSubComponent());
            courseData.put("student", studentSelected);
            // Passes this screen's name on, so the sub-component screen reports under it.
            courseData.put("SCREEN_NAME", SCREEN_NAME);

            Bundle bundle = new Bundle();
            bundle.putSerializable("com.melralor.content", courseData);

            GradesSubComponentListFragment itemFragment = new GradesSubComponentListFragment();
            itemFragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.main_container, itemFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // Runs the replace at once instead of leaving it queued for the main thread.
            fragmentManager.executePendingTransactions();
        }
    }
}

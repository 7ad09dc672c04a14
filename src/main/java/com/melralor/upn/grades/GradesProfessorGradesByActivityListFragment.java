/*
 * Shows each student's grade for one activity and switches the rows between viewing and editing.
 * onCreateView reads the key, course and activity from the arguments, binds the model's list for
 * that key and starts a load that also sends the activity id. The options menu shows either an
 * edit item or a send item. Edit turns on the adapter's editMode and swaps every row to its
 * EditText, and send swaps them back and hides the keyboard. onDestroyView nulls the static
 * references that the other code reads.
 */
package com.melralor.upn.grades;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.grades.model.ActivitiesVO;
import com.melralor.upn.grades.model.GradesByActivityVO;
import com.melralor.upn.grades.model.GradesProfessorGradesByActivityModel;

import java.util.HashMap;
import java.util.List;

public class GradesProfessorGradesByActivityListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "GRADES PROFESSOR CONCEPT DETAIL";
    /**
     * Set from the arguments; the activities list fragment puts the tapped activity's id here. It
     * selects this screen's model list and last-update time.
     */
    public static String key;
    private ListView mList;

    private ActivitiesVO activitySelected;
    private CourseVO courseSelected;

    public static GradesActivity activity;

    //reference to swipe
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static GradesProfessorGradesByActivityAdapter mAdapter;
    public static TextView mEmptyList;

    private View view;

    /**
     * Captured in onCreateOptionsMenu so the handlers can swap them; only one of the two is meant
     * to be visible at a time.
     */
    private MenuItem mSendMenu;
    private MenuItem mEditMenu;

    public static boolean isVisible;

    //region Inherited methods

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.grades_professor_grd_by_act_list_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        activity = (GradesActivity) getActivity();

        activity.getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            key = (String) content.get("com.melralor.key");

            if (content.containsKey("course")) {

                courseSelected = (CourseVO) content.get("course");

                TextView mCourseName = view.findViewById(R.id.grades_professor_grd_by_act_course_name_textview);
                TextView mCourseId = view.findViewById(R.id.grades_professor_grd_by_act_course_id_textview);

                mCourseName.setText(courseSelected.getCourseName());
                mCourseId.setText(courseSelected.getCourseCodeDisplay());

            }

            // The activity is read outside the course check and is used just below, so the
            // arguments must always contain it.
            activitySelected = (ActivitiesVO) content.get("activity");

        }

        activity.setTitle(getString(R.string.grades_list_title_text_view));

        // Tabs are always hidden here, whatever the previous screen showed.
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);

        TextView mActivityText = view.findViewById(R.id.grades_professor_grd_by_act_activity_text_view);
        mActivityText.setText(activitySelected.getActivityName() + " / " + activitySelected.getActivityAverage());

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.grades_professor_grd_by_act_container, this);

        mEmptyList = view.findViewById(R.id.grades_professor_grd_by_act_empty_textview);

        List<GradesByActivityVO> mItems = GradesProfessorGradesByActivityModel.getInstance().getActivityList(key);

        mAdapter = new GradesProfessorGradesByActivityAdapter(getActivity(), mItems);

        mList = view.findViewById(R.id.grades_professor_grd_by_act_listview);
        // Lets views inside rows take focus, which the EditTexts need so that the adapter's focus
        // listener can write grades back.
        mList.setItemsCanFocus(true);
        mList.setAdapter(mAdapter);

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        isVisible = true;

        executeTask(false, courseSelected, activitySelected);

        return view;
    }

    //end region

    /***
     * Method called when a pull refresh action is detected
     */
    @Override
    public void onRefresh() {

        executeTask(true, courseSelected, activitySelected);
    }


    private HashMap<String, Object> getParameters(CourseVO cvo, ActivitiesVO avo) {
        HashMap<String, Object> mParams = new HashMap<>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mParams.put("userNC", prefs.getString("userNC", null));
        mParams.put("roleId", prefs.getString("profile", null));
        mParams.put("userId", prefs.getString("userId", null));
        mParams.put("courseNC", cvo.getCourseId());
        // Unlike the activities list, the request also names the activity whose grades are wanted.
        mParams.put("activityId", avo.getActivityId());
        mParams.put("userData", prefs.getString("userData", null));
        mParams.put("courseData", courseSelected.getCourseData());
        return mParams;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_grades, menu);
        MenuItem mEdit = menu.findItem(R.id.menu_grades_edit);
        mEditMenu = mEdit;
        MenuItem mSend = menu.findItem(R.id.menu_grades_send);
        mSendMenu = mSend;
        // The screen starts in viewing mode, so only the edit item is shown.
        mSend.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_grades_edit:
                // editMode is set before the loop so that rows built or rebound later, including
                // those getViewByPosition inflates, also show the EditText.
                mAdapter.editMode = true;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    View mView = mAdapter.getViewByPosition(i, mList);
                    TextView mGrade = mView.findViewById(R.id.grades_grd_by_act_grade_list_textview);
                    EditText mEditGrade = mView.findViewById(R.id.grade_edit_grade);
                    mEditGrade.setVisibility(View.VISIBLE);
                    mGrade.setVisibility(View.INVISIBLE);
                    // Each editor starts from the label's current text, for instance "14", so the
                    // field opens showing the grade already on screen.
                    mEditGrade.setText(mGrade.getText().toString());
                }
                mEditMenu.setEnabled(false);
                mEditMenu.setVisible(false);
                mSendMenu.setEnabled(true);
                mSendMenu.setVisible(true);
                return true;
            case R.id.menu_grades_send:
                // No EditText values are read here; each row's grade has already been stored by
                // the adapter's focus listener when that field lost focus.
                mAdapter.editMode = false;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    View mView = mAdapter.getViewByPosition(i, mList);
                    TextView mGrade = mView.findViewById(R.id.grades_grd_by_act_grade_list_textview);
                    EditText mEditGrade = mView.findViewById(R.id.grade_edit_grade);
                    mEditGrade.setVisibility(View.INVISIBLE);
                    mGrade.setVisibility(View.VISIBLE);
                }
                mEditMenu.setEnabled(true);
                mEditMenu.setVisible(true);
                mSendMenu.setEnabled(false);
                mSendMenu.setVisible(false);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the window token of this fragment's root view.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void executeTask(boolean forceReload, CourseVO cvo, ActivitiesVO avo) {
        GradesTask mTask = new GradesTask(getActivity());
        mTask.setForceRefresh(forceReload);
        mTask.setKey(key);
        mTask.executeTask("ACTION_GET_GRADES_BY_ACT", "gradesByActivityClient", getParameters(cvo, avo));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(GradesProfessorGradesByActivityModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, GradesProfessorGradesByActivityModel.getInstance().getActivityList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared static references so they do not outlive this view; code reading them
        // afterwards must expect null.
        activity = null;
        mSwipeRefreshLayout = null;
        mAdapter = null;
        mEmptyList = null;
    }

}

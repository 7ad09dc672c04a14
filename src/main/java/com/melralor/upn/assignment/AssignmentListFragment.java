/*
 * Lists the assignments for a filter key, and optionally for a selected course, from the
 * assignment model. It shows the cached list at once, then starts an AssignmentTask to fetch fresh
 * data, forced when the user swipes to refresh. Tapping a row replaces the list with the detail
 * fragment on the back stack. Several view references are static so other code can reach the live
 * list, and they are cleared only when this fragment's own view is destroyed.
 */
package com.melralor.upn.assignment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.assignment.model.AssignmentModel;
import com.melralor.upn.assignment.model.AssignmentVO;
import com.melralor.upn.course.model.CourseVO;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment to display list of tasks
 */
public class AssignmentListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "ASSIGNMENT LIST";
    /**
     * Static adapter, refresh layout and empty label point at the most recent list view; they are
     * set in onCreateView and cleared in onDestroyView.
     */
    public static AssignmentAdapter mAdapter;
    public static AssignmentActivity activity;
    /**
     * True between onCreateView or onResume and onPause, so other code can tell whether the list
     * is on screen.
     */
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;

    // Selected course
    private CourseVO courseSelected;

    // FILTER VALUES
    public static String key;

    @TargetApi(14)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // INFLATE VIEW WITH TEMPLATE
        View  view = inflater.inflate(R.layout.assignment_list_view_noral_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        // GET ACTIVITY
        activity = (AssignmentActivity) getActivity();

        Bundle arguments = getArguments();

        if (arguments != null){
            // getString returns null when the extra is absent, and the model is then asked for the
            // null key.
            key = arguments.getString("com.melralor.key");
            if (arguments.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }
        }

        // TAB'S CONFIG
        activity.setTitle(getString(R.string.task_list_title));

        // SWIPE REFRESH LAYOUT
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.task_container, this);

        // EMPTY MESSAGE
        mEmptyList = (TextView) view.findViewById(R.id.task_list_empty);

        // Cached tasks for the key are shown immediately, before the fetch below finishes.
        List<AssignmentVO> taskList = AssignmentModel.getInstance().getTaskList(key);

        // ADAPTER
        mAdapter = new AssignmentAdapter(getActivity(), taskList);

        // SET EMPTY MESSAGE
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, taskList.size());

        // LIST VIEW
        ListView mListView = (ListView) view.findViewById(R.id.task_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        isVisible = true;
        // A fetch that is not forced is started each time the view is created.
        executeTask(false);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int idTask, long arg3) {

        // GET SUPPORT FRAGMENT MANAGER
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // GET CURRENT DATA FROM ADAPTER
        AssignmentVO currentItem = mAdapter.getItem(idTask);

        Bundle bundle = new Bundle();
        // The task travels as a Serializable under KEY_TASK, which is the key the detail fragment
        // reads.
        bundle.putSerializable(AssignmentConstants.KEY_TASK, currentItem);


        Fragment detail =  new AssignmentDetailFragment();
        detail.setArguments(bundle);
        // START DETAIL FRAGMENT
        fragmentTransaction.replace(R.id.main_container, detail);
        // Added to the back stack so Back returns to this list instead of leaving the activity.
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {

        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // ADD INFO TO DO THE REQUEST
        parameters.put("userId", user.getString("userId", null));
        // Stored userData is sent as a parsed object and becomes empty if it is missing or
        // malformed.
        parameters.put("userData", Constants.getUserDataJSON(user.getString("userData", null)));
        parameters.put("userNC", user.getString("userNC", null));
        parameters.put("roleId", user.getString("profile", null));
        // "NOMOODLE" is sent as the token when none has been stored.
        parameters.put("userToken", user.getString("userToken", "NOMOODLE"));
        parameters.put(Constants.BANNER_ID, user.getString(Constants.BANNER_ID, null));
        // Course fields are sent only when a course came in the arguments; otherwise the request
        // covers all of the user's tasks.
        if (courseSelected != null) {
            parameters.put("courseIdLMS", courseSelected.getCourseIdLMS());
            parameters.put("courseData", courseSelected.getCourseData());
        }
        return parameters;
    }

    private void executeTask(boolean force) {

        // EXECUTING TASK
        AssignmentTask mTaskListTask = new AssignmentTask(getActivity());
        // The task gets the same key so its results land in the model under the list this fragment
        // reads.
        mTaskListTask.setForceRefresh(force);
        mTaskListTask.setKey(key);
        mTaskListTask.executeTask(AssignmentConstants.ACTION_GET_TASK_LIST, AssignmentConstants.ASSIGNMENTS_GET_LIST, getParameters());

    }

    public void onResume() {
        super.onResume();
        // DISPLAY LAST UPDATE
        FragmentMelralor.updateLastUpdate(AssignmentModel.getInstance().getLastUpdate(key), activity);
        // SET EMPTY MESSAGE
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, AssignmentModel.getInstance().getTaskList(key).size());
        isVisible = true;
    }

    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Statics are nulled only if they still point at this view's widgets, so a newer list
        // instance that replaced them keeps its references.
        if (view != null && view.findViewById(R.id.task_list_empty) == mEmptyList) {
            mAdapter = null;
            activity = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }
}

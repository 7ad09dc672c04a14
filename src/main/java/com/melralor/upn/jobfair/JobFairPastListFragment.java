/*
 * Lists past job fair events for a key built from the arguments plus "-past". The list is filled
 * at once from JobFairModel's cached list for that key, and a JobFairTask is started to fetch it;
 * the task receives this fragment and the key. Request parameters come from the user's
 * SharedPreferences and, when a course was passed, from that course object read by reflection.
 * Tapping a row replaces the main container with JobFairDetailFragment. The adapter, empty label,
 * swipe layout, activity and refresh flags are static, so they can be reached without an instance.
 * onDestroyView clears them only when they still belong to the view being destroyed.
 */
package com.melralor.upn.jobfair;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.jobfair.model.JobFairModel;
import com.melralor.upn.jobfair.model.JobFairVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobFairPastListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "JOB PAST LIST";
    private List<JobFairVO> mItems;
    /**
     * Each onCreateView that has arguments overwrites this static key for all instances. Without
     * arguments, it keeps its previous value.
     */
    public static String key;
    public static TextView mEmptyList;
    private String type;
    private Object courseSelected;
    /**
     * When this flag is set, the next onResume clears it and runs a forced fetch.
     */
    public static boolean forceToRefresh;

    public static JobFairAdapter mAdapter;
    private static String SPECIFIC_DATA_TYPE = "event";
    public static boolean isVisible;
    /**
     * When this flag is set, the next onResume reloads the adapter from the model's list for the
     * key and then clears it.
     */
    public static boolean updateAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static JobFairActivity activity;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.event_list_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        JobFairPastListFragment.activity = (JobFairActivity) getActivity();

        // Eight style names are resolved against the activity's color map for the "event" type and
        // passed to the adapter in this order.
        int[] colors = StyleMelralor.getColors(
                SPECIFIC_DATA_TYPE, new String[]{"text_color2", "text_color1", "text_color2",
                        "text_color2", "text_color1", "text_color1", "text_color2", "text_color2"},
                ((JobFairActivity) getActivity()).colorsMap);

        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The suffix files this list under its own model key. For example, a base key "abc" is
            // cached as "abc-past".
            key = bundle.getString("com.melralor.key") + "-past";
            // When a bundle exists it must contain com.melralor.type; a missing value makes toString
            // throw NullPointerException.
            type = bundle.get("com.melralor.type").toString();
            if (bundle.containsKey("course")) {
                courseSelected = getArguments().get("course");
            }
        }
        JobFairPastListFragment.activity.setTitle(getString(R.string.jobfair_list_title_text_view).toUpperCase());
        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.event_container, this);

        mEmptyList = (TextView) view.findViewById(R.id.event_list_empty);
        mEmptyList.setText(getString(R.string.jobfair_old_empty_list_text));
        // onItemClick indexes this list by row position, so it must be the same list the adapter
        // displays.
        mItems = JobFairModel.getInstance().getEventList(key);
        mAdapter = new JobFairAdapter(getActivity(), mItems, colors);
        ListView list = (ListView) view.findViewById(R.id.event_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        isVisible = true;
        updateAdapter = false;
        // This first fetch is not forced. Swipe-to-refresh, a matching activity result and
        // forceToRefresh force it.
        executeTask(false);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View layout, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        JobFairVO eventSelected = mItems.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("event", eventSelected);
        bundle.putSerializable("com.melralor.key", key);
        Fragment fragment;
        fragment = new JobFairDetailFragment();
        fragment.setArguments(bundle);
        ft.replace(R.id.main_container, fragment);
        ft.addToBackStack("DETAIL");
        ft.commit();
        // Runs the replace now instead of later. The "DETAIL" back-stack entry lets the back key
        // return to this list.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * A new map is built on every fetch. Missing preferences become null, except userToken, which
     * falls back to "NOMOODLE", and numMax, which falls back to the string "40".
     */
    private HashMap<String,Object> getParameters(){
        HashMap<String,Object> parameters = new HashMap<String, Object>();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", pref.getString("userId", null));
        parameters.put("userNC", pref.getString("userNC", null));
        parameters.put("roleId", pref.getString("profile", null));
        parameters.put("userToken", pref.getString("userToken", "NOMOODLE"));
        String numMax = pref.getString("numMaxList", "40");
        parameters.put("numMax", numMax);
        parameters.put("SOURCE", "BOTH");
        parameters.put("type", "PAST");
        parameters.put("FROM","USER");
        parameters.put("userData", Constants.getUserDataJSON(pref.getString("userData", null)));
        // With a course, FROM becomes COURSE and SOURCE becomes the course's type id. The course
        // values are read through the named getters on the course VO class registered in
        // ModulesModel.
        if(courseSelected!=null){
            String courseClassName = ModulesModel.getInstance().getClass("course", "vo");
            String source = ReflectionMelralor.getStringField(courseClassName, courseSelected, "getTypeId");
            String courseIdlms = ReflectionMelralor.getStringField(courseClassName, courseSelected, "getCourseIdLMS");
            JSONObject courseData = ReflectionMelralor.getJsonObjectField(courseClassName, courseSelected, "getCourseData");
            String courseId = ReflectionMelralor.getStringField(courseClassName, courseSelected, "getCourseId");
            String courseNC = ReflectionMelralor.getStringField(courseClassName, courseSelected, "getCourseNC");
            parameters.put("FROM","COURSE");
            parameters.put("SOURCE", source);
            parameters.put("courseIdLMS", courseIdlms);
            parameters.put("courseData", courseData);
            parameters.put("courseId", courseId);
            parameters.put("courseNC", courseNC);
            parameters.put("city", "");
        }
        return parameters;
    }

    private void executeTask(boolean forceRefresh){
        JobFairTask task = new JobFairTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKey(key);
        String method = "jobFairGetListClient";
        // The action name and the server method name together select the request for the
        // past-event list.
        task.executeTask("ACTION_GET_EVENT_LIST_OLD",method, getParameters());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A forced refresh runs for any result whose result code equals its request code.
        if (requestCode == resultCode){
            executeTask(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty label is shown or hidden from the current item count, and the last-update text
        // is read from the model for the same key.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
        FragmentMelralor.updateLastUpdate(
                JobFairModel.getInstance().getLastUpdate(key),
                activity
        );
        if (forceToRefresh) {
            forceToRefresh = false;
            executeTask(true);
        }
        if (updateAdapter) {
            FragmentMelralor.setVisibilityEmptyList(
                    mEmptyList, JobFairModel.getInstance().getEventList(key), mAdapter
            );
            updateAdapter = false;
        }

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // The statics are cleared only when the stored empty label is this view's own. This keeps
        // an older view from wiping fields that a newer instance has already replaced.
        if (getView() != null && getView().findViewById(R.id.event_list_empty) == mEmptyList) {
            activity = null;
            mAdapter = null;
            mEmptyList = null;
            mSwipeRefreshLayout = null;
        }
        super.onDestroyView();
    }
}

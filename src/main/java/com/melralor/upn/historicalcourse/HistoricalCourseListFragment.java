/*
 * Lists the student's course history, grouped by program and semester. onCreateView reads
 * "com.melralor.key", fills the adapter from the model's grouped list for that key, and starts a
 * HistoricalCourseTask without forced refresh. Pull-to-refresh repeats the task with force on, and
 * onResume refills the adapter from the model and updates the last-update display. The options
 * menu opens the academic record: with several programs it starts ProgramListActivity, and with
 * exactly one it swaps AcademicRecordsFragment in place of this list.
 */
package com.melralor.upn.historicalcourse;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.ProgramHelper;
import com.melralor.upn.course.ProgramListActivity;
import com.melralor.upn.historicalcourse.model.HistoricalCourseModel;
import com.melralor.upn.historicalcourse.model.HistoricalCourseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoricalCourseListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "HISTORICAL COURSES";

    /**
     * These public static fields point at the views of the most recently created instance, so code
     * outside the fragment can reach the list without a fragment reference. Each onCreateView
     * overwrites them.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout = null;
    public static boolean isVisible = false;
    public static HistoricalCourseAdapter mAdapter;
    public static TextView mEmptyList;
    /**
     * Static, so a missing "com.melralor.key" argument leaves the previous instance's key in
     * place.
     */
    public static String key;
    public static HistoricalCourseActivity activity;
    private ListView mList;
    private ProgressDialog mProgressDialog;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.historical_course_list_view_normal_p_style1, container,false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = ((HistoricalCourseActivity) getActivity());
        Bundle arguments = getArguments();
        if(arguments != null) {
            HashMap<String, String> content = (HashMap<String, String>) arguments.getSerializable("com.melralor.content");
            if(content != null) {
                if (content.containsKey("com.melralor.key"))
                    key = content.get("com.melralor.key").toString();
            }
        }
        activity.setTitle(getString(R.string.historical_course_list_title));
        // Passing this fragment as the listener routes pull-to-refresh to onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.historical_course_container, this);
        mEmptyList = (TextView)view.findViewById(R.id.historical_course_list_empty);
        List<HistoricalCourseVO> course = HistoricalCourseModel.getInstance().getCourseGroupedList(key, null);
        mAdapter = new HistoricalCourseAdapter(getActivity(), course);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, course.size());
        mList = (ListView)view.findViewById(R.id.historical_course_list);
        mList.setAdapter(mAdapter);
        isVisible = true;
        NotificationCore.markRead("rcd", null, null);
        // At this point the adapter holds only the model's cached list. onResume, which runs after
        // this method, rebuilds it from the model.
        executeTask(false);
        String message =  getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater ) {
        super.onCreateOptionsMenu( menu, inflater );
        inflater.inflate(R.menu.menu_historical_course, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if ( item.getItemId() == R.id.menu_historical_detail) {
            String userData = MelralorApplication.user.getString("userData", "");
            JSONObject data = JsonParser.createJSONObject(userData);
            JSONArray programs = JsonParser.getJSONArray(data.toString(), "programs");
            // Example: key "K" with a single program "P1" gives "K-INFO-P1". With several
            // programs, ProgramListActivity receives "K-INFO" and the program list.
            String academicRecordKey = key + "-INFO";
            // The same toast is shown when the JSON has no programs and when ProgramHelper returns
            // an empty list from a non-empty array.
            if(programs.length() == 0) {
                Toast.makeText(getActivity(), R.string.program_empty, Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<HashMap<String, String>> programList = ProgramHelper.getProgramList(programs);
                if(programList.size() > 1) {
                    loadProgramList(academicRecordKey, programList);
                } else if(programList.size() == 1) {
                    String programId = programList.get(0).get("programID");
                    academicRecordKey += "-" + programId;
                    loadAcademicRecordInformation(academicRecordKey, programId);
                } else {
                    Toast.makeText(getActivity(), R.string.program_empty, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadProgramList(String key, ArrayList<HashMap<String, String>> programList){
        Intent intent = new Intent(getActivity(), ProgramListActivity.class);
        HashMap<String, String> content = new HashMap<>();
        content.put("com.melralor.key", key);
        // "com.melralor.type" goes in as a direct extra, outside the content map that carries the
        // key.
        intent.putExtra("com.melralor.type", "historicalCourse");
        intent.putExtra("PROGRAMS", programList);
        intent.putExtra("com.melralor.content", content);
        startActivity(intent);
    }

    /**
     * Builds the same "com.melralor.content" map that AcademicRecordsFragment reads, holding the
     * record key and programId.
     */
    public void loadAcademicRecordInformation(String key, String programId) {
        HashMap<String, String> content = new HashMap<>();
        content.put("com.melralor.key", key);
        content.put("programId", programId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.content", content);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        AcademicRecordsFragment fragment = new AcademicRecordsFragment();
        fragment.setArguments(bundle);
        // Using replace with addToBackStack lets the back button pop the record screen and restore
        // this list. executePendingTransactions then applies the swap at once.
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Unlike the AcademicRecordsFragment request, missing preferences become null, "userData" is
     * sent as the raw string, and neither a token nor a programId is included.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", user.getString("userId", null));
        params.put("userNC", user.getString("userNC", null));
        params.put("roleId", user.getString("profile", null));
        params.put("userData", user.getString("userData", null));
        return params;
    }

    private void executeTask(boolean isRefresh) {
        HistoricalCourseTask task = new HistoricalCourseTask(getActivity());
        // True only when called from onRefresh; the first load in onCreateView passes false.
        task.setForceRefresh(isRefresh);
        task.setKey(key);
        task.executeTask(HistoricalCourseConstants.ACTION_GET_HISTORICAL_COURSE, HistoricalCourseConstants.COURSE_GET_HISTORICAL_COURSE_CLIENT, getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so mAdapter and mEmptyList already exist when the list
        // is rebuilt here.
        List<HistoricalCourseVO> historicalCourse = HistoricalCourseModel.getInstance().getCourseGroupedList(key, null);
        // Rebuilt on every resume, so the list shows whatever the model holds for the key at that
        // moment.
        mAdapter.clear();
        for (HistoricalCourseVO course : historicalCourse) {
            mAdapter.add(course);
        }
        FragmentMelralor.updateLastUpdate(HistoricalCourseModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, historicalCourse.size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // isVisible is static and shared by every instance; onPause sets it false and onResume
        // sets it true again.
        isVisible = false;
    }
}

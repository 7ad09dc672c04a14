/*
 * Shows one academic record. The student's name, program names, campus and faculty come from the
 * "userData" JSON in the app's shared preferences. The credit counts and average come from an
 * AcademicRecordVO. onCreateView reads "com.melralor.key" and "programId" from the arguments'
 * "com.melralor.content" map, paints the record the model already holds for that key, then starts
 * a HistoricalCourseTask that carries the same key and this fragment. refreshData is public, so
 * the same binding can run again with a newer record.
 */
package com.melralor.upn.historicalcourse;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.historicalcourse.model.AcademicRecordVO;
import com.melralor.upn.historicalcourse.model.HistoricalCourseModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcademicRecordsFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "HISTORICAL PROGRESS";

    /**
     * Public static, so it holds the view of the most recently created instance and can be reached
     * without a fragment reference.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Static and shared by every instance; it is set true in onCreateView and false in onPause.
     */
    public static boolean isVisible = false;
    /**
     * Static, so when the arguments carry no "com.melralor.key", the key left by an earlier
     * instance is reused.
     */
    public static String key;
    private TextView mUsername;
    private TextView mCareerName;
    private TextView mCampus;
    private TextView mFaculty;
    private TextView mCreditSubscribed;
    private TextView mCreditApproved;
    private TextView mCreditFailed;
    private TextView mCreditPending;
    private TextView mAverage;
    private HistoricalCourseActivity activity;
    private SharedPreferences user;
    private JSONObject userData;
    private String programId;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.historical_course_information, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        isVisible = true;
        activity = ((HistoricalCourseActivity) getActivity());
        activity.setTitle(getString(R.string.academic_records_list_title));
        activity.setSubtitle(null);
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Parsed once per view; refreshData and getProgramList both read "programs" from this
        // object.
        userData = JsonParser.createJSONObject(user.getString("userData", ""));
        // Created with no refresh listener and disabled right after, so the user cannot pull to
        // refresh this screen.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.historical_course_container, null);
        mSwipeRefreshLayout.setEnabled(false);
        Bundle arguments = getArguments();
        if(arguments != null) {
            HashMap<String, String> content = (HashMap<String, String>) arguments.getSerializable("com.melralor.content");
            if(content != null) {
                if (content.containsKey("com.melralor.key"))
                    key = content.get("com.melralor.key").toString();
                if (content.containsKey("programId"))
                    programId = content.get("programId").toString();
            }
        }
        // Shows what the model holds for the key before the request runs. A null record leaves the
        // credit and average views as the layout defines them.
        AcademicRecordVO academicRecord = HistoricalCourseModel.getInstance().getAcademicRecord(key);
        mUsername = (TextView) view.findViewById(R.id.academic_record_username);
        mCareerName = (TextView) view.findViewById(R.id.academic_record_carrer_name);
        mCampus = (TextView) view.findViewById(R.id.academic_record_campus);
        mFaculty = (TextView) view.findViewById(R.id.academic_record_faculty);
        mCreditSubscribed = (TextView) view.findViewById(R.id.academic_records_credit_subsbribed);
        mCreditApproved = (TextView) view.findViewById(R.id.academic_records_credit_approved);
        mCreditFailed = (TextView) view.findViewById(R.id.academic_records_credit_failed);
        mCreditPending = (TextView) view.findViewById(R.id.academic_records_credit_pending);
        mAverage = (TextView) view.findViewById(R.id.academic_records_average);
        refreshData(academicRecord);
        // Runs last because getParameters needs user and programId already set, and the task is
        // handed this fragment with its views bound.
        executeTask();
        return view;
    }

    /**
     * Name and program list come from preferences. Campus and faculty are those of the record's
     * program (the first one when none matches). Credits and average are set only when a record is
     * given.
     */
    public void refreshData(AcademicRecordVO academicRecord) {
        String campus = "";
        String faculty = "";
        mUsername.setText(user.getString("name", "-"));
        mCareerName.setText(getProgramList());
        try {
            // Example: with programs [{programID:"A"},{programID:"B"}] and programId "B", the
            // second entry is used. The loop does not stop at a match, so with duplicate IDs the
            // last one wins. With no match, or a null programId, the first entry stays.
            JSONArray programs = userData.getJSONArray("programs");
            JSONObject program = programs.getJSONObject(0);
            for (int i = 0; i < programs.length(); i++) {
                if (programs.getJSONObject(i).optString("programID").equals(programId)) program = programs.getJSONObject(i);
            }
            // If "campus" is read but "branch" is missing, the exception leaves campus set and
            // faculty empty. An absent or empty "programs" array leaves both empty.
            campus = program.getString("campus");
            faculty = program.getString("branch");
        } catch (Exception e) {}
        mCampus.setText(campus);
        mFaculty.setText(faculty);
        if(academicRecord != null) {
            mCreditSubscribed.setText(academicRecord.getCreditSubscribed());
            mCreditApproved.setText(academicRecord.getCreditApproved());
            mCreditFailed.setText(academicRecord.getCreditFailed());
            mCreditPending.setText(academicRecord.getCreditPendings());
            mAverage.setText(academicRecord.getAverageGrade());
        }
    }

    /**
     * Unlike the list request, this one sends "userData" as a parsed JSONObject rather than a
     * string. It also adds the token and the selected programId, which may be null, and uses ""
     * for any missing preference.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getString("userId", ""));
        params.put("userData", JsonParser.createJSONObject(user.getString("userData", "")));
        params.put("userNC", user.getString("userNC", ""));
        params.put("userToken", user.getString("userToken", ""));
        params.put("roleId", user.getString("profile", ""));
        params.put("programId", programId);
        return params;
    }

    private void executeTask() {
        HistoricalCourseTask task = new HistoricalCourseTask(getActivity());
        task.setKey(key);
        task.setFragment(this);
        task.executeTask(HistoricalCourseConstants.ACTION_GET_HISTORICAL_INFO, HistoricalCourseConstants.COURSE_GET_HISTORICAL_COURSE_INFO, getParameters());
    }

    /**
     * Joins every "programName" with "<br />" and renders the result as HTML, so ["Law","Arts"]
     * becomes "Law<br />Arts" and shows on two lines. A JSONException stops the loop and returns
     * the names gathered so far.
     */
    private Spanned getProgramList() {
        String text = "";
        try {
            JSONArray programs = (userData.getJSONArray("programs"));
            for (int i = 0; i < programs.length(); i++) {
                text += programs.getJSONObject(i).getString("programName");
                if(i < programs.length() - 1) {
                    text += "<br />";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Html.fromHtml(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the name is already set while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only onCreateView sets the flag back to true, so it stays false after a pause until the
        // view is created again.
        isVisible = false;
    }
}

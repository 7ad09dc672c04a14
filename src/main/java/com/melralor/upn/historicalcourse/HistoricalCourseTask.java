/*
 * Fetches a student's course history or academic summary from the backend and caches it in
 * HistoricalCourseModel under a caller-chosen key. It also pushes the result into the list or
 * summary screen when that screen is visible with the same key. Callers set the key, and
 * optionally forceRefresh and the fragment, before calling executeTask. executeTask starts a
 * request only when the key's isRefresh flag is clear and either the cache is due or refresh is
 * forced. The superclass then calls one of the three mashup callbacks, and each of them clears the
 * spinner and the isRefresh flag and writes the model to disk. Screen updates go through static
 * fields of HistoricalCourseListFragment and AcademicRecordsFragment.
 */
package com.melralor.upn.historicalcourse;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.historicalcourse.model.AcademicRecordVO;
import com.melralor.upn.historicalcourse.model.HistoricalCourseModel;
import com.melralor.upn.historicalcourse.model.HistoricalCourseVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalCourseTask extends MelralorTask {

    /**
     * Only used by the academic-info branch, where it is cast to AcademicRecordsFragment, so it
     * must be that type whenever that screen is visible with this task's key.
     */
    private FragmentMelralor fragment;
    /**
     * Kept from executeTask so the callbacks and showSwipeRefresh know which request completed.
     */
    private String action;
    /**
     * Skips the isTimeToRefresh check and is also copied into showError each time executeTask
     * runs.
     */
    private boolean forceRefresh;
    /**
     * Cache key in HistoricalCourseModel; it must be set with setKey before executeTask, because
     * every model call and every screen match uses it.
     */
    private String key;
    private HashMap<String, Object> parameters;
    private HistoricalCourseListFragment historicalCourseListFragment;

    public HistoricalCourseTask(Context context) {
        super(context);
    }

    /**
     * Stores the given dialog in the inherited dialog field.
     */
    public HistoricalCourseTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    /**
     * Returns false for every action; the outcome is reported through the callbacks and the
     * spinner instead. Unknown action strings do nothing.
     */
    @Override
    public boolean executeTask(String action, String url, HashMap<String, Object> parameters) {
        this.action = action;
        this.showError = forceRefresh;

        switch (action) {
            case "ACTION_GET_HISTORICAL_COURSE":
            case "ACTION_GET_HISTORICAL_INFO":
                this.parameters = parameters;
                // getLastUpdate runs first because it creates a default entry for an unseen key
                // (timestamp at epoch, isRefresh false); isRefresh on the next line reads the
                // entry directly and would throw without it.
                Date lastUpdate = HistoricalCourseModel.getInstance().getLastUpdate(key);
                // A request for this key is already in flight, so only the spinner is shown and no
                // second call is made.
                if (HistoricalCourseModel.getInstance().isRefresh(key)) {
                    showSwipeRefresh(true);
                } else {
                    // When the cache is not due and refresh is not forced, nothing is requested
                    // and the spinner is left as it is.
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        boolean executed = callMashup(url, parameters);
                        if (executed) {
                            this.showSwipeRefresh(true);
                            // Marks the key as in flight in memory only; every callback resets it
                            // to false and persists.
                            updateIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object o) throws MelralorException {
        super.mashupFinishedWithResponse(o);
        if (response != null) {
            JSONObject data;
            AcademicRecordVO info;
            // Defaults to ERR so that, if no status is read, the switch falls through to the
            // generic error toast.
            String status = "ERR";
            switch (action) {
                case "ACTION_GET_HISTORICAL_COURSE":
                    try {
                        // getJSONObject and getString throw JSONException when a key is missing;
                        // the catch only logs, and the cleanup after it still runs.
                        data = response.getJSONObject("historicalCoursesListResponse");
                        JSONArray list = null;
                        if(data != null){
                            if(data.has("list")){
                                list = data.getJSONArray("list");
                            }
                            status = data.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<HistoricalCourseVO> items = getListHistoricalCourse(list);
                                // Inserts header rows wherever a grouping value changes; the flat
                                // items, not the grouped list, are what gets cached.
                                List<HistoricalCourseVO> groupedItems = HistoricalCourseModel.getInstance().getCourseGroupedList(key, items);
                                // Only the list screen that is visible and showing this same key
                                // is refilled.
                                if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible) {
                                    HistoricalCourseListFragment.mAdapter.clear();
                                    for (HistoricalCourseVO item : groupedItems) {
                                        HistoricalCourseListFragment.mAdapter.add(item);
                                    }
                                    HistoricalCourseListFragment.mAdapter.notifyDataSetChanged();
                                }
                                // save into historical course model
                                persistData(items);
                                break;
                            case "NOK":
                                // Uses the server's message, or the default error text when there
                                // is none.
                                String errorMessage = JsonParser.getString(data, "message", getContext().getString(R.string.defaultError));
                                showToast(errorMessage);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after OK, NOK, an unknown status and a parse failure alike, so the
                    // spinner and the in-flight flag are cleared after any response to this
                    // action.
                    showSwipeRefresh(false);
                    // On OK, persistData already stored isRefresh false along with the list; this
                    // write covers the other outcomes.
                    HistoricalCourseModel.getInstance().setIsRefresh(key, false);
                    HistoricalCourseModel.getInstance().persistData();
                    // Shows the stored timestamp, which only moves on OK; after NOK or a parse
                    // error the previous time stays on screen.
                    updateLastUpdate();
                    break;
                case "ACTION_GET_HISTORICAL_INFO":
                    try {
                        data = this.response.getJSONObject("academicInfoClientResponse");
                        if (data != null) {
                            status = data.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // Re-parses the status object's text to extract its detail object.
                                info = getAcademicRecord(JsonParser.getJSONObject(data.toString(), "detail"));
                                // Replaces the key's whole entry, so its timestamp becomes now and
                                // any course list stored under the same key is dropped.
                                HistoricalCourseModel.getInstance().setAcademicRecord(key, info);
                                if (AcademicRecordsFragment.isVisible && AcademicRecordsFragment.key.equals(key)) {
                                    // Relies on setFragment having received the
                                    // AcademicRecordsFragment; any other type throws
                                    // ClassCastException here.
                                    AcademicRecordsFragment mainFragment = (AcademicRecordsFragment) fragment;
                                    mainFragment.refreshData(info);
                                }
                                break;
                            case "NOK":
                                String errorMessage = JsonParser.getString(data, "message", getContext().getString(R.string.defaultError));
                                showToast(errorMessage);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike the course branch, no on-screen timestamp is refreshed here.
                    HistoricalCourseModel.getInstance().setIsRefresh(key, false);
                    HistoricalCourseModel.getInstance().persistData();
                    showSwipeRefresh(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object o) throws MelralorException {
        super.mashupFinishedWithError(o);
        if ("ACTION_GET_HISTORICAL_COURSE".equals(action) || "ACTION_GET_HISTORICAL_INFO".equals(action)) {
            showSwipeRefresh(false);
            HistoricalCourseModel.getInstance().setIsRefresh(key, false);
            HistoricalCourseModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object o) throws MelralorException {
        super.mashupNetworkError(o);
        if ("ACTION_GET_HISTORICAL_COURSE".equals(action) || "ACTION_GET_HISTORICAL_INFO".equals(action)) {
            showSwipeRefresh(false);
            HistoricalCourseModel.getInstance().setIsRefresh(key, false);
            HistoricalCourseModel.getInstance().persistData();
        }
    }

    /**
     * Turns each array entry into a row. Missing fields become empty strings, except gradeColor,
     * which defaults to black. A null or empty array yields an empty list, and the empty-list view
     * gets the count either way.
     */
    private List<HistoricalCourseVO> getListHistoricalCourse(JSONArray list) {
        List<HistoricalCourseVO> modelList = new ArrayList<>();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                HistoricalCourseVO item = new HistoricalCourseVO();
                JSONObject object = null;
                try {
                    object = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                item.setStatusCode(JsonParser.getString(object, "statusCode", ""));
                item.setCellId(JsonParser.getString(object, "cellId", ""));
                item.setStatus(JsonParser.getString(object, "status", ""));
                item.setGrade(JsonParser.getString(object, "grade", ""));
                item.setCourseCode(JsonParser.getString(object, "courseCode", ""));
                item.setSemester(JsonParser.getString(object, "semester", ""));
                item.setCourseName(JsonParser.getString(object, "courseName", ""));
                item.setFinalGrade(JsonParser.getString(object, "finalGrade", ""));
                item.setCarrerDescription(JsonParser.getString(object, "carrerDescription", ""));
                item.setGradeColor(JsonParser.getString(object, "gradeColor", "#000000"));
                item.setProgramName(JsonParser.getString(object, "programName", ""));
                // Data rows get level TOTAL_GROUPED - 1, while the header clones built in
                // getCourseGroupedList get levels counting up from 0.
                item.setLevel(HistoricalCourseConstants.TOTAL_GROUPED - 1);
                modelList.add(item);
            }
        }
        updateVisibilityList(modelList.size());
        return modelList;
    }

    /**
     * Missing detail fields become empty strings.
     */
    private AcademicRecordVO getAcademicRecord(JSONObject data) {
        AcademicRecordVO item = new AcademicRecordVO();
        item.setCreditApproved(JsonParser.getString(data, "creditApproved", ""));
        item.setCreditSubscribed(JsonParser.getString(data, "creditSubscribed", ""));
        item.setCreditFailed(JsonParser.getString(data, "creditFailed", ""));
        item.setCreditPendings(JsonParser.getString(data, "creditPendings", ""));
        item.setAverageGrade(JsonParser.getString(data, "averageGrade", ""));
        return item;
    }

    /**
     * Touches the screen only when the list fragment is visible and showing this key.
     */
    private void updateLastUpdate() {
        if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible) {
            Date lastUpdate = HistoricalCourseModel.getInstance().getLastUpdate(key);
            FragmentMelralor.updateLastUpdate(lastUpdate, HistoricalCourseListFragment.activity);
        }
    }

    private void updateVisibilityList(int size) {
        if (HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(HistoricalCourseListFragment.mEmptyList, size);
        }
    }

    /**
     * For the course action the spinner is set whenever the list's layout exists, whatever the key
     * or visibility. For the info action it is set only when the records screen is visible with
     * this key.
     */
    private void showSwipeRefresh(boolean show) {
        if ("ACTION_GET_HISTORICAL_COURSE".equals(action)) {
            if (HistoricalCourseListFragment.isVisible && HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.mSwipeRefreshLayout != null) {
                HistoricalCourseListFragment.mSwipeRefreshLayout.setRefreshing(show);
            } else {
                if (HistoricalCourseListFragment.mSwipeRefreshLayout != null) {
                    HistoricalCourseListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        } else if ("ACTION_GET_HISTORICAL_INFO".equals(action)) {
            if (AcademicRecordsFragment.isVisible && AcademicRecordsFragment.key.equals(key) && (AcademicRecordsFragment.mSwipeRefreshLayout != null)) {
                AcademicRecordsFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }
    }

    /**
     * Replaces the key's entry with the list, a fresh timestamp and isRefresh false, then writes
     * the whole model to disk.
     */
    private void persistData(List<HistoricalCourseVO> items) {
        HistoricalCourseModel.getInstance().setHistoricalCourseList(key, items);
        HistoricalCourseModel.getInstance().persistData();
    }

    /**
     * Changes memory only; nothing is written to disk here.
     */
    private void updateIsRefresh(boolean value) {
        HistoricalCourseModel.getInstance().setIsRefresh(key, value);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public HistoricalCourseListFragment getHistoricalCourseListFragment() {
        return historicalCourseListFragment;
    }

    public void setHistoricalCourseListFragment(HistoricalCourseListFragment historicalCourseListFragment) {
        this.historicalCourseListFragment = historicalCourseListFragment;
    }

    public void setFragment(FragmentMelralor fragment) {
        this.fragment = fragment;
    }
}

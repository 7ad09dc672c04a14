/*
 * Drives one timetable request through its whole life. executeTask reads the model's in-flight
 * flag and last update date to decide whether to call the service. Exactly one of three callbacks
 * then ends the request, and on an OK reply it parses the list, refreshes the visible adapter and
 * stores the classes. The in-flight flag lives in ScheduleModel and is shared by every task of the
 * same key. It is set when a call starts and is cleared and persisted on every ending, so a second
 * task for that key only shows the spinner.
 */
package com.melralor.upn.schedule;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.schedule.model.ScheduleModel;
import com.melralor.upn.schedule.model.ScheduleVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the timetable of one key (the user's week or one course) into ScheduleModel. The list
 * screen is updated only while it is visible and shows this same key. Call setKey and
 * setForceRefresh before executeTask.
 * <p>
 * Both services reply {"scheduleResponse":{"status","message","list":[{"day","startTime",
 * "endTime","courseName","courseCode","classroomType","classroom","module"}]}}, ordered by day
 * and start time.
 */
public class ScheduleTask extends MelralorTask {

    /**
     * The action is kept so the response callback knows which reply it is parsing.
     */
    private String action;
    private String key;
    /**
     * This defaults to false, so if setForceRefresh is never called the task refreshes only when
     * isTimeToRefresh agrees, and it never shows errors.
     */
    private boolean forceRefresh;

    public ScheduleTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {
        this.action = action;
        // Errors are shown only for a refresh the user asked for.
        showError = forceRefresh;

        // Any other action skips the switch without making a call, and executeTask returns false
        // in every case.
        switch (action) {
            case ScheduleConstants.ACTION_GET_SCHEDULE_DASH:
            case ScheduleConstants.ACTION_GET_SCHEDULE_COURSE:
                Date lastUpdate = ScheduleModel.getInstance().getLastUpdate(key);
                // A request for this key is already running: only the spinner is shown.
                if (ScheduleModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // The spinner and the in-flight flag are set only when callMashup accepts the
                    // request. If it refuses, the spinner is turned off and the flag stays false,
                    // so a later call can try again.
                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        ScheduleModel.getInstance().setLastRefresh(key, true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object o) throws MelralorException {
        super.mashupFinishedWithResponse(o);
        // A null parsed response ends the request the same way as an error and leaves the stored
        // timetable untouched.
        if (response == null) {
            finishWithoutData();
            return;
        }
        switch (action) {
            case ScheduleConstants.ACTION_GET_SCHEDULE_DASH:
            case ScheduleConstants.ACTION_GET_SCHEDULE_COURSE:
                try {
                    // A missing scheduleResponse or status throws JSONException, which the catch
                    // turns into the default error toast. A missing list is allowed and gives an
                    // empty timetable.
                    String status = "ERR";
                    JSONArray list = null;
                    JSONObject data = response.getJSONObject("scheduleResponse");
                    if (data.has("list")) {
                        list = data.getJSONArray("list");
                    }
                    status = data.getString("status");

                    switch (status) {
                        case "OK":
                            List<ScheduleVO> items = getListSchedule(list);
                            // The adapter is refilled only when the screen shows this key. The
                            // data is stored below either way, so a reply for another key never
                            // replaces the visible list.
                            if (isShowingKey()) {
                                // The adapter shows the grouped copy, with the day headers.
                                List<ScheduleVO> grouped = ScheduleModel.getInstance().getScheduleGroupedList(key, items);
                                ScheduleListFragment.mAdapter.clear();
                                for (ScheduleVO item : grouped) {
                                    ScheduleListFragment.mAdapter.add(item);
                                }
                                ScheduleListFragment.mAdapter.notifyDataSetChanged();
                                // The empty-list view is driven by the number of classes, not by
                                // the grouped size, which also counts the headers.
                                FragmentMelralor.setVisibilityEmptyList(ScheduleListFragment.mEmptyList, items.size());
                            }
                            // Storing replaces the old classes and stamps the current time even
                            // when the list is empty. NOK and unreadable replies keep the previous
                            // classes and date.
                            ScheduleModel.getInstance().setScheduleList(key, items);
                            break;
                        case "NOK":
                            // The server's message is shown when present; otherwise the default
                            // error text is shown.
                            showToast(JsonParser.getString(data, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                // Every outcome stops the spinner and clears the in-flight flag.
                showSwipeRefresh(false);
                ScheduleModel.getInstance().setLastRefresh(key, false);
                // Persisting after the flag is cleared writes the new list and the cleared flag
                // together.
                ScheduleModel.getInstance().persistData();
                if (isShowingKey()) {
                    // The label reads the date back from the model, so after a NOK or unreadable
                    // reply it still shows the old date.
                    FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleListFragment.activity);
                }
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object o) throws MelralorException {
        super.mashupFinishedWithError(o);
        finishWithoutData();
    }

    @Override
    public void mashupNetworkError(Object o) throws MelralorException {
        super.mashupNetworkError(o);
        finishWithoutData();
    }

    /**
     * Stops the spinner and clears the in-flight flag, keeping the stored timetable and its date.
     */
    private void finishWithoutData() {
        showSwipeRefresh(false);
        ScheduleModel.getInstance().setLastRefresh(key, false);
        ScheduleModel.getInstance().persistData();
    }

    /**
     * Each JSON entry becomes one class row at level TOTAL_GROUPED - 1, while the header copies
     * made by getScheduleGroupedList take levels counted from 0. A null list gives an empty
     * result.
     */
    private List<ScheduleVO> getListSchedule(JSONArray list) {
        List<ScheduleVO> items = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                ScheduleVO vo = new ScheduleVO();
                // Missing fields become empty strings, so grouping and display never see null from
                // these values.
                vo.setDay(JsonParser.getString(item, "day", ""));
                vo.setStartTime(JsonParser.getString(item, "startTime", ""));
                vo.setEndTime(JsonParser.getString(item, "endTime", ""));
                vo.setCourseName(JsonParser.getString(item, "courseName", ""));
                vo.setCourseCode(JsonParser.getString(item, "courseCode", ""));
                vo.setClassroomType(JsonParser.getString(item, "classroomType", ""));
                vo.setClassroom(JsonParser.getString(item, "classroom", ""));
                vo.setModule(JsonParser.getString(item, "module", ""));
                vo.setLevel(ScheduleConstants.TOTAL_GROUPED - 1);
                items.add(vo);
            }
        }
        return items;
    }

    /**
     * True while the list screen is visible and shows this task's key.
     */
    private boolean isShowingKey() {
        // The static fields of ScheduleListFragment are read at call time, so the answer can
        // differ between the start and the end of one request. A null key never matches.
        return ScheduleListFragment.isVisible && key != null && key.equals(ScheduleListFragment.key);
    }

    private void showSwipeRefresh(boolean refresh) {
        // If the layout is null, the spinner change is simply skipped.
        if (isShowingKey() && ScheduleListFragment.mSwipeRefreshLayout != null) {
            ScheduleListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
        }
    }

    /**
     * Set this before executeTask. A null key is used as-is as a map key in the model and never
     * matches the screen.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}

/*
 * Fetches the assignment list for one key through the inherited mashup call and stores the result
 * in the AssignmentModel singleton. When AssignmentListFragment shows the same key and is visible,
 * it also pushes the result into that fragment's static adapter, empty-list label and swipe
 * spinner. Callers set the key and the force flag with the setters before executeTask, since every
 * step reads them. executeTask starts a request only when no request is marked running for the key
 * or the refresh is forced, and only when isTimeToRefresh allows it or it is forced. The model's
 * per-key isRefresh flag marks a running request, and each completion callback clears that flag
 * and saves the model.
 */
package com.melralor.upn.assignment;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.assignment.model.AssignmentModel;
import com.melralor.upn.assignment.model.AssignmentVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentTask extends MelralorTask {

    /**
     * Kept from executeTask because the completion callbacks receive no action and must know which
     * request finished.
     */
    private String action;
    /**
     * Selects the model entry, and every UI helper below acts only when it equals
     * AssignmentListFragment.key; it must be set through setKey before executeTask.
     */
    private String key;
    private boolean forceRefresh;

    public AssignmentTask(Context context) {
        super(context);
    }


    @Override
    public boolean executeTask(String action, String requestContent, HashMap<String, Object> data) {
        this.action = action;
        // Ties the inherited showError flag to forceRefresh, so it is true only for a forced
        // refresh.
        showError = forceRefresh;
        switch (action) {

            case "ACTION_GET_TASK_LIST":
                // For an unknown key this call creates the default entry with lastUpdate at
                // Date(0) and isRefresh false; getLastRefresh on the next line creates nothing, so
                // this call must come first.
                Date mLastUpdate = AssignmentModel.getInstance().getLastUpdate(key);
                boolean isRefresh = AssignmentModel.getInstance().getLastRefresh(key);

                // A request for this key is already running, so unless the user forced the refresh
                // this only shows the spinner and does not start a second call.
                if (isRefresh && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(mLastUpdate) || forceRefresh) {
                    // callMashup reports whether the request was sent; only then is the key marked
                    // running, otherwise the spinner is stopped at once.
                    if (callMashup(requestContent, data)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupError) throws MelralorException {
        super.mashupFinishedWithResponse(mashupError);
        // A null response still ends the request: the spinner stops and the running flag is
        // cleared and saved, but the stored list and its update time stay as they were.
        if (response == null) {
            if ("ACTION_GET_TASK_LIST".equals(action)) {
                showSwipeRefresh(false);
                AssignmentModel.getInstance().setLastRefresh(key, false);
                AssignmentModel.getInstance().persistData();
            }
            return;
        }

        switch (action) {
            case "ACTION_GET_TASK_LIST":
                try {
                    // Stays "ERR" unless the wrapper object supplies a status, and "ERR" falls to
                    // the default error toast below.
                    String status = "ERR";
                    JSONObject mJsonTasktList = response.getJSONObject("AssignmentListResponse");
                    JSONArray mArrayTaskList = null;

                    if (mJsonTasktList != null) {
                        if (mJsonTasktList.has("calendarList")) {
                            // calendarList is optional; without it the array stays null and an OK
                            // status stores an empty list.
                            mArrayTaskList = mJsonTasktList.getJSONArray("calendarList");
                        }

                        status = mJsonTasktList.getString("status");
                    }

                    switch (status) {
                        case "OK":
                            List<AssignmentVO> listTaskVO = getListTask(mArrayTaskList);
                            // The fragment's adapter is static and shared, so it is refilled only
                            // while it shows this key; the model is saved either way.
                            if (AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible) {
                                AssignmentListFragment.mAdapter.clear();
                                for (AssignmentVO taskVO : listTaskVO) {
                                    AssignmentListFragment.mAdapter.add(taskVO);
                                }
                                AssignmentListFragment.mAdapter.notifyDataSetChanged();
                            }
                            // Goes through setTaskList, which replaces the whole entry and so also
                            // stamps the update time and clears the running flag.
                            persistData(listTaskVO);
                            break;

                        case "NOK":
                            // For NOK the server's message is shown, with the default error text
                            // when the field is absent.
                            showToast(JsonParser.getString(mJsonTasktList, "message", getContext().getString(R.string.defaultError)));
                            break;

                        case "ERR":
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getContext().getString(R.string.defaultError));
                }
                // Reached after OK, NOK, ERR and parse failures alike; updateLastUpdate shows the
                // model's stored time, which moves forward only when the OK branch stores a list.
                showSwipeRefresh(false);
                AssignmentModel.getInstance().setLastRefresh(key, false);
                AssignmentModel.getInstance().persistData();
                updateLastUpdate();
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object mashupError) throws MelralorException {
        super.mashupFinishedWithError(mashupError);

        if ("ACTION_GET_TASK_LIST".equals(action)) {
            showSwipeRefresh(false);
            AssignmentModel.getInstance().setLastRefresh(key, false);
            AssignmentModel.getInstance().persistData();
        }

    }

    @Override
    public void mashupNetworkError(Object mashupError) throws MelralorException {
        super.mashupNetworkError(mashupError);

        if ("ACTION_GET_TASK_LIST".equals(action)) {
            showSwipeRefresh(false);
            AssignmentModel.getInstance().setLastRefresh(key, false);
            AssignmentModel.getInstance().persistData();
        }
    }

    // PRIVATE METHODS

    private List<AssignmentVO> getListTask(JSONArray taskList) {
        // Builds one AssignmentVO per array entry in order; if an entry cannot be read as an
        // object, mJsonTask stays null and is still handed to JsonParser with "" defaults.
        List<AssignmentVO> listTaskVO = new ArrayList<>();
        AssignmentVO mTaskVO;

        if (taskList != null && taskList.length() > 0) {
            for (int i = 0; i < taskList.length(); i++) {

                mTaskVO = new AssignmentVO();
                JSONObject mJsonTask = null;

                try {
                    mJsonTask = taskList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mTaskVO.setId(JsonParser.getString(mJsonTask, "id", ""));
                mTaskVO.setDesc(JsonParser.getString(mJsonTask, "description", ""));
                mTaskVO.setTitle(JsonParser.getString(mJsonTask, "title", ""));
                // The server's category field is stored as the status.
                mTaskVO.setStatus(JsonParser.getString(mJsonTask, "category", ""));
                mTaskVO.setStartDate(JsonParser.getString(mJsonTask, "startDate", ""));
                mTaskVO.setStartTime(JsonParser.getString(mJsonTask, "startTime", ""));
                mTaskVO.setEndDate(JsonParser.getString(mJsonTask, "endDate", ""));
                mTaskVO.setEndTime(JsonParser.getString(mJsonTask, "endTime", ""));

                listTaskVO.add(mTaskVO);
            }
        }
        /*update visibility of the "no-assignment" label if necessary */
        updateVisibilityList(listTaskVO.size());
        return listTaskVO;
    }

    /**
     * Shows the stored last-update time, but only on the visible fragment for this key.
     */
    private void updateLastUpdate() {
        if (AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(AssignmentModel.getInstance().getLastUpdate(key), AssignmentListFragment.activity);
        }
    }

    private void updateVisibilityList(int size) {
        if (AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(AssignmentListFragment.mEmptyList, size);
        }
    }

    private void showSwipeRefresh(boolean showSwipeRefresh) {
        // Also checks that the layout exists, since the fragment may be visible before its swipe
        // layout is set.
        if (AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible && AssignmentListFragment.mSwipeRefreshLayout != null) {
            AssignmentListFragment.mSwipeRefreshLayout.setRefreshing(showSwipeRefresh);
        }
    }

    private void persistData(List<AssignmentVO> listTaskVO) {
        AssignmentModel.getInstance().setTaskList(key, listTaskVO);
        AssignmentModel.getInstance().persistData();
    }

    /**
     * Changes only the in-memory map; nothing here saves it to the file.
     */
    private void updateIsRefresh(boolean isRefresh) {
        AssignmentModel.getInstance().setLastRefresh(key, isRefresh);
    }

    // setters

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}

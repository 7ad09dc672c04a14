/*
 * Requests a course roster from a named service and stores the parsed reply in ParticipantModel
 * under the task's key. executeTask decides whether to call. If a request for the key is in
 * flight, it only shows the spinner. Otherwise it calls when the stored date is due or a refresh
 * is forced, and then marks the key as in flight. The response callback parses the list and copies
 * it into the list screen's static adapter only while that screen is visible with the same key.
 * Every callback then clears the flag and saves the model.
 */
package com.melralor.upn.participant;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.participant.model.ParticipantModel;
import com.melralor.upn.participant.model.ParticipantVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the roster of one course into ParticipantModel. The list screen is updated only while it
 * is visible and shows this same key. Call setKey and setForceRefresh before executeTask.
 * <p>
 * Reply: {"participantListResponse":{"status","message","list":[{"id","user","name","username",
 * "profileName","statusIcon","iconImage","fullImage","lastSeen"}]}}.
 */
public class ParticipantTask extends MelralorTask {

    private String action;
    private String key;
    /**
     * Also drives showError, so a background load that is not forced shows no error.
     */
    private boolean forceRefresh;

    public ParticipantTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {
        // The response callbacks switch on the action kept here.
        this.action = action;
        // Errors are shown only for a refresh the user asked for.
        showError = forceRefresh;

        switch (action) {
            case ParticipantConstants.ACTION_GET_PARTICIPANT_LIST:
                Date lastUpdate = ParticipantModel.getInstance().getLastUpdate(key);
                // A request for this key is already running: only the spinner is shown.
                if (ParticipantModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // The spinner and the flag are set only when the call starts. A failed start
                    // stops the spinner and leaves the flag false, so the next open tries again.
                    if (callMashup(mashupName, params)) {
                        showSwipeRefresh(true);
                        ParticipantModel.getInstance().setLastRefresh(key, true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        // Returns false whichever branch ran.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object o) throws MelralorException {
        super.mashupFinishedWithResponse(o);
        // The response is filled by the parent call. Without it, nothing is parsed and only the
        // cleanup runs.
        if (response == null) {
            finishWithoutData();
            return;
        }
        switch (action) {
            case ParticipantConstants.ACTION_GET_PARTICIPANT_LIST:
                try {
                    String status = "ERR";
                    JSONArray list = null;
                    // A reply without this object or without "status" throws JSONException, which
                    // ends in the default error toast.
                    JSONObject data = response.getJSONObject(ParticipantConstants.PARTICIPANT_LIST_RESPONSE);
                    if (data.has("list")) {
                        // A reply without "list" gives null, which getListParticipant turns into
                        // an empty roster.
                        list = data.getJSONArray("list");
                    }
                    status = data.getString("status");

                    switch (status) {
                        case "OK":
                            List<ParticipantVO> items = getListParticipant(list);
                            // The adapter is refilled only if the screen shows this key; otherwise
                            // only the model changes.
                            if (isShowingKey()) {
                                ParticipantListFragment.mAdapter.clear();
                                for (ParticipantVO item : items) {
                                    ParticipantListFragment.mAdapter.add(item);
                                }
                                ParticipantListFragment.mAdapter.notifyDataSetChanged();
                                FragmentMelralor.setVisibilityEmptyList(ParticipantListFragment.mEmptyList, items.size());
                            }
                            // "OK" replaces the stored roster and stamps the time even when the
                            // list is empty. "NOK" and any other status keep the old roster and
                            // date.
                            ParticipantModel.getInstance().setParticipantList(key, items);
                            break;
                        case "NOK":
                            // The server's message is shown when present, otherwise the default
                            // text.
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
                ParticipantModel.getInstance().setLastRefresh(key, false);
                // Saving after every reply keeps the cleared flag and any new roster across a
                // restart.
                ParticipantModel.getInstance().persistData();
                if (isShowingKey()) {
                    // The label follows the stored date, so after "NOK" it shows the old date
                    // again.
                    FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), ParticipantListFragment.activity);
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
     * Stops the spinner and clears the in-flight flag, keeping the stored roster and its date.
     */
    private void finishWithoutData() {
        showSwipeRefresh(false);
        ParticipantModel.getInstance().setLastRefresh(key, false);
        ParticipantModel.getInstance().persistData();
    }

    private List<ParticipantVO> getListParticipant(JSONArray list) {
        List<ParticipantVO> items = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so an array of five with one
                // string yields four participants.
                if (item == null) {
                    continue;
                }
                ParticipantVO vo = new ParticipantVO();
                // Absent fields become empty strings rather than null.
                vo.setId(JsonParser.getString(item, "id", ""));
                vo.setName(JsonParser.getString(item, "name", ""));
                vo.setUsername(JsonParser.getString(item, "username", ""));
                vo.setProfileName(JsonParser.getString(item, "profileName", ""));
                vo.setStatusIcon(JsonParser.getString(item, "statusIcon", ""));
                vo.setIconImage(JsonParser.getString(item, "iconImage", ""));
                vo.setFullImage(JsonParser.getString(item, "fullImage", ""));
                vo.setLastSeen(JsonParser.getString(item, "lastSeen", ""));
                // The whole roster entry is kept; the message composer reads its "user" field.
                vo.setRosterData(item.toString());
                items.add(vo);
            }
        }
        return items;
    }

    /**
     * True while the list screen is visible and shows this task's key.
     */
    private boolean isShowingKey() {
        // Compares with the static key of the most recently created screen, so a task for another
        // course leaves that screen alone.
        return ParticipantListFragment.isVisible && key != null && key.equals(ParticipantListFragment.key);
    }

    private void showSwipeRefresh(boolean refresh) {
        // The null check covers a task that finishes before any screen has set the static field.
        if (isShowingKey() && ParticipantListFragment.mSwipeRefreshLayout != null) {
            ParticipantListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}

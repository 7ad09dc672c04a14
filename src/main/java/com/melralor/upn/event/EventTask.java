/*
 * Runs the event backend requests (mashups) and routes their JSON replies into the EventModel
 * singleton and into static fields of the event list, detail and new-event fragments. executeTask
 * stores the action and, for list actions, decides from the last-update time, the force flag and a
 * persisted per-key refresh flag whether to call the backend. Each response or error callback then
 * switches on that stored action. A list result is saved in EventModel under key and either copied
 * straight into the visible fragment's adapter or flagged for that fragment to rebuild later.
 * setKey, setFragment and setForceRefresh set fields that executeTask and the callbacks read, so
 * they belong before executeTask.
 */
package com.melralor.upn.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.event.model.EventModel;
import com.melralor.upn.event.model.EventVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries one action: the fields set by executeTask and the setters are read again
 * when the backend replies.
 */
public class EventTask extends MelralorTask {

    /**
     * Selects which event list EventModel reads and writes, and is compared with each list
     * fragment's static key to tell whether a reply belongs to the list on screen.
     */
    private String key;
    /**
     * Set by executeTask; every callback and helper below branches on it, so the callbacks only
     * make sense after executeTask has run.
     */
    private String action;
    /**
     * Used only for getActivity() after a successful subscription or event creation, to pop the
     * back stack or finish the activity.
     */
    private Fragment fragment;
    /**
     * When true, list actions call the backend even if isTimeToRefresh says the cached list is
     * still fresh.
     */
    private boolean forceRefresh;

    public EventTask(Context context) {
        super(context);
    }

    /**
     * Same as the one-argument constructor but also fills the dialog field inherited from the base
     * task.
     */
    public EventTask(Context context, ProgressDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> map) {
        this.action = action;
        // This default only survives for an action not listed below, because every listed case
        // sets showError to true.
        showError = forceRefresh;
        switch (action) {
            case "ACTION_GET_EVENT_LIST_NEW":
            case "ACTION_GET_ALUMNI_EVENT_LIST_NEW":
                showError = true;
                Date lastUpdate = EventModel.getInstance().getLastUpdate(key);
                EventModel.getInstance().getIsRefresh(key);
                if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(mashupName, map)) {
                        showSwipeRefresh(true);
                        setIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case "ACTION_GET_EVENT_LIST_OLD":
                showError = true;
                lastUpdate = EventModel.getInstance().getLastUpdate(key);
                // If a previous list request for this key has set the refresh flag and not yet
                // cleared it, only the spinner is shown and no second call is made. The flag is
                // cleared on response, server error and network error.
                if (EventModel.getInstance().getIsRefresh(key)) {
                    showSwipeRefresh(true);
                } else {
                    if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                        if (callMashup(mashupName, map)) {
                            showSwipeRefresh(true);
                            setIsRefresh(true);
                        } else {
                            showSwipeRefresh(false);
                        }
                    }
                }
                break;
            case "ACTION_NEW_EVENT_COURSE":
                showError = true;
                callMashup(mashupName, map);
                break;
            case "EVENT_SUB":
                showError = true;
                callMashup(mashupName, map);
                break;
            case "ACTION_NEW_EVENT_DASH":
                showError = true;
                callMashup(mashupName, map);
                break;
        }
        // Reached by every branch, so callers always get false.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        JSONObject listEventObj = new JSONObject();
        JSONArray listEventArr = new JSONArray();
        // Starts as "ERR", so a missing wrapper object or status key lands in the default branch
        // of each inner switch and shows the generic error toast.
        String status = "ERR";

        switch (action) {
            case "EVENT_SUB":
                String message = "";
                try {
                    listEventObj = this.response.getJSONObject("eventsPortalRegistrationResponse");
                    status = listEventObj.getString("status");
                    message = listEventObj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If status parsed but message is missing, status can still be "OK". The
                    // success toast then shows an empty string.
                    message = "";
                }
                switch (status) {
                    case "OK":
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        // Static flag so the current-events list reloads next time, since the
                        // subscription state of an event has changed.
                        EventActualListFragment.forceToRefresh = true;
                        // When the detail screen is showing, the whole back stack is popped
                        // inclusively, returning to the root fragment.
                        if (EventDetailFragmentNew.isVisible) {
                            (fragment.getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(listEventObj, "message",
                                getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        // Only the default branch resets the enroll button label. A "NOK" reply
                        // shows the server message and leaves the button as it is.
                        EventDetailFragmentNew.mButton.setText(R.string.event_enroll);
                        break;
                }
                break;
            case "ACTION_NEW_EVENT_DASH":
                try {
                    listEventObj = this.response.getJSONObject("eventResponse");
                    status = listEventObj.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (status) {
                    case "OK":
                        // Notifications are resynced and the current list is marked stale before
                        // the screen is closed.
                        NotificationCore.syncNotifications(true);
                        EventActualListFragment.forceToRefresh = true;
                        // If the new-event screen is showing, the host activity finishes with
                        // result code 200. Otherwise "DASH" is recorded in a static field for that
                        // fragment to read later.
                        if (EventNewFragment.isVisible) {
                            Intent intent = new Intent();
                            (fragment.getActivity()).setResult(200, intent);
                            (fragment.getActivity()).finish();
                        } else {
                            EventNewFragment.isCreated = "DASH";
                        }
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(listEventObj, "message",
                                getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                break;
            case "ACTION_NEW_EVENT_COURSE":
                try {
                    listEventObj = this.response.getJSONObject("eventResponse");
                    status = listEventObj.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (status) {
                    case "OK":
                        NotificationCore.syncNotifications(true);
                        EventActualListFragment.forceToRefresh = true;
                        if (EventNewFragment.isVisible) {
                            (fragment.getActivity()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            EventNewFragment.isCreated = "COURSE";
                        }
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(listEventObj, "message",
                                getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                break;
            case "ACTION_GET_EVENT_LIST_OLD":
                try {
                    listEventObj = this.response.getJSONObject("eventListResponse");
                    // "eventList" is optional. Without it the array stays empty, so an "OK" reply
                    // yields an empty list and the empty-list view.
                    if (listEventObj.has("eventList"))
                        listEventArr = listEventObj.getJSONArray("eventList");
                    status = listEventObj.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (status) {
                    case "OK":
                        List<EventVO> listEvent = getListEvent(listEventArr);
                        // The parsed list is stored in the model under key before any UI work, so
                        // a fragment that rebuilds later reads the new data.
                        EventModel.getInstance().setEventList(key, listEvent);

                        // If the past-events fragment is hidden or showing another key, it is only
                        // flagged to rebuild its adapter. Otherwise its adapter is cleared and
                        // refilled in list order, and the empty view is toggled by the list size.
                        if (!EventPastListFragment.key.equals(key) || !EventPastListFragment.isVisible) {
                            EventPastListFragment.updateAdapter = true;
                        } else {
                            EventPastListFragment.mAdapter.clear();
                            for (EventVO event : listEvent) {
                                EventPastListFragment.mAdapter.add(event);
                            }
                            FragmentMelralor.setVisibilityEmptyList(EventPastListFragment.mEmptyList, listEvent.size());
                        }
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(listEventObj, "message",
                                getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                // Runs for every status, including errors parsed above. It stops the spinner,
                // clears and persists the refresh flag, and refreshes the last-update label.
                showSwipeRefresh(false);
                setIsRefresh(false);
                updateLastUpdate();
                break;
            case "ACTION_GET_EVENT_LIST_NEW":
                try {
                    listEventObj = this.response.getJSONObject("eventListResponse");
                    if (listEventObj.has("eventList"))
                        listEventArr = listEventObj.getJSONArray("eventList");
                    status = listEventObj.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (status) {
                    case "OK":
                        List<EventVO> listEvent = getListEvent(listEventArr);
                        EventModel.getInstance().setEventList(key, listEvent);
                        if (!EventActualListFragment.key.equals(key) || !EventActualListFragment.isVisible) {
                            EventActualListFragment.updateAdapter = true;
                        } else {
                            EventActualListFragment.mAdapter.clear();
                            for (EventVO event : listEvent) {
                                EventActualListFragment.mAdapter.add(event);
                            }
                            FragmentMelralor.setVisibilityEmptyList(EventActualListFragment.mEmptyList, listEvent.size());
                        }
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(listEventObj, "message",
                                getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                showSwipeRefresh(false);
                setIsRefresh(false);
                updateLastUpdate();
                break;
            case "ACTION_GET_ALUMNI_EVENT_LIST_NEW":
                try {
                    // The alumni reply uses different keys ("eventsListResponse" and "list") but
                    // fills the same current-events fragment as the regular new list.
                    listEventObj = this.response.getJSONObject("eventsListResponse");
                    if (listEventObj.has("list"))
                        listEventArr = listEventObj.getJSONArray("list");
                    status = listEventObj.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (status) {
                    case "OK":
                        List<EventVO> listEvent = getListEvent(listEventArr);
                        EventModel.getInstance().setEventList(key, listEvent);
                        if (!EventActualListFragment.key.equals(key) || !EventActualListFragment.isVisible) {
                            EventActualListFragment.updateAdapter = true;
                        } else {
                            EventActualListFragment.mAdapter.clear();
                            for (EventVO event : listEvent) {
                                EventActualListFragment.mAdapter.add(event);
                            }
                            FragmentMelralor.setVisibilityEmptyList(EventActualListFragment.mEmptyList, listEvent.size());
                        }
                        break;
                    case "NOK":
                        showToast(JsonParser.getString(listEventObj, "message",
                                getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                showSwipeRefresh(false);
                setIsRefresh(false);
                updateLastUpdate();
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        // Only the event list actions clear the spinner and the persisted refresh flag on
        // failure.
        if ("ACTION_GET_EVENT_LIST_NEW".equals(action) || "ACTION_GET_EVENT_LIST_OLD".equals(action)
                || "ACTION_GET_ALUMNI_EVENT_LIST_NEW".equals(action)) {
            showSwipeRefresh(false);
            setIsRefresh(false);
        }
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        // Same cleanup as a server error, so a network failure cannot leave the persisted refresh
        // flag set and block later past-list requests for this key.
        super.mashupNetworkError(response);
        if ("ACTION_GET_EVENT_LIST_NEW".equals(action) || "ACTION_GET_EVENT_LIST_OLD".equals(action)
                || "ACTION_GET_ALUMNI_EVENT_LIST_NEW".equals(action)) {
            showSwipeRefresh(false);
            setIsRefresh(false);
        }
    }

    /**
     * Builds one EventVO per array element, in array order, so the adapter order matches the
     * server order. An empty array gives an empty list.
     */
    private List<EventVO> getListEvent(JSONArray listEventArr) {
        List<EventVO> listEvent = new ArrayList<>();
        for (int j = 0; j < listEventArr.length(); j++) {
            EventVO eventVO = new EventVO();
            JSONObject eventObj = null;
            try {
                eventObj = listEventArr.getJSONObject(j);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // A JSONException while reading the principal's name is logged, and that event keeps
            // no principal. The rest of the fields are still filled.
            try {
                eventVO.setPrincipal(JsonParser.getJSONObject(eventObj.toString(), "principal").getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Level by event source: Moodle 0, portal 1, anything else 2
            if (JsonParser.getString(eventObj, "evtType", "-").equalsIgnoreCase("MOODLE")) {
                eventVO.setLevel(0);
            } else if (JsonParser.getString(eventObj, "evtType", "-").equalsIgnoreCase("PORTAL")) {
                eventVO.setLevel(1);
            } else eventVO.setLevel(2);
            // Title and id fall back to null when absent. Most other text fields fall back to an
            // empty string.
            eventVO.setTitle(JsonParser.getString(eventObj, "title", null));
            eventVO.setId(JsonParser.getString(eventObj, "_id", null));
            eventVO.setName(JsonParser.getString(eventObj, "name", ""));
            eventVO.setDateStart(JsonParser.getString(eventObj, "dateStart", ""));
            eventVO.setDateStartSchedule(JsonParser.getString(eventObj, "dateStartSchedule", ""));
            eventVO.setDateEndSchedule(JsonParser.getString(eventObj, "dateEndSchedule", ""));
            eventVO.setDateEnd(JsonParser.getString(eventObj, "dateEnd", ""));
            eventVO.setTimeStart(JsonParser.getString(eventObj, "timeStart", ""));
            eventVO.setTimeEnd(JsonParser.getString(eventObj, "timeEnd", ""));
            eventVO.setCourseCodeDisplay(JsonParser.getString(eventObj, "courseCodeDisplay", ""));
            eventVO.setDescriptionNoHtml(JsonParser.getString(eventObj, "descriptionNoHtml", ""));
            eventVO.setDescription(JsonParser.getString(eventObj, "description", ""));
            eventVO.setTimestart(JsonParser.getString(eventObj, "timestart", ""));
            eventVO.setStr_timeEnd(JsonParser.getString(eventObj, "str_timeEnd", ""));
            // The literal text "null" becomes a placeholder, "-" here. A missing field also
            // becomes "-": the first read returns "", which is not "null", and the second read
            // uses the "-" default.
            if (JsonParser.getString(eventObj, "category", "").equalsIgnoreCase("null")) {
                eventVO.setCategory("-");
            } else {
                eventVO.setCategory(JsonParser.getString(eventObj, "category", "-"));
            }
            // Capacity differs: the text "null" becomes "N/A", while a missing capacity still
            // becomes "-".
            if (JsonParser.getString(eventObj, "capacity", "").equalsIgnoreCase("null")) {
                eventVO.setCapacity("N/A");
            } else {
                eventVO.setCapacity(JsonParser.getString(eventObj, "capacity", "-"));
            }
            if (JsonParser.getString(eventObj, "place", "").equalsIgnoreCase("null")) {
                eventVO.setPlace("-");
            } else {
                eventVO.setPlace(JsonParser.getString(eventObj, "place", "-"));
            }
            eventVO.setHasRegistration(JsonParser.getString(eventObj, "hasRegistration", ""));
            eventVO.setRegistrationDate(JsonParser.getString(eventObj, "registrationDate", ""));
            eventVO.setQrCodeInscription(JsonParser.getString(eventObj, "qrCodeInscription", ""));
            eventVO.setImg(JsonParser.getString(eventObj, "image", ""));
            eventVO.setEvtType(JsonParser.getString(eventObj, "evtType", "-"));
            eventVO.setUrl(JsonParser.getString(eventObj, "url", ""));
            eventVO.setReferenceId(JsonParser.getString(eventObj, "referenceId", ""));
            eventVO.setIsSubscribed(JsonParser.getString(eventObj, "isSubscribed", ""));
            listEvent.add(eventVO);
        }
        return listEvent;
    }

    /**
     * The last-update label is refreshed only when the matching list fragment is visible and
     * showing this key. Otherwise nothing is drawn.
     */
    private void updateLastUpdate() {
        if ("ACTION_GET_EVENT_LIST_NEW".equals(action) || "ACTION_GET_ALUMNI_EVENT_LIST_NEW".equals(action)) {
            if (EventActualListFragment.key.equals(key) && EventActualListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(EventModel.getInstance().getLastUpdate(key), EventActualListFragment.activity);
            }
        } else if ("ACTION_GET_EVENT_LIST_OLD".equals(action)) {
            if (EventPastListFragment.key.equals(key) && EventPastListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(EventModel.getInstance().getLastUpdate(key), EventPastListFragment.activity);
            }
        }
    }

    /**
     * When the target fragment is hidden, its spinner is set whenever the layout exists, whatever
     * its key. When it is visible, the spinner is set only if its key matches. That stops a
     * request for another key from toggling the list on screen.
     */
    private void showSwipeRefresh(boolean value) {
        // Alumni and regular new lists both drive the current-events fragment, so these two
        // branches are identical.
        if ("ACTION_GET_ALUMNI_EVENT_LIST_NEW".equals(action)) {
            if (!EventActualListFragment.isVisible) {
                if (EventActualListFragment.mSwipeRefreshLayout != null) {
                    EventActualListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            } else {
                if (EventActualListFragment.key.equals(key) && EventActualListFragment.mSwipeRefreshLayout != null) {
                    EventActualListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            }
        } else if ("ACTION_GET_EVENT_LIST_NEW".equals(action)) {
            if (!EventActualListFragment.isVisible) {
                if (EventActualListFragment.mSwipeRefreshLayout != null) {
                    EventActualListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            } else {
                if (EventActualListFragment.key.equals(key) && EventActualListFragment.mSwipeRefreshLayout != null) {
                    EventActualListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            }
        } else if ("ACTION_GET_EVENT_LIST_OLD".equals(action)) {
            // Past-list requests drive the past-events fragment's spinner with the same visible
            // and key rule.
            if (!EventPastListFragment.isVisible) {
                if (EventPastListFragment.mSwipeRefreshLayout != null) {
                    EventPastListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            } else {
                if (EventPastListFragment.key.equals(key) && EventPastListFragment.mSwipeRefreshLayout != null) {
                    EventPastListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            }
        }
    }

    /**
     * The flag is persisted right away, so the past-list check in executeTask sees it even after
     * the model is reloaded from storage.
     */
    private void setIsRefresh(boolean value) {
        EventModel.getInstance().setIsRefresh(key, value);
        EventModel.getInstance().persistData();
    }

    /**
     * Needed before a subscription or create-event reply arrives, because those branches call
     * getActivity() on it.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Needed before executeTask, which reads the model's last-update time and refresh flag for
     * this key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Needed before executeTask. It is read there both for the staleness bypass and as the initial
     * showError value.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}

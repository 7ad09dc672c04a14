/*
 * Runs MessageBB service calls for four actions: fetch the inbox list, fetch the sent list, send a
 * message or reply, and mark a message read. executeTask stores the action and calls the service
 * through callMashup, and mashupFinishedWithResponse later switches on that stored action to
 * handle the JSON. List results become MessageBBVO objects that are stored and persisted in
 * MessageBBModel under the key given by setKey. They are pushed straight into the static adapter
 * of the inbox or sent fragment when that fragment is visible and uses the same key. Per-key
 * refresh state in the model is set true when a list call starts and cleared on response, error or
 * network failure, and the swipe spinner follows it. Callers set the key, plus the fragment for
 * send and mark-read, before executeTask.
 */
package com.melralor.upn.messagebb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.messagebb.model.MessageBBModel;
import com.melralor.upn.messagebb.model.MessageBBVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBBTask extends MelralorTask {
    private String key;
    /**
     * When true, list actions call the service even if isTimeToRefresh says it is too early. It
     * also becomes the initial showError value.
     */
    private boolean forceRefresh;
    /**
     * Static. When set, a successful send made outside the reply screen also finishes this
     * fragment's activity.
     */
    public static Fragment fragmentCareer;
    private Fragment fragment;
    /**
     * Remembered so the asynchronous callbacks know which branch to run; each task instance serves
     * one action.
     */
    private String action;

    public MessageBBTask(Context context) {
        super(context);
    }

    public MessageBBTask(Context context, ProgressDialog dialog) {
        super(context);
        // Stored in the inherited dialog field.
        this.dialog = dialog;
    }

    @Override
    public boolean executeTask(final String action, String service, HashMap<String, Object> values) {
        // showError starts as forceRefresh; ACTION_NEW_MESSAGE overrides it to true whatever the
        // flag is.
        showError = forceRefresh;
        this.action = action;

        switch (action) {
            case "ACTION_GET_MESSAGE_LIST":
            case "ACTION_GET_MESSAGE_LIST_SENT":
                Date lastUpdate = MessageBBModel.getInstance().getLastUpdate(key);
                // If the model marks a refresh for this key as already running, no new call is
                // made and only the spinner is shown. Otherwise the call starts when the last
                // update is old enough or forceRefresh is set, and nothing happens when neither
                // holds. Both list actions return false even when a call starts.
                if (MessageBBModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(service, values)) {
                        showSwipeRefresh(true);
                        // Marks the key as refreshing and persists it, so a second executeTask for
                        // the same key takes the branch above instead of calling again.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case "ACTION_NEW_MESSAGE":
                showError = true;
                if (callMashup(service, values)) {
                    return true;
                }
                break;
            case "ACTION_MARK_READ_MSG":
                if (callMashup(service, values)) {
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // Stays "ERR" if parsing throws or never reaches the status, which leads to the default
        // branch and a generic error toast.
        String output = "ERR";
        JSONObject MessageList = new JSONObject();
        JSONArray arr = null;
        String status;

        switch (action) {
            case "ACTION_GET_MESSAGE_LIST":
                try {
                    // A missing messageListResponse or status key throws JSONException, which is
                    // caught and leaves output as "ERR".
                    MessageList = response.getJSONObject("messageListResponse");

                    if (MessageList != null) {

                        if (MessageList.has("list")) {
                            // arr stays null when there is no "list" key. getListMessage then
                            // returns an empty list, so an OK response without a list empties the
                            // adapter and shows the empty state.
                            arr = MessageList.getJSONArray("list");
                        }

                        output = MessageList.getString("status");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (output) {
                    case "OK":
                        List<MessageBBVO> messageList = getListMessage(arr);

                        // The adapter is rebuilt only when the inbox fragment is visible and its
                        // keyInbox equals this task's key. Otherwise the task sets updateAdapter
                        // and calls notifyUpdateCategories instead.
                        if (MessageBBListFragment.keyInbox.equals(key) && MessageBBListFragment.isVisible) {
                            MessageBBListFragment.mAdapter.clear();
                            for (MessageBBVO message : messageList) {
                                MessageBBListFragment.mAdapter.add(message);
                            }
                            MessageBBListFragment.setVisibilityEmptyList(MessageBBListFragment.mEmptyList, messageList.size());
                        } else {
                            MessageBBListFragment.updateAdapter = true;
                            NotificationCore.notifyUpdateCategories();
                        }
                        // The list is stored in the model on every OK, visible or not.
                        MessageBBModel.getInstance().setMessageList(getKey(), messageList);
                        break;

                    case "NOK":
                        String errorMessage = JsonParser.getString(MessageList, "message", getContext().getString(R.string.defaultError));
                        showToast(errorMessage);
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }

                // Runs for OK, NOK and anything else alike: hides the spinner, clears the
                // refreshing flag for the key, persists the model and refreshes the last-update
                // label.
                showSwipeRefresh(false);
                MessageBBModel.getInstance().setLastRefresh(key, false);
                MessageBBModel.getInstance().persistData();
                updateLastUpdate();
                break;

            // Same flow as the inbox branch against MessageBBListSentFragment, except the
            // hidden-fragment path only sets updateAdapter and sends no notification.
            case "ACTION_GET_MESSAGE_LIST_SENT":
                try {
                    MessageList = response.getJSONObject("messageListResponse");

                    if (MessageList != null) {

                        if (MessageList.has("list")) {
                            arr = MessageList.getJSONArray("list");
                        }

                        output = MessageList.getString("status");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (output) {
                    case "OK":
                        List<MessageBBVO> messageList = getListMessage(arr);

                        if (MessageBBListSentFragment.keySent.equals(key) && MessageBBListSentFragment.isVisible) {
                            MessageBBListSentFragment.mAdapter.clear();
                            for (MessageBBVO message : messageList) {
                                MessageBBListSentFragment.mAdapter.add(message);
                            }
                            MessageBBListSentFragment.setVisibilityEmptyList(MessageBBListSentFragment.mEmptyList, messageList.size());
                        } else {
                            MessageBBListSentFragment.updateAdapter = true;
                        }
                        MessageBBModel.getInstance().setMessageList(getKey(), messageList);
                        break;

                    case "NOK":
                        String errorMessage = JsonParser.getString(MessageList, "message", getContext().getString(R.string.defaultError));
                        showToast(errorMessage);
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }

                showSwipeRefresh(false);
                MessageBBModel.getInstance().setLastRefresh(key, false);
                MessageBBModel.getInstance().persistData();
                updateLastUpdate();
                break;

            case "ACTION_NEW_MESSAGE":

                if (response != null) {
                    try {
                        // The status may come wrapped in either messageListResponse or
                        // newMessageResponse. If neither is present, getJSONObject throws and a
                        // generic error toast is shown.
                        if (response.has("messageListResponse")) {
                            MessageList = response.getJSONObject("messageListResponse");
                        } else {
                            MessageList = response.getJSONObject("newMessageResponse");
                        }

                        if (MessageList != null) {
                            status = MessageList.getString("status");

                            switch (status) {
                                case "OK":

                                    //notify when it is added a new message into messagebb
                                    NotificationCore.syncNotifications(true);

                                    // When the reply screen is visible, it is popped.
                                    // executePendingTransactions makes the pop finish before
                                    // backFromReply runs.
                                    if(MessageBBReplyFragment.isVisible) {
                                        FragmentManager manager = getFragment().getActivity().getSupportFragmentManager();
                                        manager.popBackStack();
                                        manager.executePendingTransactions();
                                        MessageBBDetailFragment.backFromReply();
                                    } else {
                                        // Otherwise the task finishes fragmentCareer's activity if
                                        // one is set, flags MessageBBActivity for a forced
                                        // refresh, and finishes the attached fragment's activity
                                        // with result code 200.
                                        if (fragmentCareer != null) {
                                            fragmentCareer.getActivity().finish();
                                        }

                                        MessageBBActivity.forceRefresh = true;
                                        Intent i = new Intent();
                                        getFragment().getActivity().setResult(200, i);
                                        getFragment().getActivity().finish();
                                    }

                                    break;

                                case "NOK":
                                    String errorMessage = JsonParser.getString(MessageList, "message", getContext().getString(R.string.defaultError));
                                    showToast(errorMessage);
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                break;
            case "ACTION_MARK_READ_MSG":
                try {
                    // An OK status needs no action. NOK casts the attached fragment to
                    // MessageBBListFragment and sets the message's read flag in the model to
                    // "false". Any other status shows the generic toast.
                    JSONObject messageMarkReadResponse = response.getJSONObject("messageMarkReadResponse");

                    if (messageMarkReadResponse != null) {

                        String mark_read_output = messageMarkReadResponse.getString("status");
                        switch (mark_read_output) {
                            case "OK":
                                break;

                            case "NOK":
                                ((MessageBBListFragment) fragment).setMessageReadOnModel("false");
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // Both failure callbacks hide the spinner and clear the key's refreshing flag. For send
        // and mark-read, showSwipeRefresh does nothing and updateIsRefresh only persists the
        // model.
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        updateIsRefresh(false);
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        updateIsRefresh(false);
    }

    /**
     * Returns one MessageBBVO per array element, or an empty list for a null or empty array.
     * Missing fields default to "-" for desc and senderName and to "" for the rest; dateTime fills
     * both dateTime and dateTimeShow.
     */
    private List<MessageBBVO> getListMessage(JSONArray arr) {

        List<MessageBBVO> messageList = new ArrayList<>();
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                MessageBBVO vo = new MessageBBVO();
                JSONObject message = null;
                try {
                    message = arr.getJSONObject(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                vo.setDesc(JsonParser.getString(message, "desc", "-"));
                vo.setDateTime(JsonParser.getString(message, "dateTime", ""));
                vo.setDateTimeShow(JsonParser.getString(message, "dateTime", ""));
                vo.setHasBeenRead(JsonParser.getString(message, "hasBeenRead", ""));
                vo.setHasAttachement(JsonParser.getString(message, "hasAttachement", ""));
                vo.setAttachedURL(JsonParser.getString(message, "attachedURL", ""));
                vo.setRecepients(JsonParser.getString(message, "recepients", ""));
                vo.setAttachedFileName(JsonParser.getString(message, "attachedFileName", ""));
                vo.setCourseCode(JsonParser.getString(message, "courseCode", ""));
                vo.setId(JsonParser.getString(message, "id", ""));
                vo.setSender(JsonParser.getString(message, "sender", ""));
                vo.setContent(JsonParser.getString(message, "content", ""));
                vo.setAttachedLink(JsonParser.getString(message, "attachedLink", ""));
                vo.setSenderName(JsonParser.getString(message, "senderName", "-"));
                vo.setCourseName(JsonParser.getString(message, "courseName", ""));

                messageList.add(vo);
            }
        }

        return messageList;
    }

    /**
     * The last-update label is refreshed only on a visible list fragment whose key matches this
     * task's key; other cases change nothing.
     */
    private void updateLastUpdate() {
        if ("ACTION_GET_MESSAGE_LIST".equals(action)) {
            if (MessageBBListFragment.keyInbox.equals(key) && MessageBBListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(key), MessageBBListFragment.activity);
            }
        } else if ("ACTION_GET_MESSAGE_LIST_SENT".equals(action)) {
            if (MessageBBListSentFragment.keySent.equals(key) && MessageBBListSentFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(key), MessageBBListSentFragment.activity);
            }
        }
    }

    /**
     * Only list actions change the refreshing flag, but the model is persisted for every action.
     */
    private void updateIsRefresh(boolean isRefresh) {
        if ("ACTION_GET_MESSAGE_LIST".equals(action)) {
            MessageBBModel.getInstance().setLastRefresh(getKey(), isRefresh);
        }  else if ("ACTION_GET_MESSAGE_LIST_SENT".equals(action)) {
            MessageBBModel.getInstance().setLastRefresh(getKey(), isRefresh);
        }
        MessageBBModel.getInstance().persistData();
    }

    /**
     * With the list fragment visible, the spinner changes only if its key matches. For example, an
     * inbox showing key A ignores a task for key B. When the fragment is not visible, any existing
     * static layout is still updated.
     */
    private void showSwipeRefresh(boolean show) {
        if ("ACTION_GET_MESSAGE_LIST".equals(action)) {
            if (MessageBBListFragment.isVisible) {
                if (MessageBBListFragment.keyInbox.equals(key) && MessageBBListFragment.mSwipeRefreshLayout != null) {
                    MessageBBListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }  else if (MessageBBListFragment.mSwipeRefreshLayout != null) {
                MessageBBListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else if ("ACTION_GET_MESSAGE_LIST_SENT".equals(action)) {
            if (MessageBBListSentFragment.isVisible) {
                if (MessageBBListSentFragment.keySent.equals(key) && MessageBBListSentFragment.mSwipeRefreshLayout != null) {
                    MessageBBListSentFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }  else if (MessageBBListSentFragment.mSwipeRefreshLayout != null) {
                MessageBBListSentFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }
    }

    public String getKey() {
        return key;
    }

    /**
     * The key selects the model entry used for refresh state, last update and the stored list, so
     * it must be set before a list action runs.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean force) {
        this.forceRefresh = force;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}

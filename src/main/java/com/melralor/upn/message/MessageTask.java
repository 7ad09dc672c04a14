/*
 * Runs four message requests through the inherited mashup call and applies their results: the
 * conversation list, one conversation's messages, a reply, and a new message. executeTask maps the
 * action string to an id, decides whether to call, and starts the swipe spinner or the progress
 * dialog. The response, error and network-error callbacks branch on the same stored action. They
 * parse the JSON, fill adapters, store lists in the MessageModel singleton and clear the
 * indicators. State is shared through static fields of the list, detail and new-message fragments,
 * and through per-key refresh flags in MessageModel that mark a fetch in progress. setKey,
 * setForceRefresh and the fragment setters must run before executeTask, because it reads key and
 * forceRefresh at once and the callbacks read the rest.
 */
package com.melralor.upn.message;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.message.model.MessageDetailVO;
import com.melralor.upn.message.model.MessageModel;
import com.melralor.upn.message.model.MessageVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTask extends MelralorTask {

    /** Melralor action to request for data */
    private String action;
    /**
     * Identifies the list or conversation this task works on. It is compared with the static key
     * of the list or detail fragment to decide whether results reach the visible screen. It is
     * also the MessageModel key for timestamps, refresh flags and stored lists.
     */
    private String key;
    /**
     * Used only when a new message succeeds, to set the hosting activity's result and finish it,
     * so it must be set before that action responds.
     */
    private Fragment fragment;
    /**
     * Read when a detail fetch succeeds, to clear its update flag, and when a visible reply
     * succeeds, to force a reload, so it must be set for both actions.
     */
    private MessageDetailFragment messageDetailFragmet;
    /**
     * When true, the two list fetches skip the isTimeToRefresh check and also report errors
     * through showError. When false, an automatic refresh stays silent on error.
     */
    private boolean forceRefresh;

    public MessageTask(Context context) {
        super(context);
    }

    /**
     * Returns true only when a reply or new-message call was dispatched. List fetches return false
     * even after starting a call, and an unknown action does nothing and returns false.
     */
    @Override
    public boolean executeTask(String action, String name,
                               HashMap<String, Object> parameters) {
        this.action = action;
        // Set from forceRefresh before dispatch; the reply and new-message branches override it
        // with true below.
        this.showError = forceRefresh;
        // This string-to-id table is repeated in mashupFinishedWithResponse, so an added action
        // must be added to both.
        final int ACTION_GET_MESSAGE_LIST = 0;
        final int ACTION_GET_MESSAGE_DETAIL_LIST = 1;
        final int ACTION_REPLY_MESSAGE = 2;
        final int ACTION_NEW_MESSAGE = 3;
        final int ACTION_NOT_IDENTIFIED = -1;
        int ACTION_ID;
        switch (action) {
            case "ACTION_GET_MESSAGE_LIST":
                ACTION_ID = ACTION_GET_MESSAGE_LIST;
                break;
            case "ACTION_GET_MESSAGE_DETAIL_LIST":
                ACTION_ID = ACTION_GET_MESSAGE_DETAIL_LIST;
                break;
            case "ACTION_REPLY_MESSAGE":
                ACTION_ID = ACTION_REPLY_MESSAGE;
                break;
            case "ACTION_NEW_MESSAGE":
                ACTION_ID = ACTION_NEW_MESSAGE;
                break;
            default:
                ACTION_ID = ACTION_NOT_IDENTIFIED;
                break;
        }
        switch (ACTION_ID) {
            case ACTION_GET_MESSAGE_LIST:
                Date lastUpdate = MessageModel.getInstance().getLastUpdate(key);
                // A set flag means an earlier fetch for this key has not reached a callback yet.
                // The spinner is shown again, but no second request is made.
                if (MessageModel.getInstance().getLastRefresh(key)) { // Just to prevent a task execution before the finish of another
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // When callMashup returns false, only the spinner is cleared and the
                    // in-progress flag stays unset, so the next call can retry.
                    if (callMashup(name, parameters)) {
                        showSwipeRefresh(true);
                        // Raises the in-progress flag after a successful dispatch. Each callback
                        // resets it, and until then repeated executeTask calls only show the
                        // spinner.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case ACTION_GET_MESSAGE_DETAIL_LIST:
                // Uses the per-user timestamp and flag, under the same key as the cached
                // conversation.
                lastUpdate = MessageModel.getInstance().getLastUpdateByUser(key);
                if (MessageModel.getInstance().getLastRefreshByUser(key)) { // Just to prevent a task execution before the finish of another
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (callMashup(name, parameters)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case ACTION_REPLY_MESSAGE:
                // A reply reports errors whatever forceRefresh says, and blocks the screen with a
                // progress dialog only once the call is dispatched.
                this.showError = true;
                if (callMashup(name, parameters)) {
                    showProgressBar();
                    return true;
                }
                break;
            case ACTION_NEW_MESSAGE:
                this.showError = true;
                if (callMashup(name, parameters)) {
                    showProgressBar();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupResponse) throws MelralorException {
        // The inherited response field is read below. Each list branch resets its refresh flag
        // whatever the parse outcome.
        super.mashupFinishedWithResponse(mashupResponse);
        JSONArray messageList = null;
        JSONArray userMessageList = null;
        final int ACTION_GET_MESSAGE_LIST = 0;
        final int ACTION_GET_MESSAGE_DETAIL_LIST = 1;
        final int ACTION_REPLY_MESSAGE = 2;
        final int ACTION_NEW_MESSAGE = 3;
        final int ACTION_NOT_IDENTIFIED = -1;
        int ACTION_ID;
        switch (action) {
            case "ACTION_GET_MESSAGE_LIST":
                ACTION_ID = ACTION_GET_MESSAGE_LIST;
                break;
            case "ACTION_GET_MESSAGE_DETAIL_LIST":
                ACTION_ID = ACTION_GET_MESSAGE_DETAIL_LIST;
                break;
            case "ACTION_REPLY_MESSAGE":
                ACTION_ID = ACTION_REPLY_MESSAGE;
                break;
            case "ACTION_NEW_MESSAGE":
                ACTION_ID = ACTION_NEW_MESSAGE;
                break;
            default:
                ACTION_ID = ACTION_NOT_IDENTIFIED;
                break;
        }

        switch (ACTION_ID) {
            case ACTION_GET_MESSAGE_LIST:
                // With a null response, parsing is skipped, but the spinner, the refresh flag and
                // the timestamp label are still handled after this block.
                if(response != null) {
                    try {
                        // getJSONObject throws JSONException when the key is absent. The catch
                        // below then prints it and skips any toast.
                        JSONObject mashupJson = response.getJSONObject("messageListResponse");
                        // Defaults to "ERR", so a null object falls to the generic error toast.
                        String status = "ERR";
                        if (mashupJson != null) {
                            if (mashupJson.has("list")) {
                                // The list is optional. Without it messageList stays null,
                                // getListMessage returns an empty list, and an "OK" then empties
                                // both the screen and the stored list.
                                messageList = mashupJson.getJSONArray("list");
                            }
                            status = mashupJson.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<MessageVO> messageModelList = getListMessage(messageList);
                                // The adapter is rebuilt in place only when the visible list
                                // fragment shows this key. Otherwise only the static updateAdapter
                                // flag is raised.
                                if (MessageListFragment.key.equals(this.key) && MessageListFragment.isVisible) {
                                    MessageListFragment.mAdapter.clear();
                                    for (MessageVO messageVO : messageModelList) {
                                        MessageListFragment.mAdapter.add(messageVO);
                                    }
                                    // Passes the item count so the empty-list view follows it, for
                                    // example 0 after an empty "OK".
                                    MessageListFragment.setVisibilityEmptyList(MessageListFragment.mEmptyList, messageModelList.size());
                                } else {
                                    MessageListFragment.updateAdapter = true;
                                }
                                // Stored whether or not the screen was updated.
                                persistDataMessageList(messageModelList);
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(mashupJson, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
                // Runs for every outcome, including "NOK", a null response and JSON errors.
                // Skipping the flag reset would leave later fetches for this key stuck on the
                // spinner.
                this.showSwipeRefresh(false);
                MessageModel.getInstance().setLastRefresh(key, false);
                MessageModel.getInstance().persistData();
                // Runs after the model is persisted, so the label shows the stored last-update
                // time.
                updateLastUpdate();
                break;
            case ACTION_GET_MESSAGE_DETAIL_LIST:
                if(response != null) {
                    try {
                        JSONObject mashupJson = response.getJSONObject("conversationResponse");
                        String status = "ERR";
                        if (mashupJson != null) {
                            if (mashupJson.has("list")) {
                                userMessageList = mashupJson.getJSONArray("list");
                            }
                            status = mashupJson.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<MessageDetailVO> messageDetailModelList = getListMessageByUser(userMessageList);
                                // The empty view for this screen is toggled inside
                                // getListMessageByUser, so it changes even when the adapter is not
                                // refilled.
                                if (MessageDetailFragment.key.equals(this.key) && MessageDetailFragment.isVisible) {
                                    MessageDetailFragment.mAdapter.clear();
                                    for (MessageDetailVO messageDetailVO : messageDetailModelList) {
                                        MessageDetailFragment.mAdapter.add(messageDetailVO);
                                    }
                                    MessageDetailFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(messageDetailModelList);
                                // Clears the detail fragment's update flag only on "OK", after the
                                // conversation is stored.
                                getMessageDetailFragmet().setUpateDetail(false);
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(mashupJson, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
                this.showSwipeRefresh(false);
                MessageModel.getInstance().setLastRefreshByUser(this.key, false);
                MessageModel.getInstance().persistData();
                updateLastUpdate();
                break;
            case ACTION_REPLY_MESSAGE:
                // Dismissed before parsing so the dialog closes even when the response is null or
                // malformed.
                hideProgressBar();
                if(response != null) {
                    try {
                        JSONObject mashupJson = response.getJSONObject("replyResponse");
                        if (mashupJson != null) {
                            String status = mashupJson.getString("status");
                            switch (status) {
                                case "OK":
                                    NotificationCore.syncNotifications(true);
                                    // A visible detail screen reloads at once. Otherwise only the
                                    // static isCreated flag is set.
                                    if(MessageDetailFragment.isVisible){
                                        getMessageDetailFragmet().forceRefresh();
                                    }else{
                                        MessageDetailFragment.isCreated = true;
                                    }
                                    // Cleared only on "OK", so text from a failed reply stays in
                                    // the field to resend.
                                    MessageDetailFragment.mReplyTextView.setText(null);
                                    break;
                                case "NOK":
                                    showToast(JsonParser.getString(mashupJson, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
                break;
            case ACTION_NEW_MESSAGE:
                hideProgressBar();
                if(response != null) {
                    try {
                        JSONObject mashupJson = response.getJSONObject("newMessageResponse");
                        if (mashupJson != null) {
                            String status = mashupJson.getString("status");
                            switch (status) {
                                case "OK":
                                    NotificationCore.syncNotifications(true);
                                    Intent intent = new Intent();
                                    // Returns result code 200 with an empty intent to the caller
                                    // and then finishes the activity that hosts the set fragment.
                                    getFragment().getActivity().setResult(200, intent);
                                    getFragment().getActivity().finish();
                                    break;
                                case "NOK":
                                    showToast(JsonParser.getString(mashupJson, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object errorMessage) throws MelralorException {
        super.mashupFinishedWithError(errorMessage);
        // Mirrors the cleanup in mashupFinishedWithResponse: clear the spinner, reset the
        // in-progress flag and persist. Unlike that path, it does not update the timestamp label.
        if ("ACTION_GET_MESSAGE_LIST" == getAction()) {
            this.showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key, false);
            MessageModel.getInstance().persistData();
        } else if ("ACTION_GET_MESSAGE_DETAIL_LIST" == getAction()) {
            this.showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(this.key, false);
            MessageModel.getInstance().persistData();
        } else if ("ACTION_REPLY_MESSAGE" == getAction()) {
            hideProgressBar();
        } else if ("ACTION_NEW_MESSAGE" == getAction()) {
            hideProgressBar();
        }
    }

    @Override
    public void mashupNetworkError(Object errorMessage) throws MelralorException {
        // Network errors get the same cleanup as server errors, so the refresh flag is released on
        // both paths.
        super.mashupNetworkError(errorMessage);
        if ("ACTION_GET_MESSAGE_LIST" == getAction()) {
            this.showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key, false);
            MessageModel.getInstance().persistData();
        } else if ("ACTION_GET_MESSAGE_DETAIL_LIST" == getAction()) {
            this.showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(this.key, false);
            MessageModel.getInstance().persistData();
        } else if ("ACTION_REPLY_MESSAGE" == getAction()) {
            hideProgressBar();
        } else if ("ACTION_NEW_MESSAGE" == getAction()) {
            hideProgressBar();
        }
    }

    /**
     * List to receive response from mashup (JSONArray) and convert it to VO Object
     *
     * @param listMessage
     * @return List of MessageVO.java instances
     */
    private List<MessageVO> getListMessage(JSONArray listMessage) {
        // A null or empty array yields an empty list. A list entry is built for each element even
        // when reading it as an object fails and message stays null.
        List<MessageVO> list = new ArrayList<>();
        if (listMessage != null && listMessage.length() > 0) {
            for (int i = 0; i < listMessage.length(); i++) {
                MessageVO messageVO = new MessageVO();
                JSONObject message = null;
                try {
                    message = listMessage.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageVO.setFromUser(JsonParser.getString(message, "user_name_from", ""));
                messageVO.setContent(JsonParser.getString(message, "message_text", ""));
                messageVO.setDate(JsonParser.getString(message, "message_date", ""));
                // The sender's user id; it is the key used to look up that user's stored
                // conversation just below.
                messageVO.setId(JsonParser.getString(message, "user_id_from", ""));
                messageVO.setMessageSource(JsonParser.getString(message, "type", ""));
                List<MessageDetailVO> messageModelList = MessageModel.getInstance().getMessageListByUser(messageVO.getId());
                // Marked as needing a detail refresh unless the newest stored message matches. For
                // example, stored last text "See you" against preview "See you" gives false, while
                // preview "On my way" gives true.
                messageVO.setDetailUpdate(true);
                if (messageModelList != null && messageModelList.size() > 0) {
                    // The last stored entry is treated as the newest and compared through its
                    // message_text copy, set in getListMessageByUser.
                    MessageDetailVO messageDetailVO = messageModelList.get(messageModelList.size() - 1);
                    if (messageDetailVO.getMessageToCompare().equals(messageVO.getContent())) {
                        messageVO.setDetailUpdate(false);
                    }
                }

                list.add(messageVO);
            }
        }
        return list;
    }

    /**
     * List to receive response from mashup (JSONArray) and convert it to VO Object
     *
     * @param listMessageByUser
     * @return List of MessageDetailVO.java instances
     */
    private List<MessageDetailVO> getListMessageByUser(JSONArray listMessageByUser) {
        // A null array yields an empty list; a zero-length array skips the loop.
        List<MessageDetailVO> list = new ArrayList<>();
        if (listMessageByUser != null) {
            for (int i = 0; i < listMessageByUser.length(); i++) {
                MessageDetailVO messageDetailVO = new MessageDetailVO();
                JSONObject message = null;
                try {
                    message = listMessageByUser.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Display text and comparison text come from different keys. Only message_text is
                // later matched against list previews.
                messageDetailVO.setMessageDisplay(JsonParser.getString(message, "messageDisplayBreak", ""));
                messageDetailVO.setMessageDate(JsonParser.getString(message, "message_date", ""));
                messageDetailVO.setMessageToCompare(JsonParser.getString(message, "message_text", ""));
                // "partnerCell" places the bubble on the left; any other value, including a
                // missing one, places it on the right.
                if (JsonParser.getString(message, "cell_id", "").equals("partnerCell")) {
                    messageDetailVO.setType(MessageDetailVO.TYPE.LEFT);
                } else {
                    messageDetailVO.setType(MessageDetailVO.TYPE.RIGHT);
                }

                list.add(messageDetailVO);
            }
        }
        // Toggles the detail empty view with the count, but only for the detail action while the
        // matching detail fragment is visible.
        updateVisibilityList(list.size());
        return list;
    }

    /**
     * Pushes the stored last-update time to the activity of the visible fragment that shows this
     * key; otherwise nothing is shown.
     */
    private void updateLastUpdate(){
        if ("ACTION_GET_MESSAGE_LIST" == getAction()) {// Just update LastUpdate if the message list is visible
            if (MessageListFragment.key.equals(this.key) && MessageListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(MessageModel.getInstance().getLastUpdate(key), MessageListFragment.activity);
            }
        } else if ("ACTION_GET_MESSAGE_DETAIL_LIST" == getAction()) {
            if (MessageDetailFragment.key.equals(this.key) && MessageDetailFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(MessageModel.getInstance().getLastUpdateByUser(key), MessageDetailFragment.activity);
            }
        }
    }

    private void updateVisibilityList(int size){
        if ("ACTION_GET_MESSAGE_DETAIL_LIST" == getAction()) {
            if (MessageDetailFragment.key.equals(this.key) && MessageDetailFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(MessageDetailFragment.mEmptyList, size);
            }
        }
    }

    /**
     * Selects the list flag or the per-user flag for the current key by action. Other actions are
     * ignored.
     */
    private void updateIsRefresh(boolean value){
        if ("ACTION_GET_MESSAGE_LIST" == getAction()) {
            MessageModel.getInstance().setLastRefresh(getKey(), value);
        } else if ("ACTION_GET_MESSAGE_DETAIL_LIST" == action) {
            MessageModel.getInstance().setLastRefreshByUser(getKey(), value);
        }
    }

    /**
     * For the list action, a visible fragment is touched only if its key matches, while a hidden
     * one is touched whatever its key. The detail action needs a key match, visibility and a
     * layout.
     */
    private void showSwipeRefresh(boolean value){
        if ("ACTION_GET_MESSAGE_LIST" == getAction()) {
            if (MessageListFragment.isVisible) {
                if (MessageListFragment.key.equals(this.key) && MessageListFragment.mSwipeRefreshLayout != null) {
                    MessageListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            } else {
                if (MessageListFragment.mSwipeRefreshLayout != null) {
                    MessageListFragment.mSwipeRefreshLayout.setRefreshing(value);
                }
            }
        } else if ("ACTION_GET_MESSAGE_DETAIL_LIST" == getAction()) {
            if (MessageDetailFragment.key.equals(this.key) && MessageDetailFragment.isVisible && MessageDetailFragment.mSwipeRefreshLayout != null) {
                MessageDetailFragment.mSwipeRefreshLayout.setRefreshing(value);
            }
        }
    }

    /**
     * Replaces the list stored under the current key, then writes the whole model.
     */
    private void persistDataMessageList(List<MessageVO> list){
        MessageModel.getInstance().setMessageList(getKey(), list);
        MessageModel.getInstance().persistData();
    }

    /**
     * Same as persistDataMessageList, but for the per-user conversation store.
     */
    private void persistData(List<MessageDetailVO> list){
        MessageModel.getInstance().setMessageListByUser(getKey(), list);
        MessageModel.getInstance().persistData();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Shows the static dialog of the detail fragment for replies or of the new-message fragment
     * for new messages; the dialog must already exist.
     */
    private void showProgressBar(){
        if ("ACTION_REPLY_MESSAGE" == getAction()) {
            MessageDetailFragment.mProgressDialog.show();
        } else if ("ACTION_NEW_MESSAGE" == getAction()) {
            MessageNewFragment.mProgressDialog.show();
        }
    }

    /**
     * Dismisses the dialog chosen by the same action test as showProgressBar.
     */
    private void hideProgressBar(){
        if ("ACTION_REPLY_MESSAGE" == getAction()) {
            MessageDetailFragment.mProgressDialog.dismiss();
        } else if ("ACTION_NEW_MESSAGE" == getAction()) {
            MessageNewFragment.mProgressDialog.dismiss();
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public MessageDetailFragment getMessageDetailFragmet() {
        return messageDetailFragmet;
    }

    public void setMessageDetailFragmet(MessageDetailFragment messageDetailFragmet) {
        this.messageDetailFragmet = messageDetailFragmet;
    }
}

/*
 * Runs one fetch or send request for a chat key and applies the reply to ChatModel and to the
 * static views of ChatListFragment. Callers set key, forceRefresh and pageRefresh before
 * executeTask, which records the action and starts the request through callMashup; the response
 * callback then branches on that action. A fetch replaces the list, or for an older page prepends
 * it to the rows shown, stores the result in the model and advances the page counter. A send
 * stores the returned conversation id and starts a forced page-1 fetch. Each change to the
 * fragment's views is guarded by a matching key and the visible flag.
 */
package com.melralor.upn.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.app.MelralorApp;
import com.melralor.upn.chat.model.ChatModel;
import com.melralor.upn.chat.model.ChatVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatTask extends MelralorTask {

    /** It's current key for this instance of task */
    private String key;
    /* Is force to refresh */
    private boolean forceRefresh = false;
    /* Is next page */
    private boolean pageRefresh = false;

    /**
     * Saved by executeTask and read by mashupFinishedWithResponse to pick the fetch or send
     * branch, so each instance serves one request.
     */
    private String action;

    private static final String FETCH = "actionFetchMessages";
    private static final String SEND = "actionSendMessages";

    /**
     * Constructor
     *
     * @param context Current context
     */
    public ChatTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(final String action, final String resourceRequest, final HashMap<String, Object> mashupParams) {
        // A forced refresh is the only case where forceRefresh is copied into the inherited
        // showError flag.
        this.showError = forceRefresh;
        this.forceToResponse = true;
        this.action = action;
        // Both branches act the same way: the spinner turns on when callMashup returns true or
        // forceRefresh is set, and off otherwise. Any other action matches no case, starts no
        // request and still returns false.
        switch (action) {
            case SEND:
                if (callMashup(resourceRequest, mashupParams) || this.forceRefresh) {
                    showSwipeRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
                break;
            case FETCH:
                if (callMashup(resourceRequest, mashupParams) || this.forceRefresh) {
                    showSwipeRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object p1) throws MelralorException {
        super.mashupFinishedWithResponse(p1);
        // Stops the spinner before parsing, whatever the outcome.
        this.showSwipeRefresh(false);

        if (response != null) {
            // An empty response shows the default error but still falls through; the "output"
            // lookup then throws, and the JSONException is caught below.
            if(response.length() == 0) {
                showToast(getContext().getString(R.string.defaultError));
            }

            try {
                switch (action) {
                    case FETCH:
                        JSONObject outputFetch = response.getJSONObject("output");
                        if (outputFetch != null) {
                            String status = outputFetch.getString("status");
                            switch (status) {
                                case "OK":
                                    JSONArray array = outputFetch.has("list") ? outputFetch.getJSONArray("list") : null;
                                    String totalPages = outputFetch.has("totalPages") ? outputFetch.getString("totalPages") : null;
                                    List<ChatVO> items = getMessages(array);
                                    // Taken from the fetched page alone, before any merge. A
                                    // 20-row older page prepended to 40 shown rows gives 60 rows
                                    // with selection 19, the last row of the new page.
                                    final int position = items.size() - 1;

                                    if (ChatListFragment.key != null && ChatListFragment.isVisible && ChatListFragment.key.equals(this.key)) {
                                        // The new page goes in front and the rows already shown
                                        // follow, so older messages end up on top.
                                        if (pageRefresh && ChatListFragment.mAdapter.getItemList() != null && !ChatListFragment.mAdapter.getItemList().isEmpty()) {
                                            items.addAll(ChatListFragment.mAdapter.getItemList());
                                        }

                                        // The adapter is emptied and refilled from the merged
                                        // list, then redrawn once.
                                        ChatListFragment.mAdapter.clear();

                                        for (ChatVO item : items) {
                                            ChatListFragment.mAdapter.add(item);
                                        }

                                        ChatListFragment.mAdapter.notifyDataSetChanged();
                                    }

                                    // The model is updated even when the screen is gone, so a
                                    // later onCreateView reads the cached list. After a merge the
                                    // full list is stored, not just the page. An older page that
                                    // could not be merged is not stored, so the cache keeps its rows.
                                    if (!pageRefresh || (ChatListFragment.key != null && ChatListFragment.isVisible && ChatListFragment.key.equals(this.key))) {
                                        ChatModel.getInstance().setChatList(this.key, items, totalPages);
                                        ChatModel.getInstance().persistData();
                                    }

                                    if (ChatListFragment.key != null && ChatListFragment.isVisible && ChatListFragment.key.equals(this.key)) {
                                        if (pageRefresh) {
                                            // The page counter advances only when an older page
                                            // was actually merged into the visible list.
                                            ChatListFragment.updateCurrentPage();
                                        }

                                        // setListSelection ignores a position of 0 or less, so a
                                        // page with 0 or 1 rows causes no scroll.
                                        ChatListFragment.setListSelection(position);
                                    }

                                    break;
                                case "NOK":
                                    // Uses the server's message when present, otherwise the
                                    // default error text.
                                    showToast(JsonParser.getString(outputFetch, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                        break;
                    case SEND:
                        JSONObject outputSend = response.getJSONObject("output");
                        if (outputSend != null) {
                            String status = outputSend.getString("status");
                            switch (status) {
                                case "OK":
                                    // A reply without conversationId stores an empty string, and
                                    // onRefresh then stops paging.
                                    String conversationId = (outputSend.has("conversationId")) ? outputSend.getString("conversationId") : "";
                                    SharedPreferences.Editor editor = MelralorApp.getSharedPreference().edit();
                                    editor.putString("conversationId", conversationId);
                                    editor.commit();
                                    // Resets paging and forces a reload of page 1, so the list is
                                    // rebuilt from the newest page.
                                    ChatListFragment.currentPage = 1;

                                    ChatListFragment.executeFetchTask(true, ChatListFragment.currentPage, false);
                                    break;
                                case "NOK":
                                    showToast(JsonParser.getString(outputSend, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs for every non-null response, including a failed parse: the refresh flag is
            // cleared and persisted, and the label updated.
            ChatModel.getInstance().setLastRefresh(this.key, false);
            ChatModel.getInstance().persistData();
            this.updateLastUpdate();
        }
    }

    @Override
    public void mashupFinishedWithError(Object p1) throws MelralorException {
        // The list is left as it was; only the spinner and the refresh flag are reset and saved.
        super.mashupFinishedWithError(p1);
        showSwipeRefresh(false);
        updateIsRefresh(false);
        ChatModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object p1) throws MelralorException {
        // Same cleanup as the error callback: spinner off, refresh flag cleared and persisted.
        super.mashupNetworkError(p1);
        showSwipeRefresh(false);
        updateIsRefresh(false);
        ChatModel.getInstance().persistData();
    }

    /**
     * Turns each element of list into a ChatVO, with "" or false for missing fields; a null list
     * gives an empty list.
     */
    private ArrayList<ChatVO> getMessages(JSONArray list) {
        final ArrayList<ChatVO> items = new ArrayList<ChatVO>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ChatVO item = new ChatVO();
                item.setMessage(JsonParser.getString(jsonObject, "message", ""));
                item.setSender(JsonParser.getString(jsonObject, "sender", ""));
                item.setTime(JsonParser.getString(jsonObject, "time", ""));
                item.setType(JsonParser.getString(jsonObject, "type", ""));
                item.setUrl(JsonParser.getString(jsonObject, "url", ""));
                item.setOption(JsonParser.getBoolean(jsonObject, "options", false));
                // An option row gets type "option", which replaces any type the server sent.
                if(JsonParser.getBoolean(jsonObject, "options", false)) {
                    item.setType("option");
                }
                items.add(item);
            }
        }

        // This is the size of the fetched page. For an older page the rows already shown are
        // added to it before the placeholder is updated.
        updateVisibilityList(items.size());

        return items;
    }

    private void updateLastUpdate() {
        // Updates the label only if the screen showing this task's key is visible.
        if (ChatListFragment.key != null && ChatListFragment.key.equals(this.key) && ChatListFragment.isVisible) {
            ChatListFragment.updateLastUpdate(ChatModel.getInstance().getLastUpdate(this.key), ChatListFragment.activity);
        }
    }

    /**
     * For an older page the rows already shown are added in, so an empty page of 0 rows over 15
     * shown rows reports 15 and the placeholder stays hidden.
     */
    private void updateVisibilityList(int size) {
        if (ChatListFragment.key != null && ChatListFragment.key.equals(this.key) && ChatListFragment.isVisible) {
            if (pageRefresh && ChatListFragment.mAdapter.getItemList() != null) {
                size += ChatListFragment.mAdapter.getItemList().size();
            }
            FragmentMelralor.setVisibilityEmptyList(ChatListFragment.mEmptyList, size);
        }
    }

    private void showSwipeRefresh(boolean value) {
        if (ChatListFragment.key != null && ChatListFragment.isVisible && ChatListFragment.key.equals(this.key)) {
            // The layout is checked for null as well, so a task started before the view exists
            // does not touch it.
            if (ChatListFragment.mSwipeRefreshLayout != null) {
                ChatListFragment.mSwipeRefreshLayout.setRefreshing(value);
            }
        }
    }

    /**
     * Stores the refresh flag for this task's key; the error callbacks use it with false.
     */
    private void updateIsRefresh(boolean value) {
        ChatModel.getInstance().setLastRefresh(this.key, value);
    }

    /** Setter for forceRefresh */
    public void setForceRefresh(boolean isRefresh) {
        // The setters must be called before executeTask, which reads forceRefresh, and the
        // callbacks read key and pageRefresh. Both flags default to false, and key is null until
        // set.
        this.forceRefresh = isRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPageRefresh(boolean value) {
        this.pageRefresh = value;
    }
}

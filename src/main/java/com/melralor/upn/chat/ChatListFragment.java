/*
 * Shows one chat conversation as a scrolling list with a message input, and drives fetching and
 * sending through ChatTask. The fragment publishes its key, adapter, empty-list view, swipe
 * layout, visibility flag, host activity and current page in static fields, so that a ChatTask
 * callback can update the screen after its request returns. Creating the view loads the cached
 * list for the key from ChatModel, and fetches page 1 only when that list is empty.
 * Pull-to-refresh asks for the next older page. currentPage is written to shared preferences on
 * pause and after each merged page, so it survives the fragment being recreated.
 */
package com.melralor.upn.chat;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.MelralorApp;
import com.melralor.upn.chat.model.ChatModel;
import com.melralor.upn.chat.model.ChatVO;

import java.util.HashMap;
import java.util.List;

/**
 * Class fragment to display the chat interface.
 *
 */
public class ChatListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /** Melralor screen name related to this fragment */
    private final String SCREEN_NAME = "CHAT";

    /** Chat edit text */
    private EditText mMessageET;
    /** Send message button */
    private ImageView mSendButton;
    /** Empty list view */
    public static TextView mEmptyList;
    /** View Container */
    private LinearLayout mChatInputContainer;
    /** Chat list */
    private static ListView mList;
    /** Chat adapter */
    public static ChatListAdapter mAdapter;
    /** Swipe refresh layout */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /* Component key */
    public static String key;

    /**
     * List taken from ChatModel for the key when the view is created and handed to the adapter;
     * onResume uses its size to decide the empty placeholder.
     */
    private List<ChatVO> mItems;

    /**
     * True from onCreateView or onResume until onPause. ChatTask checks it before touching any
     * static view, so a reply that arrives while the screen is paused only updates the model.
     */
    public static boolean isVisible;

    /**
     * Highest page loaded into the list, starting at 1. It is restored from "currentLoadedPage" in
     * onCreateView, and reset to 1 by the refresh menu and by a successful send.
     */
    public static int currentPage = 1;

    /**
     * Host activity captured in onCreateView; ChatTask passes it back to refresh the last-update
     * label.
     */
    public static ChatActivity activity;

    @Override
    public void onResume() {
        super.onResume();
        // Visible again, so later task callbacks reach the views; the label and placeholder are
        // redrawn from cached state, with a null list counted as 0 rows.
        isVisible = true;
        updateLastUpdate(ChatModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, mItems != null ? mItems.size() : 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = SCREEN_NAME;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.chat_list_view_style1, container, false);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input row stays above
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setHasOptionsMenu(true);

        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Restores the page reached in an earlier session, defaulting to 1.
        currentPage = MelralorApp.getSharedPreference().getInt("currentLoadedPage", 1);

        // The host must be a ChatActivity, or this cast throws ClassCastException.
        activity = (ChatActivity) getActivity();
        activity.setTitle(getString(R.string.chat_list_title));
        isVisible = true;

        Bundle arguments = this.getArguments();
        // Without this argument, key keeps whatever value the static field already holds.
        if (arguments != null && arguments.containsKey("com.melralor.key")) {
            key = arguments.getString("com.melralor.key");
        }

        mMessageET = (EditText) view.findViewById(R.id.chat_list_input_edit_text);
        mSendButton = (ImageView) view.findViewById(R.id.chat_list_send_msg_btn);
        mEmptyList = (TextView) view.findViewById(R.id.chat_list_empty_text);
        mList = (ListView) view.findViewById(R.id.chat_list_view);
        mChatInputContainer = (LinearLayout) view.findViewById(R.id.chat_input_container);

        mSendButton.setOnClickListener(sendMessage);
        // This fragment is passed as the refresh listener, so a pull calls onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.chat_refresh_layout, this);

        mItems = ChatModel.getInstance().getChatList(key);
        mAdapter = new ChatListAdapter(activity, mItems);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        // Scrolls to the last row, the newest message. With 0 or 1 rows the position is not above
        // 0, so nothing is scheduled.
        setListSelection(mList.getAdapter().getCount() - 1);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        // Only an empty cache triggers a network load; forceRefresh true makes ChatTask show the
        // spinner and errors.
        if (mItems == null || mItems.isEmpty()) {
            executeFetchTask(true, 1, false);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_chat, menu);
    }

    private SharedPreferences user;

    private void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_chat_refresh:
                // A manual refresh restarts from page 1 and replaces the list instead of
                // prepending to it.
                currentPage = 1;
                executeFetchTask(true, currentPage, false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Show alert method.
     *
     * @param message To be display.
     */
    public void showAlert(String message) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setMessage(message);
        alertbox.setPositiveButton(getString(R.string.chat_alert_positive_button), null);
        // Not cancelable, so only the positive button closes the dialog.
        alertbox.setCancelable(false);
        alertbox.show();
    }

    /** Send message listener */
    public View.OnClickListener sendMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String message = mMessageET.getText().toString().trim();
            // Text that is empty after trimming shows an alert instead of being sent; the field is
            // cleared in both cases.
            if (message != null && !message.equals("")) {
                executeSendTask(message);
            } else {
                showAlert(getString(R.string.chat_alert_empty_message));
            }
            mMessageET.setText("");
        }
    };

    /**
     * Execute send message task.
     *
     * @param message To be send.
     */
    private void executeSendTask(String message) {
        // forceRefresh is false here, so the spinner shows only when callMashup returns true. The
        // reply is handled in ChatTask's send branch, which stores the conversation id and reloads
        // page 1.
        ChatTask task = new ChatTask(MelralorApp.getContext());
        task.setForceRefresh(false);
        task.setKey(key);
        task.executeTask("actionSendMessages", "msgChatBotSendMessage", getSendParams(message));
    }

    /**
     * Gets send message parameters.
     *
     * @return Hash map with the parameters values.
     */
    public HashMap<String, Object> getSendParams(String message) {
        HashMap<String, Object> mashupParams = new HashMap<String, Object>();
        SharedPreferences preference = MelralorApp.getSharedPreference();

        // Missing preferences fall back to "public" for user and role, an empty conversationId and
        // "en"; the id stored after the first successful send is reused from then on.
        mashupParams.put("userId", preference.getString("userId", "public"));
        mashupParams.put("roleId", preference.getString("profile", "public"));
        mashupParams.put("message", message);
        mashupParams.put("conversationId", preference.getString("conversationId", ""));
        mashupParams.put("lang", preference.getString("lang", "en"));

        return mashupParams;
    }

    /**
     * Execute fetch messages task.
     *
     * @param forceRefresh if it's forced to refresh.
     */
    public static void executeFetchTask(boolean forceRefresh, int page, boolean pageRefresh) {
        // Static so that ChatTask can start a fetch after a send. pageRefresh true makes the
        // result get prepended to the rows already shown instead of replacing them.
        ChatTask task = new ChatTask(MelralorApp.getContext());
        task.setForceRefresh(forceRefresh);
        task.setPageRefresh(pageRefresh);
        task.setKey(key);
        task.executeTask("actionFetchMessages", "msgChatBotGetMessages", getFetchParams(page));
    }

    /**
     * Gets fetch messages parameters.
     * @return Hash map with the parameters values.
     */
    public static HashMap<String, Object> getFetchParams(int page) {
        HashMap<String, Object> mashupParams = new HashMap<String, Object>();
        SharedPreferences preference = MelralorApp.getSharedPreference();

        mashupParams.put("userId", preference.getString("userId", "public"));
        mashupParams.put("conversationId", preference.getString("conversationId", ""));
        // page is 1-based; page 1 is the newest and higher numbers are older messages.
        mashupParams.put("page", page);
        mashupParams.put("lang", preference.getString("lang", "en"));

        return mashupParams;
    }

    @Override
    public void onRefresh() {
        // Loads the next older page only while pages remain and a conversation id is stored. For
        // example, currentPage 2 of 3 fetches page 3; at 3 of 3, or with no id, it just stops the
        // spinner.
        if (currentPage + 1 <= getTotalPages() && !user.getString("conversationId", "").equals("")) {
            executeFetchTask(true, currentPage + 1, true);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public static int getTotalPages() {
        // The model keeps the page count as a string for the current key. A missing key or a null
        // or empty value gives 1, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        return (key != null && ChatModel.getInstance().getTotalPages(key) != null && !ChatModel.getInstance().getTotalPages(key).equals("")) ? Integer.parseInt(ChatModel.getInstance().getTotalPages(key)) : 1;
    }

    /**
     * Called by ChatTask after an older page is merged. The counter never goes past getTotalPages,
     * and the value is persisted at once.
     */
    public static void updateCurrentPage() {
        if (currentPage < getTotalPages()) {
            currentPage++;
        }

        storeCurrentPage();
    }

    public static void setListSelection(final int position) {
        if (mList != null && mList.getAdapter() != null) {
            // An empty adapter or a position of 0 or less does nothing.
            if (mList.getAdapter().getCount() > 0 && position > 0) {
                // Selection waits for the next layout pass, so it lands after the new rows are
                // measured. The listener removes itself first, so it runs only once.
                mList.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mList.setSelection(position);
                        } 
                    }
                );
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes ChatTask callbacks leave the views alone; the page is saved for
        // the next onCreateView.
        isVisible = false;

        storeCurrentPage();
    }

    private static void storeCurrentPage() {
        SharedPreferences.Editor editor = MelralorApp.getSharedPreference().edit();
        editor.putInt("currentLoadedPage", currentPage);
        // commit writes synchronously, so the value is on disk before returning.
        editor.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("CHAT", "Chat On item click");

        final ChatVO item = mAdapter.getItem(position);
        // Option rows send their own text as a new message. Other rows open their url in a viewing
        // activity unless it is "", "null", "-" or "false"; with no activity to handle it, the
        // click is only logged.
        if (item.isOption()) {
            executeSendTask(item.getMessage());
        } else {
            if (item.getUrl().equals("") || item.getUrl().equals("null") || item.getUrl().equals("-") || item.getUrl().equals("false")) {
                // Ignore this event.
            } else {
                try {
                    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                    getActivity().startActivity(web);
                } catch (ActivityNotFoundException e) {
                    Log.i("CHAT", "Can't load url, activity not found.");
                }
            }
        }
    }
}

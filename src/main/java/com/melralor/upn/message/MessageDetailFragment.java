/*
 * Shows one conversation: it lists the stored messages for the conversation key, lets the user
 * reply, and reloads from the server through MessageTask on creation, on pull-to-refresh, from the
 * menu, and on resume when requested. The key, the selected MessageVO and the isDetailUpdate flag
 * come from the fragment arguments, and the list starts from MessageModel's cached messages for
 * that key. Views, the adapter, the key and the visibility flags are public static, so each new
 * instance overwrites what the previous one set and other classes can read them without a
 * reference to the fragment.
 */
package com.melralor.upn.message;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.upn.R;
import com.melralor.upn.message.model.MessageDetailVO;
import com.melralor.upn.message.model.MessageModel;
import com.melralor.upn.message.model.MessageVO;

import java.util.HashMap;
import java.util.List;

public class MessageDetailFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener{

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static ActionBar mActionBar;
    public static ProgressDialog mProgressDialog;

    public static TextView mReplyTextView;
    public static MessageDetailAdapter mAdapter;

    /**
     * Taken from the "isDetailUpdate" argument and used as the force-refresh flag of the first
     * load.
     */
    private boolean isDetailUpdate;

    /**
     * True from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    /**
     * When set, the next onResume clears it and forces a reload.
     */
    public static boolean isCreated;

    private String alertButton;

    static MessageActivity activity;

    private MessageVO messageSelected;

    private View view;
    /**
     * Filled by getParameters; the reply listener reads it only after calling getParameters.
     */
    SharedPreferences user;

    public static String key;
    private static final String SCREEN_NAME  = "CONVERSATION";

    private  View.OnClickListener replyMessage = new  View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Blank input, including text made only of spaces, shows an alert instead of sending.
            String message = mReplyTextView.getText().toString().trim();
            if(message.length()>0){

                InputMethodManager keyboard = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // Must run before the userNC line below, because it loads the preferences that
                // line reads.
                HashMap<String, Object> parameters = getParameters();

                //messages parameters
                parameters.put(MessageConstants.REPLY_MESSAGE_TEXT, message);
                parameters.put(MessageConstants.INVOKED, MessageConstants.REPLY_MESSAGE);
                parameters.put(MessageConstants.USER_FULL_NAME, messageSelected.getFromUser());
                parameters.put("userNC", user.getString("userNC", null));

                executeTaskReplyMessage(parameters);
            }
            else{
                showAlert(getString(R.string.message_error_empty_detail) );
            }

        }

    };

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view=inflater.inflate(R.layout.message_detail_view_normal_p_style1, container, false);
        this.view.setBackgroundColor(Color.WHITE);
        activity = (MessageActivity)getActivity();

        Bundle args = getArguments();
        if(args != null){

            if(args.containsKey("com.melralor.key")){
                // Static, so the key of the most recently opened conversation is the one onResume
                // and later tasks use.
                key = (String)args.get("com.melralor.key");
            }

            if(args.containsKey(MessageConstants.KEY_MESSAGE)){
                messageSelected = (MessageVO)args.get(MessageConstants.KEY_MESSAGE);
            }
            if(args.containsKey("isDetailUpdate")){
                isDetailUpdate = 	(Boolean) args.get("isDetailUpdate");
            }
        }

        activity.setTitle(R.string.message_detail_title);

        mSwipeRefreshLayout = 	(SwipeRefreshLayout) this.view.findViewById(R.id.conversation_detail_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Converts 24 dp to pixels for the spinner's end position; at a density of 2.0 this is 48
        // pixels, and the cast drops any fraction.
        int mSwipeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, mSwipeOffset);

        mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);

        TextView username = (TextView) view.findViewById(R.id.message_detail_username);
        // The arguments must carry a MessageVO under KEY_MESSAGE, since it is dereferenced here.
        username.setText(messageSelected.getFromUser());

        mReplyTextView = (TextView) view.findViewById(R.id.message_reply);
        Button replyButton = (Button)  view.findViewById(R.id.message_reply_btn);

        replyButton.setOnClickListener(replyMessage);

        List<MessageDetailVO> messages =  MessageModel.getInstance().getMessageListByUser(key);
        mAdapter = new MessageDetailAdapter(getActivity(), messages);
        // Shows or hides the empty-list label from the cached message count.
        setVisibilityEmptyList(mEmptyList ,messages.size());

        ((ListView) view.findViewById(R.id.messages_list)).setAdapter(mAdapter);

        //collect messages needed
        alertButton = getString(R.string.ok);
        String message  = getString(R.string.sending);

        //initialize progress dialog
        mProgressDialog 	 = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Opening the conversation marks its "msg" notification read by message id.
        NotificationCore.markRead("msg", null,messageSelected.getId() );

        this.setHasOptionsMenu(true);
        isVisible = true;
        // Forces a reload only when the arguments asked for a detail update.
        executeTask(this.isDetailUpdate);
        return this.view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before the base class's onCreate so the field already holds the screen name during
        // that call.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_messages, menu);
        // This screen keeps the refresh item of the shared messages menu but drops the send and
        // new items.
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_new);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_messages_refresh:
                executeTask(true);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private HashMap<String, Object> getParameters(){

        HashMap<String,Object> parameters = new HashMap<String,Object>();
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);

        parameters.put("userId",user.getString("userId", null));
        parameters.put("userNC",user.getString("userNC", null));
        parameters.put("roleId",user.getString("profile", null));
        // Missing preferences fall back to a list limit of "40" and a token of "NOMOODLE"; the
        // other values become null.
        parameters.put("numMax",user.getString("numMaxList", "40"));
        parameters.put("userToken",user.getString("userToken", "NOMOODLE"));

        parameters.put(MessageConstants.MESSAGE_SOURCE, this.messageSelected.getMessageSource());
        // Both the conversation id and the partner id are the selected message's id.
        parameters.put(MessageConstants.CONVERSATION_ID, this.messageSelected.getId());
        parameters.put(MessageConstants.PARTNER_ID, this.messageSelected.getId());


        return parameters;
    }

    private void executeTask(boolean isForceRefresh){

        MessageTask task = new MessageTask(getActivity());
        task.setForceRefresh(isForceRefresh);
        task.setKey(key);

        // The task receives this fragment both as its detail screen and as its base fragment.
        task.setMessageDetailFragmet(this);
        task.setFragment(this);

        task.executeTask("ACTION_GET_MESSAGE_DETAIL_LIST",MessageConstants.MESSAGE_CONVERSATION_CLIENT, getParameters());
    }

    private boolean executeTaskReplyMessage(HashMap<String, Object> parameters){
        MessageTask task = new MessageTask(getActivity());
        task.setMessageDetailFragmet(this);

        // Sets the list screen's static forceRefresh flag before the reply is sent.
        MessageListFragment.forceRefresh = true;

        return task.executeTask("ACTION_REPLY_MESSAGE",MessageConstants.MESSAGE_REPLY_CLIENT, parameters);

    }

    public void showAlert(String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder .setMessage(message)
                .setPositiveButton(alertButton, null)
                .setCancelable(false)
                .show();
    }

    public void setUpateDetail(boolean isDetailUpdate){

        // Stores the flag on the selected message, then calls MessageModel's persistData.
        this.messageSelected.setDetailUpdate(isDetailUpdate);

        MessageModel.getInstance().persistData();
    }

    @Override
    public void onRefresh() {

        executeTask(true);
    }

    public void forceRefresh(){


        executeTask(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the model again on each resume to update the last-update label and the empty label
        // for the current key.
        updateLastUpdate(MessageModel.getInstance().getLastUpdateByUser(key), activity);
        setVisibilityEmptyList(mEmptyList,MessageModel.getInstance().getMessageListByUser(key).size());

        isVisible= true;

        // isCreated is consumed once: it is cleared before the forced reload so that later resumes
        // do not reload again.
        if(isCreated){
            isCreated = false;
            executeTask(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;

    }

}

/*
 * Shows one message-board message in full and offers reply, reply-all and forward. onCreateView
 * reads the message, a cache key and a source tag from the fragment arguments. It fills the
 * description, the date and an HTML WebView, and hides the reply bar when the source is "sent".
 * Reply and reply-all push a MessageBBReplyFragment onto the back stack. Forward starts
 * CourseActivity with nested maps that lead on to participant selection. The FragmentManager,
 * activity and flags are static and set by the latest onCreateView, which the static backFromReply
 * relies on to pop the reply screen and switch to the sent tab.
 */
package com.melralor.upn.messagebb;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.CourseActivity;
import com.melralor.upn.messagebb.model.MessageBBVO;
import com.melralor.upn.participant.ParticipantActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MessageBBDetailFragment extends FragmentMelralor {

    /**
     * Read from the "message" argument and dereferenced in onCreateView without a null check, so
     * the arguments must carry it.
     */
    private MessageBBVO messageSelected;
    public static TextView mEmptyList;
    WebView mMessageContentTextView;

    public static MessageBBActivity activity;

    /**
     * Static so the static backFromReply can reach it; stays null until some instance has run
     * onCreateView.
     */
    private static FragmentManager fmReply;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ProgressDialog mProgressDialog;

    private static final String SCREEN_NAME = "CONVERSATION DETAIL";

    /**
     * Set true in onCreateView and onResume, false in onPause.
     */
    public static boolean isVisible;
    /**
     * Shared by all instances; the forward listener overwrites it with a dashboard key chosen from
     * the stored profile.
     */
    public static String key;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.messagebb_detail_view_normal_p_style1, container, false);

        screenName = SCREEN_NAME;

        // Kept for backFromReply, which has no instance to ask for a FragmentManager.
        fmReply = getActivity().getSupportFragmentManager();

        Bundle bundle = this.getArguments();

        if (bundle != null) {

            if (bundle.containsKey("com.melralor.key"))
                key = (String) bundle.get("com.melralor.key");

            if (bundle.containsKey("message"))
                messageSelected =  (MessageBBVO) bundle.get("message");

            // The comparison ignores case, so "Sent" or "SENT" also hides the reply bar; any other
            // source keeps it.
            if (bundle.containsKey("messageSource")) {
                String sourceConversationDetailFrgView = (String) bundle.get("messageSource");

                // Sent messages cannot be replied to
                if (sourceConversationDetailFrgView.equalsIgnoreCase("sent")) {
                    LinearLayout mLayoutReply = (LinearLayout) rootView.findViewById(R.id.msgbb_reply_layout);
                    mLayoutReply.setVisibility(View.GONE);
                }
            }
        }

        // The host must be a MessageBBActivity or the cast fails; the tab strip is hidden here and
        // MessageBBListFragment shows it again when it is created.
        activity = (MessageBBActivity)getActivity();
        activity.setTitle(getString(R.string.messagebb_detail_title));
        activity.setSubtitle(null);
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);

        TextView mDescTextView = (TextView) rootView.findViewById(R.id.msgbb_desc_text_view);
        TextView mDateTextView = (TextView) rootView.findViewById(R.id.msgbb_date_text_view);
        mMessageContentTextView = (WebView) rootView.findViewById(R.id.msgbb_detail_text_view);

        LinearLayout mReply = (LinearLayout) rootView.findViewById(R.id.msgbb_reply_click);
        LinearLayout mReplyAll = (LinearLayout) rootView.findViewById(R.id.msgbb_replyall_click);
        LinearLayout mFwd = (LinearLayout) rootView.findViewById(R.id.msgbb_fwd_click);

        mDescTextView.setText(messageSelected.getDesc());
        mDateTextView.setText(messageSelected.getDateTime());

        String text = messageSelected.getContent();

        mMessageContentTextView.getSettings().setDefaultTextEncodingName("utf-8");
        // The content is loaded as an HTML document with no base URL, decoded as UTF-8, which is
        // also set as the default encoding on the line above.
        mMessageContentTextView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);

        mReply.setOnClickListener(replyBBMsg);
        mReplyAll.setOnClickListener(replyAllBBMsg);
        mFwd.setOnClickListener(fwdBBMsg);

        String sendingMessage = getString(R.string.sending);

        // Only configured here, as indeterminate and not dismissable with the back button; nothing
        // in this class shows it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sendingMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // The detail screen adds no items to the options menu.
        setHasOptionsMenu(false);

        isVisible = true;

        return rootView;
    }

    /**
     * Opens the reply editor in "reply" mode, with the message id as its key, replacing
     * main_container under back-stack name "REPLY"; executePendingTransactions applies the swap at
     * once instead of on a later loop pass.
     */
    private View.OnClickListener replyBBMsg = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FragmentManager fmReply = getActivity().getSupportFragmentManager();
            FragmentTransaction ftReply = fmReply.beginTransaction();

            Bundle bToSend = new Bundle();
            bToSend.putSerializable("message", messageSelected);
            bToSend.putSerializable("com.melralor.key", messageSelected.getId());

            bToSend.putSerializable("reply", "reply");

            MessageBBReplyFragment fraReply = new MessageBBReplyFragment();
            fraReply.setArguments(bToSend);
            ftReply.replace(R.id.main_container, fraReply);
            ftReply.addToBackStack("REPLY");
            ftReply.commit();
            fmReply.executePendingTransactions();
        }
    };

    /**
     * Same as reply but passes mode "replyAll" and back-stack name "REPLY_ALL", so the editor can
     * tell the two apart.
     */
    private View.OnClickListener replyAllBBMsg = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FragmentManager fmReplyAll = getActivity().getSupportFragmentManager();
            FragmentTransaction ftReplyAll = fmReplyAll.beginTransaction();

            Bundle bToSend = new Bundle();
            bToSend.putSerializable("message", messageSelected);
            bToSend.putSerializable("com.melralor.key", messageSelected.getId());

            bToSend.putSerializable("reply", "replyAll");

            MessageBBReplyFragment fraReplyAll = new MessageBBReplyFragment();
            fraReplyAll.setArguments(bToSend);
            ftReplyAll.replace(R.id.main_container, fraReplyAll);
            ftReplyAll.addToBackStack("REPLY_ALL");
            ftReplyAll.commit();
            fmReplyAll.executePendingTransactions();
        }
    };

    /**
     * Forwarding leaves this activity: the user picks a course, then participants, then writes the
     * new message carrying this message's text and title.
     */
    private View.OnClickListener fwdBBMsg = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> bundleFirstToSend = new HashMap<>();
            HashMap<String, Object> bundleToSend = new HashMap<>();

            // A missing profile reads as "", so any profile other than "student" gets the
            // professor dashboard key.
            String profile = prefs.getString("profile", "");

            if (profile.equalsIgnoreCase("student"))
                key = "com.melralor.dashStudent";
            else
                key = "com.melralor.dashProfessor";

            // Forwarding goes through course selection, then participant selection
            Intent intentFwd = new Intent(getActivity(), CourseActivity.class);

            // The innermost map is the payload for the final new-message screen: type TYPE_NEW,
            // the key, and the forwarded HTML content and description.
            bundleFirstToSend.put("com.melralor.type", "TYPE_NEW");
            bundleFirstToSend.put("com.melralor.key", key);

            bundleFirstToSend.put("MSG_FWD_TEXT", messageSelected.getContent());
            bundleFirstToSend.put("MSG_FWD_TITLE", messageSelected.getDesc());

            // The middle level is for the participant step: TYPE_SELECT_LIST with noKey, the
            // current activity's class under "class", and the new-message payload under
            // "com.melralor.content".
            HashMap<String, Object> bundleFirst = new HashMap<String, Object>();
            bundleFirst.put("com.melralor.type", "TYPE_SELECT_LIST");
            bundleFirst.put("com.melralor.noKey", true);
            bundleFirst.put("class", getActivity().getClass());
            bundleFirst.put("com.melralor.content", bundleFirstToSend);

            // The outer level is read by CourseActivity: TYPE_NO_DASH with ParticipantActivity
            // under "class". Each level nests the next under "com.melralor.content".
            bundleToSend.put("com.melralor.type", "TYPE_NO_DASH");
            bundleToSend.put("com.melralor.key", key);
            bundleToSend.put("class", ParticipantActivity.class);
            bundleToSend.put("com.melralor.content", bundleFirst);

            intentFwd.putExtra("com.melralor.content", bundleToSend);

            // Request code 200 is the same code MessageBBListFragment starts its own new-message
            // flow with.
            startActivityForResult(intentFwd, 200);
        }
    };

    /**
     * Resumes the WebView along with the fragment; the null check covers a resume before
     * onCreateView has set the field.
     */
    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;

        if (mMessageContentTextView != null) {
            mMessageContentTextView.onResume();
        }
    }

    /**
     * Pauses the WebView's processing while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;

        if (mMessageContentTextView != null) {
            mMessageContentTextView.onPause();
        }
    }

    /**
     * Leaves the reply screen after a send. replyBack makes the next
     * MessageBBListFragment.onCreateView load the sent list. Tab index 1 is selected and the
     * sent-list fragment is told to refresh. It needs an earlier onCreateView to have set fmReply
     * and activity, or it throws.
     */
    public static void backFromReply(){

        MessageBBListFragment.replyBack = true;

        fmReply.popBackStack();
        fmReply.executePendingTransactions();
        activity.tabLayout.getTabAt(1).select();
        MessageBBListSentFragment.forceRefresh = true;
    }

    /**
     * Reads the date-time as "yyyy/MM/dd HH:mm:ss Z" and returns it as "dd/MM/yyyy HH:mm". A parse
     * failure is logged and the original date-time string is returned.
     */
    String DateFormatter() {

        // The Z field expects a numeric RFC 822 offset such as +0100; the formatter uses the
        // device locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.getDefault());

        Date inputDate = null;

        try {
            inputDate = sdf.parse(messageSelected.getDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return messageSelected.getDateTime();
        }

        // The same formatter is reused, so the parsed instant is printed in the device's default
        // time zone, dropping seconds and offset.
        sdf.applyPattern("dd/MM/yyyy HH:mm");

        return sdf.format(inputDate);


    }

}

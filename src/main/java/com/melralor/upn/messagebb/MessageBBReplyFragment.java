/*
 * Builds the reply screen for one MessageBB message. onCreateView reads the reply mode and the
 * message from the fragment arguments, fills in the body, title, course and participants, and
 * creates the shared progress dialog and alert builder. The send menu item hides the keyboard and
 * calls sendMessage. sendMessage packs user data from shared preferences and the edited text into
 * a map and hands it to MessageBBTask with ACTION_NEW_MESSAGE. The static isVisible flag is set in
 * onCreateView and onResume and cleared in onPause. MessageBBTask reads it to choose between
 * popping this screen and finishing the activity after a successful send.
 */
package com.melralor.upn.messagebb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.messagebb.model.MessageBBVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class MessageBBReplyFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "CONVERSATION NEW";
    private View view;
    private MessageBBVO messageSelected;
    private String type;
    private EditText mMessage;
    private TextView mTitle;
    private TextView mCourseCode;
    private TextView mCourseName;
    /**
     * Static and recreated on every onCreateView; sendMessage passes this same instance to
     * MessageBBTask.
     */
    public static ProgressDialog mProgressDialog;
    public static AlertDialog.Builder alert;
    /**
     * Static, so it describes whichever reply fragment last ran a lifecycle callback, not one
     * instance.
     */
    public static boolean isVisible = false;

    public MessageBBReplyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.messagebb_new_reply_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        ActivityMelralor activity = (ActivityMelralor) getActivity();
        activity.setSubtitle(null);

        Bundle arguments = getArguments();

        if(arguments != null) {
            if (arguments.containsKey("reply")) {
                // The argument is stored in its string form. Any value other than "reply"
                // (case-insensitive) is treated as reply-all in the title, the participants line
                // and the replyToAll field.
                type = arguments.get("reply").toString();
            }
        }
        if (type.equalsIgnoreCase("reply")) {
            activity.setTitle(getString(R.string.message_detail_reply));
        } else {
            activity.setTitle(getString(R.string.message_detail_reply_all));
        }
        messageSelected = (MessageBBVO) arguments.get("message");

        String okString = getString(R.string.ok);
        String sendingString = getString(R.string.sending);

        mMessage = (EditText) view.findViewById(R.id.message_new_edit_text);
        mTitle = (EditText) view.findViewById(R.id.message_new_title_edit_text);
        mCourseName = (TextView) view.findViewById(R.id.message_new_course_text_view);
        mCourseCode = (TextView) view.findViewById(R.id.message_new_code_text_view);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.getDefault());
        try {
            formatter.parse(messageSelected.getDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The body is built as a newline, then "RE: ", then a localized lead-in, then the original
        // content with its HTML rendered to styled text before concatenation.
        mMessage.setText("\nRE: " + getResources().getString(R.string.message_reply_text) + Html.fromHtml(messageSelected.getContent()));
        mTitle.setText("RE:  " + Html.fromHtml(messageSelected.getDesc()));
        mCourseName.setText(messageSelected.getCourseName());
        mCourseCode.setText(messageSelected.getCourseCode());

        TextView participants = (TextView) view.findViewById(R.id.message_new_participants);
        // A plain reply lists only the original sender. Reply-all shows the recipients string
        // exactly as the server sent it.
        if (type.equalsIgnoreCase("reply")) {
            participants.setText(messageSelected.getSenderName());
        } else {
            participants.setText(messageSelected.getRecepients());
        }

        // The dialog is indeterminate and cannot be cancelled by the user, so it stays up until
        // other code dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sendingString);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        alert = new AlertDialog.Builder(getActivity());
        // The null listener means OK only dismisses the alert.
        alert.setPositiveButton(okString, null);
        alert.setCancelable(false);

        // Also set in onResume; onPause clears it.
        isVisible = true;

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the inherited screenName field already holds this value
        // during the base onCreate.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);

        final MenuItem itemSend = menu.findItem(R.id.menu_messages_send);
        itemSend.setIcon(StyleMelralor.getImage(getContext(), "head_send_btn"));

        // The shared messages menu also has new and refresh items; both are removed so the send
        // action is kept.
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_messages_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_messages_send:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed before sendMessage, which goes on to either start the
                // task or show the alert.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                sendMessage();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendMessage() {
        String message = mMessage.getText().toString().trim();
        String title = mTitle.getText().toString().trim();

        // Both fields are trimmed first. Text made only of whitespace counts as empty and shows
        // the error alert instead of calling the service.
        if (message.length() > 0 && title.length() > 0) {
            HashMap<String, Object> values = new HashMap<>();
            // The preferences file is named after the package. Any missing key is put into the map
            // as null.
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            values.put("userData", preferences.getString("userData", null));
            values.put("userId", preferences.getString("userId", null));
            values.put("userNC", preferences.getString("userNC", null));
            // The service field roleId is filled from the preference key "profile".
            values.put("roleId", preferences.getString("profile", null));
            values.put("userFullName", preferences.getString("userFullName", null));
            values.put("title", title);
            values.put("content", message);
            if (type.equalsIgnoreCase("reply")) {
                // replyToAll is sent as the string "true" or "false", not as a boolean.
                values.put("replyToAll", "false");
            } else {
                values.put("replyToAll", "true");
            }
            values.put("messageId", messageSelected.getId());
            // courseId receives the course code, not a separate identifier.
            values.put("courseId", messageSelected.getCourseCode());

            // The fragment is attached so that, on success, the task can reach this activity's
            // fragment manager.
            MessageBBTask task = new MessageBBTask(getActivity(), mProgressDialog);
            task.setFragment(this);
            task.executeTask("ACTION_NEW_MESSAGE", "msgBBReplyClient", values);
        } else {
            String messageString = getString(R.string.message_error_empty_detail);
            showAlert(messageString);
        }
    }

    /**
     * The same builder is reused, so each call overwrites the message and shows a new dialog.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}

/*
 * Composes a new message to participants of one course, which may be prefilled with forwarded text
 * and title. Arguments must carry the course and a non-empty participant map. The recipients'
 * names are joined into one line, and tapping that line opens the participant list for review. The
 * send action hides the keyboard, checks that title and body are not blank, and builds the request
 * parameters. The parameters include one JSON object per recipient, taken from that recipient's
 * roster data. A MessageBBTask is then run with a blocking progress dialog and this fragment. The
 * progress dialog and alert builder are static, so all instances share them.
 */
package com.melralor.upn.messagebb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.participant.ParticipantActivity;
import com.melralor.upn.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBBNewFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "CONVERSATION NEW";

    private EditText mMessage;
    private EditText mTitle;
    /**
     * Recipients as passed in the arguments, keyed by an Integer.
     */
    private HashMap<Integer, ParticipantVO> participants;
    private JSONArray participantsArray;

    /**
     * Rebuilt on each send, with one {"user": ...} object per recipient.
     */
    private JSONArray participantsnewArray;
    private CourseVO course;

    public static AlertDialog.Builder alert;

    public static ProgressDialog mProgressDialog;

    private JSONObject participantUsers;
    /**
     * "-" means nothing was forwarded; any other value prefills the matching field.
     */
    private String tempText = "-";
    private String tempTitle = "-";

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.messagebb_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        ActivityMelralor activity = (ActivityMelralor) getActivity();
        activity.setTitle(getString(R.string.message_new_title));
        activity.setSubtitle(null);

        activity.findViewById(R.id.tabs).setVisibility(View.GONE);

        Bundle extras = getArguments();
        if (extras != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");
            if (content.containsKey("course")) course = (CourseVO) content.get("course");
            if (content.containsKey("participant")) participants = (HashMap<Integer, ParticipantVO>) content.get("participant");
            if (content.containsKey("MSG_FWD_TEXT")) tempText = (String) content.get("MSG_FWD_TEXT");
            if (content.containsKey("MSG_FWD_TITLE")) tempTitle = (String) content.get("MSG_FWD_TITLE");
        }

        String ok = getString(R.string.ok);
        String sending = getString(R.string.sending);

        mMessage = (EditText) view.findViewById(R.id.message_new_edit_text);
        mTitle = (EditText) view.findViewById(R.id.message_new_title_edit_text);

        // Forwarded text starts with a blank line and the reply label, its HTML as text (as a reply
        // quotes it). A forwarded title gets the "FWD: " prefix.
        if (!tempText.equalsIgnoreCase("-")) mMessage.setText("\n" + getResources().getString(R.string.message_reply_text) +  Html.fromHtml(tempText));
        if (!tempTitle.equalsIgnoreCase("-")) mTitle.setText("FWD: " + tempTitle.toString());

        TextView mCourse = (TextView) view.findViewById(R.id.message_new_course_text_view);
        TextView mCode = (TextView) view.findViewById(R.id.message_new_code_text_view);

        // The course is read without a null check, so the arguments must include "course".
        mCourse.setText(course.getCourseName());
        mCode.setText(course.getCourseCodeDisplay());

        // Also resets the JSON arrays, and it needs at least one participant.
        String participantsText = getParticipantsName();

        TextView mParticipants = (TextView) view.findViewById(R.id.message_new_participants);

        mParticipants.setText(participantsText);
        // Opens the participant list in read-only TYPE_SELECTED_LIST mode with the current
        // recipients, without waiting for a result.
        mParticipants.setOnClickListener(loadParticipants);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sending);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the task is sending.
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        // The OK button has no listener and only closes the dialog.
        alert.setPositiveButton(ok, null);
        alert.setCancelable(false);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);

        menu.findItem(R.id.menu_messages_send).setIcon(StyleMelralor.getImage(getContext(), "head_send_btn"));
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_messages_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_messages_send:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before sending so it does not sit over the progress
                // dialog or alert.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                sendMessage();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendMessage() {
        String message = mMessage.getText().toString().trim();
        String title = mTitle.getText().toString().trim();

        // Both fields are trimmed first, so a title of only spaces counts as empty.
        if (message.length() > 0 && title.length() > 0) {
            HashMap<String, Object> params = new HashMap<>();

            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tmpData", participantsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            participantsnewArray = new JSONArray();
            for (Map.Entry<Integer, ParticipantVO> entry : participants.entrySet()) {
                // One object per recipient so earlier entries are not overwritten
                participantUsers = new JSONObject();
                try {
                    // Each roster data string is parsed as JSON and only its "user" value is kept,
                    // for example {"user":"42", ...} becomes {"user":"42"}. If parsing fails, the
                    // exception is printed and an empty object is still added for that recipient.
                    participantUsers.put( "user", new JSONObject(entry.getValue().getRosterData()).getString("user"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                participantsnewArray.put(participantUsers);
            }

            params.put("userData", preferences.getString("userData", null));
            params.put("userNC", preferences.getString("userNC", null));

            params.put("userId", preferences.getString("userId", null));
            params.put("roleId", preferences.getString("profile", null));
            params.put("userFullName", preferences.getString("userFullName", null));
            params.put("title", title);
            params.put("message", message);
            params.put("users_array", participantsnewArray);
            params.put("courseIdLMS", course.getCourseIdLMS());
            params.put("courseNC", course.getCourseIdLMS());
            params.put("courseId", course.getCourseId());

            // The task gets the progress dialog to show while sending and a reference to this
            // fragment.
            MessageBBTask mTask = new MessageBBTask(getActivity(), mProgressDialog);
            mTask.setFragment(this);
            mTask.executeTask("ACTION_NEW_MESSAGE", "msgBBNewClient", params);
        }
        else {
            // The branches give three messages: both fields empty, only the title empty, or only
            // the body empty.
            if (title.length() == 0 && message.length() == 0) {
                showAlert(getString(R.string.message_error_empty_title_detail));
            }
            else if (title.length() == 0) {
                showAlert(getString(R.string.message_error_empty_title));
            }
            else {
                showAlert(getString(R.string.message_error_empty_detail));
            }
        }
    }

    private String getParticipantsName() {
        String participantsText = "";

        participantsArray = new JSONArray();
        participantsnewArray = new JSONArray();

        // Order follows HashMap iteration, not the order in which participants were picked.
        for (HashMap.Entry<Integer, ParticipantVO> current: participants.entrySet()) {
            participantsArray.put(current.getValue().getRosterData());
            participantsText += current.getValue().getName() + ", ";
        }

        // Drops the trailing ", ", so names A and B give "A, B, " and then "A, B". With no
        // participants the index would be -2 and substring would throw.
        participantsText = participantsText.substring(0, participantsText.length() - 2);

        return participantsText;
    }

    private View.OnClickListener loadParticipants = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, Object> content = new HashMap<>();
            Intent i = new Intent(getActivity(), ParticipantActivity.class);

            content.put("com.melralor.type", "TYPE_SELECTED_LIST");
            content.put("user", participants);

            i.putExtra("com.melralor.content", content);
            startActivity(i);
        }
    };

    /**
     * Reuses the shared builder, and each call shows a new dialog with the given message.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }

}

/*
 * Builds the screen for writing a new message to a set of participants passed in the arguments,
 * with an optional course header. When the view is created, the participant names are shown and
 * the JSON recipient array is built in the same pass. The send menu item hides the keyboard and
 * either submits the text through a MessageTask to msgNewClient or shows an alert if the text is
 * blank. Tapping the participant line opens ParticipantActivity with the current selection. The
 * hosting activity, progress dialog and alert builder are kept in static fields shared by all
 * instances.
 */
package com.melralor.upn.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.participant.ParticipantActivity;
import com.melralor.upn.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for composing and sending a new message to the selected participants.
 */
public class MessageNewFragment extends FragmentMelralor {

  private static final String SCREEN_NAME = "CONVERSATION NEW";

  LinearLayout linearLayout;
  static MessageActivity activity;
  HashMap<String, Object> content;
  private EditText mMessage;
  /**
   * The map is keyed by Integer, and names appear in the map's iteration order.
   */
  private HashMap<Integer, ParticipantVO> participants;
  /**
   * Only getParticipantsName fills this array, so sendMessage relies on onCreateView having run
   * first.
   */
  private JSONArray participantsArray;
  /**
   * Public static and rebuilt on each onCreateView, so the latest instance's dialogs replace
   * earlier ones.
   */
  public static ProgressDialog mProgressDialog;
  public static AlertDialog.Builder alert;
  private CourseVO course;
  private View view;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.message_new_view_normal_p_style1, container, false);
    view.setBackgroundColor(Color.WHITE);
    activity = (MessageActivity) getActivity();
    activity.setTitle(R.string.message_new_title);

    Bundle bundle = getArguments();
    if (bundle != null) {
      content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
      if (content.containsKey("course")) {
        course = (CourseVO) content.get("course");
      }
      if (content.containsKey("participant")) {
        this.participants =
            (HashMap<Integer, ParticipantVO>) content.get("participant");
      }
      linearLayout = (LinearLayout) view.findViewById(R.id.message_course_layout);
      // A "from" entry hides the course header. Without it, "course" must be present, since the
      // course name and code are read below.
      if (content.containsKey("from")) {
        linearLayout.setVisibility(View.GONE);
      } else {
        linearLayout.setVisibility(View.VISIBLE);
      }
    }
    LinearLayout header = (LinearLayout) view.findViewById(R.id.message_new_header2);
    header.setBackgroundColor(Color.parseColor("#535353"));
    final String tapLabel = getString(R.string.ok);
    final String loadingMessage = getString(R.string.sending);
    mMessage = (EditText) view.findViewById(R.id.message_new_text);
    // The course name and code are filled in only when there is no "from" entry, matching the
    // header visibility above.
    if (!content.containsKey("from")) {
      TextView courseName = (TextView) view.findViewById(R.id.message_new_course_text_view);
      TextView courseCode = (TextView) view.findViewById(R.id.message_new_code_text_view);
      courseName.setText(course.getCourseName());
      courseCode.setText(course.getCourseCodeDisplay());
    }
    TextView participantText = (TextView) view.findViewById(R.id.message_new_participants);
    participantText.setText(getParticipantsName());
    participantText.setOnClickListener(loadParticipants);
    mProgressDialog = new ProgressDialog(getActivity());
    mProgressDialog.setMessage(loadingMessage);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setCancelable(false);
    alert = new AlertDialog.Builder(getActivity());
    // A null listener means the OK button just dismisses the dialog.
    alert.setPositiveButton(tapLabel, null);
    alert.setCancelable(false);
    setHasOptionsMenu(true);
    return view;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    screenName = SCREEN_NAME;
    super.onCreate(savedInstanceState);
  }

  @Override public void onDestroyView() {
    // The statics are cleared only while they still point at this fragment's activity, so a newer
    // instance's values are kept.
    if (activity == getActivity()) {
      activity = null;
      alert = null;
    }
    super.onDestroyView();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_messages, menu);
    // The compose screen keeps the send item and drops new and refresh.
    menu.removeItem(R.id.menu_messages_new);
    menu.removeItem(R.id.menu_messages_refresh);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_messages_send:
        // Hide the keyboard before sending
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The fragment's root view supplies the window token for hiding the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        sendMessage();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void sendMessage() {
    // The text is trimmed, so input of only whitespace counts as empty and triggers the alert.
    String message = mMessage.getText().toString().trim();
    if (message.length() > 0) {
      HashMap<String, Object> parameters = new HashMap<String, Object>();
      // Recipients are sent wrapped as {"messageTo": [...]}, using the array built by
      // getParticipantsName.
      JSONObject jsonParticipants = new JSONObject();
      try {
        jsonParticipants.put("messageTo", participantsArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      SharedPreferences settings =
          getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
      parameters.put("userId", settings.getString("userId", null));
      parameters.put("userData", settings.getString("userData", null));
      parameters.put("userNC", settings.getString("userNC", null));
      parameters.put("roleId", settings.getString("profile", null));
      parameters.put("userFullName", settings.getString("name", null));
      // The token defaults to "NOMOODLE", and the request is tagged with source "MOOCOM" and
      // invoked "new_message".
      parameters.put("userToken", settings.getString("userToken", "NOMOODLE"));
      parameters.put("messageText", message);
      parameters.put("messageRecipients", jsonParticipants);
      parameters.put("invoked", "new_message");
      parameters.put("messageSource", "MOOCOM");

      MessageTask task = new MessageTask(getActivity());
      task.setFragment(this);
      task.executeTask("ACTION_NEW_MESSAGE", "msgNewClient", parameters);
    } else {
      showAlert(getString(R.string.message_error_empty_detail));
    }
  }

  private String getParticipantsName() {
    participantsArray = new JSONArray();
    String names = "";
    // Each participant becomes a JSON object with roster_username, roster_id and roster_name. If a
    // put throws, that entry is left out of both the array and the names.
    for (Map.Entry<Integer, ParticipantVO> entry : participants.entrySet()) {
      JSONObject jsonParticipant = new JSONObject();
      try {
        jsonParticipant.put("roster_username", entry.getValue().getUsername());
        jsonParticipant.put("roster_id", entry.getValue().getId());
        jsonParticipant.put("roster_name", entry.getValue().getName());
        participantsArray.put(jsonParticipant);
        names += entry.getValue().getName() + ", ";
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // The last two characters remove the trailing ", ". For example, "A, B, " becomes "A, B".
    names = names.substring(0, names.length() - 2);
    return names;
  }

  private View.OnClickListener loadParticipants = new View.OnClickListener() {
    @Override public void onClick(View v) {
      HashMap<String, Object> parameters;
      parameters = new HashMap<String, Object>();
      // The selection is passed under "user" with type TYPE_SELECTED_LIST. The activity is started
      // without a request code, so no result comes back here.
      Intent i = new Intent(getActivity(), ParticipantActivity.class);
      parameters.put("com.melralor.type", "TYPE_SELECTED_LIST");
      parameters.put("user", participants);
      i.putExtra("com.melralor.content", parameters);
      startActivity(i);
    }
  };

  public void showAlert(String message) {
    // Each call sets the message on the shared builder and shows a new dialog built from it.
    alert.setMessage(message);
    alert.show();
  }
}

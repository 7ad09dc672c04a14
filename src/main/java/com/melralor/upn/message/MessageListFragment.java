/*
 * Shows the message conversations for the key taken from the fragment arguments. The cached list
 * comes from the MessageModel singleton, and a MessageTask then requests a fresh list, with the
 * remote method chosen by the conversation type. Public static fields hold the current adapter,
 * empty-list view, refresh layout and the isVisible, updateAdapter and forceRefresh flags.
 * onResume reads the two flags to force a reload or to rebind the list, then resets them. Tapping
 * a row opens MessageDetailFragment in the main container, and onDestroyView clears the static
 * view references only when they belong to this fragment's own view.
 */
package com.melralor.upn.message;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.directory.DirectoryTask;
import com.melralor.upn.message.model.MessageModel;
import com.melralor.upn.message.model.MessageVO;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the list of message conversations.
 */
public class MessageListFragment extends FragmentMelralor
    implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
  private static final String SCREEN_NAME = "CONVERSATIONS";
  /**
   * These fields are public static, so every instance shares one copy and they can be reached
   * without a reference to the fragment.
   */
  public static ActionBar mActionBar;
  public static String key;
  static MessageActivity activity;
  public static boolean isVisible;
  public static boolean updateAdapter;
  public static boolean forceRefresh;
  public static MessageListAdapter mAdapter;
  public static TextView mEmptyList;
  public static SwipeRefreshLayout mSwipeRefreshLayout;
  private List<MessageVO> mItems;
  private HashMap<String, Object> content;
  private MessageConstants.TYPE type;
  private CourseVO courseSelected;

  @TargetApi(14) @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.message_list_view_normal_p_style1, container, false);
    view.setBackgroundColor(Color.WHITE);

    activity = (MessageActivity) getActivity();
    Bundle bundle = getArguments();
    if (bundle != null) {
      // The arguments carry a map under "com.melralor.content". Key, type and course are each read
      // only if present. An absent type means executeTask sends no request.
      content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
      if (content.containsKey("com.melralor.key")) {
        key = (String) content.get("com.melralor.key");
      }
      if (content.containsKey("com.melralor.type")) {
        type = (MessageConstants.TYPE) content.get("com.melralor.type");
      }
      if (content.containsKey("course")) {
        courseSelected = (CourseVO) content.get("course");
      }
    }
    activity.setTitle(R.string.message_list_title);

    mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_container);
    mSwipeRefreshLayout.setOnRefreshListener(this);
    mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
        android.R.color.holo_green_light, android.R.color.holo_orange_light,
        android.R.color.holo_purple);
    // The end offset converts 24 dp to pixels for the current screen, for example 48 px at density
    // 2.0.
    mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

    mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);
    // mItems and the adapter are built from the same list object, and onItemClick reads mItems at
    // the clicked position.
    mItems = MessageModel.getInstance().getMessageList(key);
    mAdapter = new MessageListAdapter(getActivity(), mItems);
    setVisibilityEmptyList(mEmptyList, mItems.size());
    ListView list = (ListView) view.findViewById(R.id.messages_list);
    list.setAdapter(mAdapter);
    list.setOnItemClickListener(this);
    setHasOptionsMenu(true);
    isVisible = true;
    updateAdapter = false; // so we don't update list twice - on resume
    // The first load is not forced. Swipe refresh, a matching activity result and the forceRefresh
    // flag pass true instead.
    executeTask(false);
    return view;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    // screenName is assigned before super.onCreate, so it is already set when the base class's
    // onCreate runs.
    screenName = SCREEN_NAME;
    super.onCreate(savedInstanceState);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_messages, menu);
    // The shared messages menu is reused here, with its send and refresh items removed.
    menu.removeItem(R.id.menu_messages_send);
    menu.removeItem(R.id.menu_messages_refresh);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_messages_new:
        // Only the alumni type acts on "new", by loading directory filters behind a non-cancelable
        // progress dialog. Every path still returns the superclass result.
        if (MessageConstants.TYPE.COURSE == type || MessageConstants.TYPE.DASH == type) {
          // Nothing to do for course and dashboard conversations
        } else if (MessageConstants.TYPE.TYPE_ALUMNI.equals(type)) {
          ProgressDialog dialog = new ProgressDialog(getActivity());
          dialog.setMessage(getString(R.string.loading));
          dialog.setIndeterminate(true);
          dialog.setCancelable(false);
          DirectoryTask task = new DirectoryTask(getActivity(), dialog);
          task.setKey("com.melralor.alumni");
          task.setFragment(this);
          task.executeTask("GET_DIRECTORY_FILTERS", "directoryGetFilterClientV3",
              getParametersAlumni());
        }
    }
    return super.onOptionsItemSelected(item);
  }

  private HashMap<String, Object> getParameters() {
    HashMap<String, Object> parameters = new HashMap<String, Object>();
    SharedPreferences settings =
        getActivity().getSharedPreferences(getActivity().getPackageName(), 0);

    // Missing ids default to null. The list size defaults to the string "40" and the token to
    // "NOMOODLE".
    parameters.put("userId", settings.getString("userId", null));
    parameters.put("userNC", settings.getString("userNC", null));
    parameters.put("roleId", settings.getString("profile", null));
    parameters.put("userData", settings.getString("userData", ""));
    parameters.put("numMax", settings.getString("numMaxList", "40"));
    parameters.put("userToken", settings.getString("userToken", "NOMOODLE"));
    // Dashboard and alumni requests span all courses and both message sources. Course requests
    // add the course.
    if (MessageConstants.TYPE.DASH == type) {
      parameters.put("courseNC", "all");
      parameters.put("messageSource", "BOTH");
    } else if (MessageConstants.TYPE.TYPE_ALUMNI == type) {
      parameters.put("courseNC", "all");
      parameters.put("messageSource", "BOTH");
    } else if (MessageConstants.TYPE.COURSE == type && courseSelected != null) {
      parameters.put("courseNC", courseSelected.getCourseId());
    }
    return parameters;
  }

  private void executeTask(boolean refresh) {
    // DASH and alumni both call msgListUserClient and COURSE calls msgListCourseClient. With no
    // type, the task is created but nothing is requested.
    MessageTask task = new MessageTask(getActivity());
    task.setForceRefresh(refresh);
    task.setKey(key);
    if (MessageConstants.TYPE.DASH == type) {
      task.executeTask("ACTION_GET_MESSAGE_LIST", "msgListUserClient", getParameters());
    } else if (MessageConstants.TYPE.COURSE == type) {
      task.executeTask("ACTION_GET_MESSAGE_LIST", "msgListCourseClient", getParameters());
    } else if (MessageConstants.TYPE.TYPE_ALUMNI == type) {
      task.executeTask("ACTION_GET_MESSAGE_LIST", "msgListUserClient", getParameters());
    }
  }

  // On swipe refresh
  @Override public void onRefresh() {
    executeTask(true);
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The detail fragment gets the message, its id as the new key and its detail-update flag.
    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

    FragmentTransaction transaction = fragmentManager.beginTransaction();
    MessageVO message = mItems.get(position);
    Bundle bundle = new Bundle();
    bundle.putSerializable("message", message);
    bundle.putSerializable("com.melralor.key", message.getId());
    bundle.putSerializable("isDetailUpdate", message.isDetailUpdate());
    MessageDetailFragment fragment = new MessageDetailFragment();
    fragment.setArguments(bundle);

    transaction.replace(R.id.main_container, fragment);
    // Adding the transaction to the back stack lets Back return to this list.
    // executePendingTransactions applies the swap at once instead of later.
    transaction.addToBackStack("DETAIL");
    transaction.commit();
    fragmentManager.executePendingTransactions();
  }

  private HashMap<String, Object> getParametersAlumni()  {
    // Unlike getParameters, absent settings default to empty strings here, not null.
    HashMap<String, Object> parameters = new HashMap<String, Object>();
    SharedPreferences settings =
        getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
    parameters.put("userData", settings.getString("userData", ""));
    parameters.put("userNC", settings.getString("userNC", ""));
    parameters.put("roleId", settings.getString("profile", ""));
    parameters.put("userId", settings.getString("userId", ""));
    return parameters;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A forced reload runs only when the two codes are equal, for example request 1 with result 1.
    // Otherwise only the visible flag is set.
    this.isVisible = true;
    if (requestCode == resultCode) {
      executeTask(true);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // The last-update time is read from the model for the current key on every resume.
    updateLastUpdate(MessageModel.getInstance().getLastUpdate(key), activity);

    // The flags are reset after use, so each request to refresh or rebind is honoured once. The
    // first resume after onCreateView skips the rebind because that method sets updateAdapter to
    // false.
    if (this.forceRefresh) {
      executeTask(true);
      this.forceRefresh = false;
    }

    if (this.updateAdapter) {
      setVisibilityEmptyList(mEmptyList, MessageModel.getInstance().getMessageList(key), mAdapter);
      this.updateAdapter = false;
    }
    this.isVisible = true;
  }

  @Override public void onPause() {
    super.onPause();
    // While paused the static flag reads false, so a reader of isVisible can tell whether a list
    // is on screen.
    this.isVisible = false;
  }

  @Override public void onDestroyView() {
    View view = getView();
    // The static fields are cleared only if the stored layout is this view's own, so destroying an
    // older instance does not wipe references set by a newer one.
    if (view != null && mSwipeRefreshLayout == view.findViewById(R.id.message_container)) {
      activity = null;
      mAdapter = null;
      mEmptyList = null;
      mSwipeRefreshLayout = null;
    }
    super.onDestroyView();
  }
}

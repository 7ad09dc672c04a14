/*
 * Shows the message inbox for a dashboard or a course. onCreateView reads the key, type and course
 * from a nested "com.melralor.content" map and binds an adapter to the list cached in
 * MessageBBModel. After a reply it binds the sent list instead. It then asks MessageBBTask to
 * reload from the server. Tapping a row marks an unread message read, both remotely and in the
 * cached model, and opens MessageBBDetailFragment. The "new" menu item starts the
 * recipient-selection chain. Static flags set by other screens (forceRefresh, replyBack,
 * updateAdapter) are acted on at the next onCreateView or onResume and then cleared.
 */
package com.melralor.upn.messagebb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.CourseActivity;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.messagebb.model.MessageBBModel;
import com.melralor.upn.messagebb.model.MessageBBVO;
import com.melralor.upn.participant.ParticipantActivity;

import java.util.HashMap;
import java.util.List;

public class MessageBBListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The last tapped message; setMessageReadOnModel writes to it, so onItemClick must have set it
	 * first.
	 */
	private MessageBBVO itemMessageBBVO;
	/**
	 * Inbox cache key, for example "com.melralor.dashStudent" becomes "com.melralor.dashStudentinbox".
	 * The sent list uses key + "sent".
	 */
	public static String keyInbox = "";

	/**
	 * The same list object the adapter shows, so onItemClick can index it by row position.
	 */
	private List<MessageBBVO>  mItems;
	public static MessageBBListAdapter mAdapter;
	public static TextView mEmptyList;
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * When set, the next onResume rebinds the adapter to the model's inbox list and clears it.
	 */
	public static boolean updateAdapter;
	private CourseVO courseSelected;
	private String type;

	public static MessageBBActivity activity;

	public static boolean isVisible;

	private static final String SCREEN_NAME = "CONVERSATION LIST";

	/**
	 * forceRefresh makes the next onResume run a forced reload; replyBack is set by
	 * MessageBBDetailFragment.backFromReply.
	 */
	public static boolean forceRefresh;
	public static boolean replyBack;
	public static String key;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.messagebb_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;

        Bundle bundle = this.getArguments();

        if( bundle != null ){

            // When arguments exist, they must carry the "com.melralor.content" map.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");

            // Without a key entry, the static key and keyInbox keep the values left by an earlier
            // instance (keyInbox starts as "").
            if(content.containsKey("com.melralor.key")){

                key = (String) content.get("com.melralor.key");
                keyInbox = key+"inbox";
            }

            // executeTask calls type.equals, so the arguments must supply "com.melralor.type".
            if(content.containsKey("com.melralor.type"))
                type = content.get("com.melralor.type").toString();

			// Optional; used for the course fields of the request and by the TYPE_COURSE branch of
			// the new-message action.
			if(content.containsKey("course"))
				courseSelected = (CourseVO) content.get("course");
        }

		// The host must be a MessageBBActivity; the tab strip that the detail screen hides is
		// shown again.
		activity = (MessageBBActivity)getActivity();
		activity.setTitle(getString(R.string.message_list_title));
		activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.message_container, this);

        mEmptyList = (TextView) rootView.findViewById(R.id.messages_list_empty);

		// After a reply, show the sent list instead of the inbox
		if(replyBack){

			 // Binds the sent list and the sent row layout once, then clears the flag so the next
			 // creation shows the inbox again.
			 mItems = MessageBBModel.getInstance().getMessageList(key + "sent");
    		 mAdapter = new MessageBBListAdapter(getActivity(), mItems, R.layout.messagebb_list_sent_cell_item_normal_p_style1);
    		 replyBack = false;
		} else {

			 mItems = MessageBBModel.getInstance().getMessageList(keyInbox);
     		 mAdapter = new MessageBBListAdapter(getActivity(), mItems, R.layout.messagebb_list_cell_item_normal_p_style1);
		}

        // mItems must be non-null here; an empty list shows the empty-list text.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mListView = (ListView) rootView.findViewById(R.id.messages_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        setHasOptionsMenu(true);

		isVisible = true;
		updateAdapter = false;

		// Every creation starts a non-forced reload; swipe-to-refresh and the resume flags use a
		// forced one.
		executeTask(false);

        return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Of the inflated menu only the "new" item is kept; send and refresh are removed.
		inflater.inflate(R.menu.menu_messages, menu);

		MenuItem item = menu.findItem(R.id.menu_messages_new);
		item.setIcon(StyleMelralor.getImage(getContext(), "head_new_btn"));

		menu.removeItem(R.id.menu_messages_send);
		menu.removeItem(R.id.menu_messages_refresh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_messages_new) {

				// A course screen already knows the course, so it goes straight to participant
				// selection with the course and a TYPE_NEW payload.
				if("TYPE_COURSE".equals(this.type)){

					Intent intentCourse = new Intent(getActivity(), ParticipantActivity.class);

					HashMap<String, Object> bundleFirstToSend = new HashMap<>();

					bundleFirstToSend.put("com.melralor.type", "TYPE_NEW");
					bundleFirstToSend.put("com.melralor.key", key);

					HashMap<String, Object> bundleFirst = new HashMap<>();

					bundleFirst.put("com.melralor.type", "TYPE_SELECT_LIST");
					bundleFirst.put("com.melralor.key", key);
					bundleFirst.put("course", courseSelected);
					bundleFirst.put("class", this.getActivity().getClass());
					bundleFirst.put("boolean", "true");
					bundleFirst.put("com.melralor.content", bundleFirstToSend);

					intentCourse.putExtra("com.melralor.content", bundleFirst);

					startActivityForResult(intentCourse, 200);

				} else if ("TYPE_DASH".equals(this.type)){

					// The dashboard flow matches the forward action in MessageBBDetailFragment:
					// course selection, then participant selection, then the new-message screen,
					// each level nested under "com.melralor.content".
					SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
					String userId = prefs.getString("userId", "");

					HashMap<String, Object> bundleFirstToSend = new HashMap<>();
					HashMap<String, Object> bundleFirst = new HashMap<>();

					Intent intentDash = new Intent(getActivity(), CourseActivity.class);

					bundleFirstToSend.put("com.melralor.type", "TYPE_NEW");
					bundleFirstToSend.put("com.melralor.key", key);

					HashMap<String, Object> bundleFirstParam = new HashMap<>();

					bundleFirstParam.put("com.melralor.type", "TYPE_SELECT_LIST");
					bundleFirstParam.put("com.melralor.noKey", true);
					bundleFirstParam.put("class", this.getActivity().getClass());
					bundleFirstParam.put("com.melralor.content", bundleFirstToSend);

					bundleFirst.put("boolean", true);
					bundleFirst.put("com.melralor.type", "TYPE_NO_DASH");
					bundleFirst.put("com.melralor.key", key);
					bundleFirst.put("class", ParticipantActivity.class);
					bundleFirst.put("com.melralor.content", bundleFirstParam);

					intentDash.putExtra("com.melralor.content", bundleFirst);

					startActivityForResult(intentDash, 200);
				}

				// The item is consumed even when the type matches neither branch, in which case
				// nothing starts.
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Missing preferences go in as null, except numMax (default "40") and userToken (default
	 * "NOMOODLE"). The folder is always "inbox", and the course fields are added only when a
	 * course was passed.
	 */
	private HashMap<String, Object> getParameters(){


		HashMap<String, Object> jsonMessages = new HashMap<>();

		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		jsonMessages.put("userId", prefs.getString("userId", null));
		jsonMessages.put("userData", prefs.getString("userData", null));
		jsonMessages.put("userNC", prefs.getString("userNC", null));
		jsonMessages.put("roleId", prefs.getString("profile", null));
		jsonMessages.put("numMax", prefs.getString("numMaxList", "40"));
		jsonMessages.put("userToken", prefs.getString("userToken", "NOMOODLE"));

		jsonMessages.put("folder", "inbox");

		if (courseSelected != null) {

			jsonMessages.put("messageSource", courseSelected.getTypeId());
			jsonMessages.put("courseIdLMS", courseSelected.getCourseIdLMS());
			jsonMessages.put("courseNC", courseSelected.getCourseId());
			jsonMessages.put("courseId", courseSelected.getCourseId());
		}

		return jsonMessages;
	}

	/**
	 * The task is keyed with keyInbox, so its result belongs to the inbox cache. TYPE_DASH calls
	 * msgBBListUserClient; any other type, TYPE_COURSE included, calls msgBBListCourseClient.
	 */
	private void executeTask(boolean forceRefresh) {

		MessageBBTask task = new MessageBBTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setKey(keyInbox);

		if (type.equals("TYPE_DASH"))
			task.executeTask("ACTION_GET_MESSAGE_LIST", "msgBBListUserClient", getParameters());
		else
			task.executeTask("ACTION_GET_MESSAGE_LIST", "msgBBListCourseClient", getParameters());
	}

	/**
	 * A swipe always bypasses the cache by forcing the reload.
	 */
	@Override
	public void onRefresh() {
        executeTask(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		FragmentManager fmDetail = getActivity().getSupportFragmentManager();
		FragmentTransaction ftDetail = fmDetail.beginTransaction();

		// The row position indexes mItems directly, which holds only while the adapter shows that
		// same list.
		itemMessageBBVO = mItems.get(position);

		// Only a "false" flag, in any case, triggers marking. The server request is started and
		// the cached model updated and saved without waiting for the reply.
		if(itemMessageBBVO.getHasBeenRead().equalsIgnoreCase("false")){

			markReadkMsg(itemMessageBBVO.getId(), itemMessageBBVO.getCourseCode(), "true");
			setMessageReadOnModel("true");
		}

		Bundle bToSend = new Bundle();

		bToSend.putSerializable("message", itemMessageBBVO);
		bToSend.putSerializable("com.melralor.key", itemMessageBBVO.getId());
		// Source "inbox" keeps the reply bar visible on the detail screen.
		bToSend.putSerializable("messageSource", "inbox");

		MessageBBDetailFragment fraDetail = new MessageBBDetailFragment();
		fraDetail.setArguments(bToSend);
		ftDetail.replace(R.id.main_container, fraDetail);
		ftDetail.addToBackStack("DETAIL");
		ftDetail.commit();
		fmDetail.executePendingTransactions();
	}

	/**
	 * Changes the cached message object in place, then has MessageBBModel save all of its data.
	 */
	public void setMessageReadOnModel(String hasBeenRead) {

		itemMessageBBVO.setHasBeenRead(hasBeenRead);
		MessageBBModel.getInstance().persistData();
	}


	/**
	 * Unlike the list reload, this task is given the fragment through setFragment.
	 */
	private void markReadkMsg(String MessageID, String courseCode, String setRead){

		HashMap<String, Object> jsonMessages = new HashMap<String, Object>();

		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		jsonMessages.put("userData", prefs.getString("userData", null));
		jsonMessages.put("userNC", prefs.getString("userNC", null));
		jsonMessages.put("userId", prefs.getString("userId", null));
		jsonMessages.put("roleId", prefs.getString("profile", null));
		jsonMessages.put("userToken", prefs.getString("userToken", "NOMOODLE"));

		jsonMessages.put("messageId", MessageID);
		jsonMessages.put("courseNC", courseCode);
		jsonMessages.put("setRead", setRead);

		MessageBBTask task = new MessageBBTask(getActivity());
		task.setForceRefresh(false);
		task.setFragment(this);
		task.executeTask("ACTION_MARK_READ_MSG", "msgBBMarkReadClient", jsonMessages);
	}

	/**
	 * Equal codes mean the started screen returned 200, the code used when launching it. The sent
	 * tab (index 1) is then selected and flagged for refresh, and the inbox reloads with force.
	 * MessageBBActivity.forceRefresh triggers the same path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		isVisible = true;

		// A message was sent: switch to the sent tab and refresh
		if ((requestCode == resultCode) || MessageBBActivity.forceRefresh) {

			activity.tabLayout.getTabAt(1).select();
			MessageBBListSentFragment.forceRefresh = true;
			executeTask(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows when the inbox cache was last updated, as recorded by MessageBBModel.
		FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(keyInbox), activity);

		if (forceRefresh) {

			executeTask(true);
			forceRefresh = false;
		}

		if (updateAdapter) {

			// Rebinds the adapter to the model's current inbox list and updates the empty-list
			// text.
			FragmentMelralor.setVisibilityEmptyList(mEmptyList, MessageBBModel.getInstance().getMessageList(keyInbox), mAdapter);
			updateAdapter = false;
		}

		isVisible = true;
	}

	/**
	 * Clears isVisible while the list is not in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();

		isVisible = false;
	}
}

/*
 * Shows the messages the user has sent, for one course or for the whole dashboard, and keeps that
 * list fresh. It reads the key, type and optional course from its arguments and shows the cached
 * list stored in MessageBBModel under key + "sent" straight away. It then starts a MessageBBTask
 * that fetches the "sent" folder under that same key. A swipe, a flagged resume or a returning
 * activity forces another fetch. Tapping a row opens MessageBBDetailFragment, and the "new" menu
 * item starts recipient selection. Several fields are static, so every instance shares them and
 * they keep their values after the fragment is gone.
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

import com.melralor.appcore.core.ActivityMelralor;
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

public class MessageBBListSentFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String SCREEN_NAME = "CONVERSATION LIST";

	private List<MessageBBVO> mItems;
	public static MessageBBListAdapter mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	private String type;
	/**
	 * Static, so key and keySent keep the last values set by any instance; keySent is derived from
	 * key when the arguments carry one.
	 */
	public static String key;
	public static String keySent;
	public static TextView mEmptyList;
	/**
	 * When set, the next onResume runs one forced fetch and then clears it.
	 */
	public static boolean forceRefresh;
	/**
	 * When set, the next onResume rebinds the list from the model and then clears it.
	 */
	public static boolean updateAdapter;
	/**
	 * True after create, resume or an activity result, and false after pause.
	 */
	public static boolean isVisible;
	private static MessageBBVO itemMessageBBVO;
	private CourseVO courseSelected;
	public static ActivityMelralor activity;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.messagebb_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;

		Bundle extras = getArguments();
		if (extras != null) {
			HashMap<String, Object> content = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");

			if (content.containsKey("com.melralor.key")) {
				key = (String) content.get("com.melralor.key");
				// The model cache and the task both use this suffixed key, for example key "123"
				// gives "123sent", so it keeps sent items apart from other lists under the same
				// key.
				keySent = key + "sent";
			}
			if (content.containsKey("com.melralor.type")) {
				type = content.get("com.melralor.type").toString();
			}

			if (content.containsKey("course")) {
				courseSelected = (CourseVO) content.get("course");
			}
		}

		activity = (ActivityMelralor) getActivity();
		activity.setTitle(getString(R.string.message_list_title));
		activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.message_container, this);
		mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);
		// Cached items are bound before the network task runs, so a previously loaded list appears
		// at once.
		mItems = MessageBBModel.getInstance().getMessageList(keySent);
		mAdapter = new MessageBBListAdapter(getActivity(), mItems, R.layout.messagebb_list_sent_cell_item_normal_p_style1);
		setVisibilityEmptyList(mEmptyList, mItems.size());

		ListView listView = (ListView) view.findViewById(R.id.messages_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		setHasOptionsMenu(true);
		isVisible = true;
		updateAdapter = false;

		// The first load is not forced; only a swipe, an activity result or the forceRefresh flag
		// passes true.
		executeTask(false);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The shared messages menu is inflated and then trimmed down to the "new" action only.
		inflater.inflate(R.menu.menu_messages, menu);

		menu.findItem(R.id.menu_messages_new).setIcon(StyleMelralor.getImage(getContext(), "head_new_btn"));
		menu.removeItem(R.id.menu_messages_send);
		menu.removeItem(R.id.menu_messages_refresh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_messages_new:

				// For a course list the course is already known, so the participant picker opens
				// directly with the course and a TYPE_NEW message payload nested inside.
				if ("TYPE_COURSE".equals(type)) {
					Intent intent = new Intent(getActivity(), ParticipantActivity.class);

					HashMap<String, Object> extras = new HashMap<>();
					HashMap<String, Object> contentMessage = new HashMap<>();
					contentMessage.put("com.melralor.type", "TYPE_NEW");
					contentMessage.put("com.melralor.key", key);

					extras.put("com.melralor.type", "TYPE_SELECT_LIST");
					extras.put("com.melralor.key", key);
					extras.put("course", courseSelected);
					extras.put("class", getActivity().getClass());
					extras.put("boolean", "true");
					extras.put("com.melralor.content", contentMessage);
					intent.putExtra("com.melralor.content", extras);

					startActivityForResult(intent, 200);
				}
				else if ("TYPE_DASH".equals(type)) {
					getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("userId", "");
					HashMap<String, Object> extrasCourse = new HashMap<>();
					Intent intent = new Intent(getActivity(), CourseActivity.class);
					HashMap<String, Object> contentMessage = new HashMap<>();
					HashMap<String, Object> participant = new HashMap<>();
					contentMessage.put("com.melralor.type", "TYPE_NEW");
					contentMessage.put("com.melralor.key", key);
					extrasCourse.put("com.melralor.type", "TYPE_SELECT_LIST");
					extrasCourse.put("com.melralor.noKey", true);
					extrasCourse.put("class", getActivity().getClass());
					extrasCourse.put("com.melralor.content", contentMessage);
					participant.put("com.melralor.type", "TYPE_NO_DASH");
					participant.put("com.melralor.key", key);
					participant.put("class", ParticipantActivity.class);
					participant.put("boolean", true);
					participant.put("com.melralor.content", extrasCourse);
					intent.putExtra("com.melralor.content", participant);
					startActivityForResult(intent, 200);
				}
				return true;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the request from the session values in the package-named shared preferences. The list
	 * size falls back to "40" and the token to a fixed marker when they are absent.
	 */
	private HashMap<String, Object> getParameters() {
		SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		HashMap<String, Object> params = new HashMap<>();

		params.put("userId", preferences.getString("userId", null));
		params.put("userData", preferences.getString("userData", null));
		params.put("userNC", preferences.getString("userNC", null));
		params.put("roleId", preferences.getString("profile", null));
		params.put("numMax", preferences.getString("numMaxList", "40"));
		params.put("userToken", preferences.getString("userToken", "NOMOODLE"));
		params.put("folder", "sent");

		// Course fields are added only when a course was passed in, which is the course case;
		// dashboard requests go without them.
		if (courseSelected != null) {
			params.put("messageSource", courseSelected.getTypeId());
			params.put("courseIdLMS", courseSelected.getCourseIdLMS());
			params.put("courseId", courseSelected.getCourseId());
		}

		return params;
	}

	private void executeTask(boolean force) {
		MessageBBTask mTask = new MessageBBTask(getActivity());
		mTask.setForceRefresh(force);
		mTask.setKey(keySent);

		// TYPE_DASH picks the user-wide sent-list endpoint, and any other type picks the course
		// endpoint.
		if (type.equals("TYPE_DASH")) {
			mTask.executeTask("ACTION_GET_MESSAGE_LIST_SENT", "msgBBListUserClient", getParameters());
		}
		else {
			mTask.executeTask("ACTION_GET_MESSAGE_LIST_SENT", "msgBBListCourseClient", getParameters());
		}
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// The position indexes mItems, the list taken from the model in onCreateView, so it must
		// line up with what the adapter shows.
		itemMessageBBVO = mItems.get(position);

		Bundle extras = new Bundle();
		extras.putSerializable("message", itemMessageBBVO);
		extras.putSerializable("com.melralor.key", itemMessageBBVO.getId());
		// "sent" tells the detail screen which folder the message came from.
		extras.putSerializable("messageSource", "sent");

		MessageBBDetailFragment messageBBDetailFragment = new MessageBBDetailFragment();
		messageBBDetailFragment.setArguments(extras);

		fragmentTransaction.replace(R.id.main_container, messageBBDetailFragment);
		fragmentTransaction.addToBackStack("DETAIL");

		fragmentTransaction.commit();
		// Runs the replace at once instead of waiting for the next main-loop pass.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isVisible = true;
		// A refresh happens when the result code equals the request code, for example 200 for the
		// 200 used by the new-message flows, or when MessageBBActivity has raised its own
		// forceRefresh flag.
		if (requestCode == resultCode || MessageBBActivity.forceRefresh)executeTask(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The last-update label is refreshed on every resume from the timestamp the model keeps
		// for keySent.
		updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(keySent), activity);
		if (forceRefresh) {
			executeTask(true);
			forceRefresh = false;
		}
		if (updateAdapter) {
			// Reads the model list again and hands it to the existing adapter, so updates stored
			// by other code appear.
			setVisibilityEmptyList(mEmptyList, MessageBBModel.getInstance().getMessageList(keySent), mAdapter);
			updateAdapter = false;
		}
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}
}

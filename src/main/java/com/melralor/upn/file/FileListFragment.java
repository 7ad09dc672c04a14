/*
 * Shows one level of a course's file tree and lets the user open files or descend into folders. A
 * top-level screen reads its list from FileModel by key and starts a FileTask, while a subfolder
 * screen receives its children in the "content" argument and needs no network call. The static
 * fields are shared with FileTask, which only touches these views when its key equals
 * FileListFragment.key and isVisible is true. Tapping a folder pushes a new instance onto the back
 * stack; tapping a file opens its URL in another app.
 */
package com.melralor.upn.file;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.file.model.FileModel;
import com.melralor.upn.file.model.FileVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The Class FileListFragment.
 * 
 * 
 */
public class FileListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/** The Constant SCREEN_NAME. */
	private static final String SCREEN_NAME = "FILE LIST";

	/** The activity. */
	public static FileActivity activity;

	/** The m empty list. */
	public static TextView mEmptyList;

	/** The m swipe refresh layout. */
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	/** The m adapter. */
	public static FileAdapter mAdapter;

	/** Key for this screen. */
	public static String key;
	/**
	 * Non-null only on subfolder screens, and this is what decides every top-level versus
	 * subfolder branch below.
	 */
	private ArrayList<FileVO> fileVOs;

	/** The is visible. */
	public static boolean isVisible = false;

	/** The m items. */
	List<FileVO> mItems;

	/** The courseSelected. */
	private CourseVO courseSelected;

	/** The subtitle message. */
	public static TextView subtitleMessage;

	public TextView folderNameTV;

	public TextView courseCode;

	private String folderNameStr;

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.file_list_view_normal_p_style1, container, false);

		rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;

		activity = (FileActivity) getActivity();

		Bundle bundle = getArguments();
		if (bundle != null) {
			key = bundle.getString("com.melralor.key");

			if (bundle.containsKey("course")) {
				courseSelected = (CourseVO) getArguments().get("course");
			}

			// "content" is only put by onItemClick when a folder is opened, holding the folder's
			// children under "file_list" and its display name under "folder_name".
			if (bundle.containsKey("content")) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> initFileList = (HashMap<String, Object>) bundle.getSerializable("content");
				fileVOs = (ArrayList<FileVO>) initFileList.get("file_list");
				folderNameStr = (String) initFileList.get("folder_name");
			}

		}

		activity.setTitle(getString(R.string.file_list_title));
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.file_container, this);

		mEmptyList = (TextView) rootView.findViewById(R.id.file_list_empty);
		subtitleMessage = (TextView) rootView.findViewById(R.id.file_subtitle_textview);
		subtitleMessage.setText(getString(R.string.file_subtitle).toUpperCase());

		// Subfolder lists come from the parent's parsed tree, so swipe refresh is turned off for
		// them.
		if (fileVOs != null) {
			mItems = fileVOs;
			mSwipeRefreshLayout.setEnabled(false);
		} else {
			mItems = FileModel.getInstance().getFileList(key);
		}
		// ArrayAdapter keeps mItems as its backing list, so the clear and add calls FileTask makes
		// on mAdapter also change mItems, and later mItems.size() checks see the new data.
		mAdapter = new FileAdapter(getActivity(), mItems);

		folderNameTV = (TextView) rootView.findViewById(R.id.folder_name);
		courseCode = (TextView) rootView.findViewById(R.id.course_code);
		if (fileVOs != null) {
			folderNameTV.setText(folderNameStr);
		} else {
			// A top-level screen needs the "course" argument here; subfolder screens show the
			// folder name instead.
			folderNameTV.setText(courseSelected.getCourseName());
			courseCode.setText(courseSelected.getCourseCodeDisplay());
		}

		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
		subtitleMessage.setVisibility(View.GONE);
		// The subtitle is shown only for a non-empty list, matching FileTask.updateVisibilityList.
		if (mItems.size() > 0) {
			subtitleMessage.setVisibility(View.VISIBLE);
		}

		ListView listView = (ListView) rootView.findViewById(R.id.file_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// Set before the task starts so a result arriving later can update this screen.
		isVisible = true;

		// Runs on each top-level view creation without forcing; FileTask decides whether the
		// service is called. A subfolder shows its children only, as its key is the course's.
		if (fileVOs == null) executeTask(false);

		NotificationCore.markRead("fil", null, courseSelected.getCourseId());

		return rootView;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Taps are ignored while a refresh runs, because FileTask may replace the adapter's
		// contents and shift positions.
		if (mSwipeRefreshLayout.isRefreshing()) {
			return;
		}

		if (mAdapter.isFolder(position)) {
			HashMap<String, Object> mParams = new HashMap<String, Object>();
			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			FileListFragment listFragment = new FileListFragment();
			Bundle args = new Bundle();
			args.putSerializable("course", courseSelected);
			// The child's key is the course id, which keeps FileTask's key check working while the
			// subfolder is on screen.
			args.putString("com.melralor.key", courseSelected.getCourseId()); // Key
			mParams.put("folder_name", mAdapter.getItem(position).getFolderId());
			mParams.put("file_list", mAdapter.getItem(position).getFileVOs());
			args.putSerializable("content", mParams);
			listFragment.setArguments(args);
			transaction.replace(R.id.main_container, listFragment);
			// Going back recreates the parent's view, so onCreateView runs again and resets the
			// shared static fields to the parent's views.
			transaction.addToBackStack("Folder_Screen");
			transaction.commit();
		} else if (mAdapter.isFile(position)) {

			String url = mAdapter.getItem(position).getUrl();
			String pre = "http://";

			if (url.startsWith("https://") || url.startsWith("http://")) {
				pre = "";
			}

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pre + url));
			startActivity(i);

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh
	 * ()
	 */
	@Override
	public void onRefresh() {

		// A swipe forces the call and turns on error messages in FileTask, but it is still skipped
		// while the model marks a refresh for this key as running.
		executeTask(true);
	}

	/**
	 * Gets the parameters.
	 * 
	 * @return the parameters
	 */
	private HashMap<String, Object> getParameters() {

		HashMap<String, Object> mParams = new HashMap<String, Object>();

		// The preferences file is named after the package; a missing value is sent as null, except
		// userToken, which falls back to "NOMOODLE".
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// User id
		String userId = prefs.getString("userId", null);
		mParams.put("userId", userId);

		// User data
		String userData = prefs.getString("userData", null);
		mParams.put("userData", userData);

		// User NC
		String userNC = prefs.getString("userNC", null);
		mParams.put("userNC", userNC);

		// Role of the user
		String userProfile = prefs.getString("profile", null);
		mParams.put("roleId", userProfile);

		// Token for Moodle authentication
		String userToken = prefs.getString("userToken", "NOMOODLE");
		mParams.put("userToken", userToken);

		// Banner id of the user
		String bannerId = prefs.getString("bannerId", null);
		mParams.put("bannerId", bannerId);

		// LMS id of the course
		String courseId = courseSelected.getCourseIdLMS();
		mParams.put("courseIdLMS", courseId);

		// Course data
		JSONObject courseName = courseSelected.getCourseData();
		mParams.put("courseData", courseName);

		// Id of the course
		String courseIdBB = courseSelected.getCourseId();
		mParams.put("courseId", courseIdBB);

		// course section
		String courseSection = courseSelected.getSection();
		mParams.put("courseSection", courseSection);

		// period
		String Period = courseSelected.getPeriod();
		mParams.put("period", Period);
		// The course fields tell the service which course's files to return, and the user fields
		// identify who is asking.
		mParams.put("courseType", courseSelected.getType());

		return mParams;
	}

	/**
	 * Execute task.
	 * 
	 * @param forceRefresh
	 *            whether to force the refresh
	 */
	private void executeTask(boolean forceRefresh) {
		// Each call builds a new task; forceRefresh must be set before executeTask, because
		// executeTask reads it to decide both showError and whether to skip the age check.
		FileTask mTask = new FileTask(getActivity());
		mTask.setForceRefresh(forceRefresh);
		mTask.setKey(key);
		mTask.executeTask(FileConstants.ACTION_GET_FILE_LIST, FileConstants.FILE_GET_FILE_BY_COURSE_CLIENT, getParameters());
	}

	@Override
	public void onResume() {

		super.onResume();

		// Shows the date the model stored for this key, which is the epoch for a key that was
		// never loaded.
		FragmentMelralor.updateLastUpdate(FileModel.getInstance().getLastUpdate(key), activity);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused, FileTask still saves results to FileModel but leaves these views alone.
		isVisible = false;
	}
}

package com.melralor.upn.file;

import android.content.Context;
import android.view.View;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.file.model.FileModel;
import com.melralor.upn.file.model.FileVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class FileTask.
 * 
 * 
 */
public class FileTask extends MelralorTask {

	/** The action. */
	private String action;

	/** The key. */
	private String key;

	/** Force refresh. */
	private boolean forceRefresh;

	/**
	 * Instantiates a new file task.
	 * 
	 * @param context
	 *            the context
	 */
	public FileTask(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melralor.appcore.utils.MelralorTask#executeTask(java.lang.String,
	 * java.lang.String, java.util.HashMap)
	 */
	@Override
	public boolean executeTask(String action, String operation, HashMap<String, Object> params) {
		this.action = action;

		// Errors are shown only for a user-started refresh.
		if (forceRefresh) {
			showError = true;
		} else {
			showError = false;
		}

		switch (action) {
		case FileConstants.ACTION_GET_FILE_LIST:

			// An unknown key gets an entry dated at the epoch.
			Date lastUpdate = FileModel.getInstance().getLastUpdate(key);

			// True while an earlier request for this key is marked running; only the spinner is
			// shown and no call is made.
			if (FileModel.getInstance().getLastRefresh(key)) {
				showSwipeRefresh(true);

			} else if (isTimeToRefresh(lastUpdate) || forceRefresh) {

				// call the mashup
				boolean mashupResult = callMashup(operation, params);
				if (mashupResult) {
					showSwipeRefresh(true);
					// Marks the key as running until a finish or error handler clears the flag.
					updateIsRefresh(true);
				} else {
					showSwipeRefresh(false);
				}
			}
			break;
		}

		// Always returns false.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melralor.appcore.utils.MelralorTask#mashupFinishedWithResponse(java.lang
	 * .Object)
	 */
	@Override
	public void mashupFinishedWithResponse(Object response) throws MelralorException {
		super.mashupFinishedWithResponse(response);

		// When the parent leaves no response, nothing below runs; the spinner stops and the running
		// flag is cleared and saved.
		if (this.response == null) {
			if (FileConstants.ACTION_GET_FILE_LIST.equals(action)) {
				showSwipeRefresh(false);
				FileModel.getInstance().setLastRefresh(key, false);
				FileModel.getInstance().persistData();
			}
			return;
		}

		switch (this.action) {
		case FileConstants.ACTION_GET_FILE_LIST:
			JSONArray listJSON = null;

			try {

				// Response JSON
				JSONObject fileResponseJSON = null;
				fileResponseJSON = this.response.getJSONObject("fileResponse");
				String status = "ERR";

				if (fileResponseJSON != null) {

					// File List from response
					if (fileResponseJSON.has("fileList")) {
						listJSON = fileResponseJSON.getJSONArray("fileList");
					}

					// Status of mashup
					status = fileResponseJSON.getString("status");
				}

				// "NOK" shows the server message or the default error, any status other than "OK"
				// shows the default error, and case order does not affect matching.
				switch (status) {
				case "NOK":

					// get message and show it in a toast
					String message = JsonParser.getString(fileResponseJSON, "message", getContext().getString(R.string.defaultError));
					showToast(message);

					break;
				default:
					showToast(getContext().getString(R.string.defaultError));
					break;
				case "OK":

					// Sets the list File VO list and sets it in the Map
					List<FileVO> mItems = new ArrayList<FileVO>();
					// A missing or empty fileList stores an empty list.
					if (listJSON != null && listJSON.length() > 0) {
						for (int i = 0; i < listJSON.length(); i++) {

							// Folders are built with their children nested.
							FileVO mFileVO = getChildren(listJSON.getJSONObject(i));

							mItems.add(mFileVO);
						}
					}

					// Live views are changed only when the visible screen has this key; otherwise
					// only the model is updated. FileListFragment.key must be non-null here.
					if (FileListFragment.key.equals(key) && FileListFragment.isVisible) {
						FileListFragment.mAdapter.clear();
						for (FileVO mFileVO : mItems) {
							FileListFragment.mAdapter.add(mFileVO);
						}

						FileListFragment.mAdapter.notifyDataSetChanged();
					}

					updateVisibilityList(mItems.size());
					persistData(mItems);
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached for every status and after a parse error, so the spinner stops and the
			// cleared running flag is saved.
			showSwipeRefresh(false);
			FileModel.getInstance().setLastRefresh(key, false);
			FileModel.getInstance().persistData();
			updateLastUpdate();
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melralor.appcore.utils.MelralorTask#mashupFinishedWithError(java.lang.Object
	 * )
	 */
	@Override
	public void mashupFinishedWithError(Object response) throws MelralorException {
		super.mashupFinishedWithError(response);

		// Error paths clear and save the running flag but keep the stored list.
		if (FileConstants.ACTION_GET_FILE_LIST.equals(action)) {
			showSwipeRefresh(false);
			FileModel.getInstance().setLastRefresh(key, false);
			FileModel.getInstance().persistData();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melralor.appcore.utils.MelralorTask#mashupNetworkError(java.lang.Object)
	 */
	@Override
	public void mashupNetworkError(Object response) throws MelralorException {
		super.mashupNetworkError(response);

		if (FileConstants.ACTION_GET_FILE_LIST.equals(action)) {
			showSwipeRefresh(false);
			FileModel.getInstance().setLastRefresh(key, false);
			FileModel.getInstance().persistData();

		}
	}

	/**
	 * Gets the List VO from JSON params
	 * 
	 * @param listJSON
	 *            the JSON list
	 * @return the list of files
	 */
	@SuppressWarnings("unused")
	private List<FileVO> getListFile(JSONArray listJSON) {
		List<FileVO> nfList = new ArrayList<FileVO>();

		if (listJSON != null && listJSON.length() > 0) {
			for (int j = 0; j < listJSON.length(); j++) {
				FileVO file = new FileVO();
				JSONObject mJSONObject = null;
				try {
					mJSONObject = listJSON.getJSONObject(j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				file.setTitle(JsonParser.getString(mJSONObject, "name", ""));
				file.setDescription(JsonParser.getString(mJSONObject, "fileDescription", ""));
				file.setName(JsonParser.getString(mJSONObject, "fileName", ""));
				file.setUrl(JsonParser.getString(mJSONObject, "fileURL", ""));
				file.setType(JsonParser.getString(mJSONObject, "type", ""));
				nfList.add(file);
			}
		}

		updateVisibilityList(nfList.size());
		return nfList;
	}

	/**
	 * Builds a file from JSON, reading the children of folders recursively.
	 */
	private FileVO getChildren(JSONObject json) throws JSONException {
		FileVO vo = new FileVO();
		// Missing fields become "-"; "name" holds the folder id and "filename" the file name.
		vo.setName(JsonParser.getString(json, "filename", "-"));
		vo.setTitle(JsonParser.getString(json, "title", "-"));
		vo.setType(JsonParser.getString(json, "type", "-"));
		vo.setUrl(JsonParser.getString(json, "url", "-"));
		vo.setFolderId(JsonParser.getString(json, "name", "-"));

		if (vo.getType().equalsIgnoreCase("folder")) {
			// Only folders read nested entries from "childrens"; other types ignore it.
			if (json.has("childrens")) {
				JSONArray sibglingsJSON = json.getJSONArray("childrens");
				vo.setFileVOs(getSiblings(sibglingsJSON));
			}
		}
		return vo;
	}

	/**
	 * Recurses through getChildren, so depth follows the folder nesting in the response.
	 */
	private ArrayList<FileVO> getSiblings(JSONArray sibglingsJSON) throws JSONException {
		ArrayList<FileVO> sibglings = new ArrayList<FileVO>();
		for (int i = 0; i < sibglingsJSON.length(); i++) {
			FileVO vo = getChildren(sibglingsJSON.getJSONObject(i));
			sibglings.add(vo);
		}
		return sibglings;
	}

	/**
	 * Update last update.
	 */
	private void updateLastUpdate() {
		if (FileListFragment.key.equals(key) && FileListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(FileModel.getInstance().getLastUpdate(key), FileListFragment.activity);
		}
	}

	/**
	 * Set Visibility to EmptyList
	 * 
	 * @param size
	 *            of the List.
	 */
	private void updateVisibilityList(int size) {
		if (FileListFragment.key.equals(key) && FileListFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(FileListFragment.mEmptyList, size);
			FileListFragment.subtitleMessage.setVisibility(View.GONE);

			if (size > 0) {
				FileListFragment.subtitleMessage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Show swipe refresh.
	 * 
	 * @param refresh
	 *            the refresh
	 */
	private void showSwipeRefresh(boolean refresh) {
		// Skipped when another key is showing, the screen is paused, or no layout has been
		// created.
		if (FileListFragment.key.equals(key) && FileListFragment.isVisible && FileListFragment.mSwipeRefreshLayout != null) {
			FileListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
		}

	}

	/**
	 * Persist data.
	 * 
	 * @param mItems
	 *            the m items
	 */
	private void persistData(List<FileVO> mItems) {
		// Replaces the stored list for this key and writes the model to disk.
		FileModel.getInstance().setFileList(key, mItems);
		FileModel.getInstance().persistData();
	}

	/**
	 * updates the isRefresh boolean.
	 * 
	 * @param value
	 *            the value
	 */
	private void updateIsRefresh(boolean value) {
		FileModel.getInstance().setLastRefresh(key, value);
	}

	/**
	 * Sets the key.
	 * 
	 * @param key
	 *            the new key
	 */
	public void setKey(String key) {

		this.key = key;
	}

	/**
	 * Set force refresh boolean.
	 * 
	 * @param flag
	 *            the flag
	 */
	public void setForceRefresh(boolean flag) {
		this.forceRefresh = flag;
	}
}

/*
 * Runs the colleagues-list and colleague-profile network calls and turns their JSON replies into
 * DirectoryVO objects. executeTask records which call was made, and mashupFinishedWithResponse
 * uses that name to choose a parser. A list reply is saved in ColleaguesModel under the key from
 * setKey and then ColleaguesActivity is opened; a profile reply is bundled into an Intent for
 * DirectoryActivity. Errors and network failures reset the key's refresh flag in the same model,
 * so setKey and setActivity must be called before any reply arrives.
 */
package com.melralor.upn.colleagues;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.colleagues.model.ColleaguesModel;
import com.melralor.upn.directory.DirectoryActivity;
import com.melralor.upn.directory.model.DirectoryVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColleaguesTask extends MelralorTask {

	/**
	 * Key under which the list and refresh flag are kept in ColleaguesModel; its HashMap accepts
	 * null, so if setKey is never called the data is stored under a null key.
	 */
	private String key;

	/**
	 * Holds the task name, not the action string, so the response handler can tell which call
	 * finished.
	 */
	private String action;

	private boolean forceRefresh;

	private Activity activity;

	public ColleaguesTask(Context _context, ProgressDialog _dialog) {
		super(_context);
		this.dialog = _dialog;

	}

	/**
	 * Sends the action and params to callMashup only for the two known names; any other name sends
	 * nothing. Always returns false, whether or not a call was started.
	 */
	@Override
	public boolean executeTask(String name, String action, HashMap<String, Object> params) {

		this.action = name;
		this.showError = true;

		switch (name) {

		case "ACTION_GET_COLLEAGUES_CLIENT":
		case "ACTION_GET_COLLEAGUES_PROFILE_CLIENT":

			callMashup(action, params);
			break;

		default:
			break;

		}

		return false;
	}

	private void loadColleaguesActivity(){

		Intent i = new Intent(context, ColleaguesActivity.class);

		context.startActivity(i);

		
	}
	
	/**
	 * Does nothing when the inherited response is null. A missing colleaguesResponse,
	 * alumniProfileResponse or status throws JSONException, which is only printed, so no model
	 * change, toast or screen follows.
	 */
	@Override
	public void mashupFinishedWithResponse(Object json) throws MelralorException {

		super.mashupFinishedWithResponse(json);
		JSONArray list = new JSONArray();

		switch (action) {
			case "ACTION_GET_COLLEAGUES_CLIENT":

			if(response != null){
				try{
					JSONObject colleaguesResponse = response.getJSONObject("colleaguesResponse") ;
					// An absent list leaves the empty array, so status OK with no list still
					// stores an empty list and opens the screen.
					if (colleaguesResponse.has("list")){
						list = colleaguesResponse.getJSONArray("list");
					}
					String status = colleaguesResponse.getString("status");
					if ("OK".equals(status)) {
						List<DirectoryVO> colleagueList = getColleageList(list) ;
						// Replaces the whole entry for key, which also stamps the update time and
						// clears isRefresh, and writes the model to disk before the screen is
						// opened.
						ColleaguesModel.getInstance().setColleagueList(key,colleagueList);
						ColleaguesModel.getInstance().persistData();;
						loadColleaguesActivity();
					} else if ("NOK".equals(status)) {
						// Shows the server's message, or the default error text when message is
						// absent.
						showToast(JsonParser.getString(colleaguesResponse, "message", getContext().getString(R.string.defaultError)));

					} else {
						showToast(getContext().getString(R.string.defaultError));

					}

				}catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
			case "ACTION_GET_COLLEAGUES_PROFILE_CLIENT":
				if(response != null){
					try {
						JSONObject alumniProfileResponse =  response.getJSONObject("alumniProfileResponse");
						DirectoryVO alumni = getDirectory(alumniProfileResponse);
						Intent i = new Intent(getContext(), DirectoryActivity.class);
						// All three values travel as one HashMap extra under com.melralor.content
						// rather than as separate extras.
						HashMap<String, Object> paramsCtx = new HashMap<String, Object>();
						paramsCtx.put("com.melralor.directory", alumni);
						paramsCtx.put("com.melralor.key", alumni.getUserId());
						paramsCtx.put("VIEW", "DIRECTORY_DETAIL");
						i.putExtra("com.melralor.content", paramsCtx);
						// Needs setActivity to have been called first; the profile's userId is
						// passed as the detail key. Started for 200, which the profile passes back
						// after a message sent from it.
						activity.startActivityForResult(i, 200);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}


			break;
		default:
			break;

		}

	}


	/**
	 * Both failure paths set the key's refresh flag to false and persist it, the same value a
	 * successful save leaves.
	 */
	@Override
	public void mashupFinishedWithError(Object json) throws MelralorException {
		super.mashupFinishedWithError(json);
		setIsRefresh(false);

	}

	@Override
	public void mashupNetworkError(Object json) throws MelralorException {
		super.mashupNetworkError(json);
		setIsRefresh(false);

	}

	/**
	 * Builds one DirectoryVO per array element; an element that is not an object makes
	 * getJSONObject throw, and the whole list is lost. Missing fields become empty strings, except
	 * campus as "-" and long and lat as "0".
	 */
	private List<DirectoryVO> getColleageList(JSONArray list) throws JSONException
	{

		List<DirectoryVO> colleagueList = new ArrayList<DirectoryVO>();

		if (list.length() > 0)
		{

			for (int i = 0; i < list.length(); i++)
			{

				DirectoryVO item = new DirectoryVO();

				JSONObject json = list.getJSONObject(i);

				item.setUserId(JsonParser.getString(json, "userId", ""));
				item.setUserIdLMS(JsonParser.getString(json, "userIdLMS", ""));
				item.setUserNC(JsonParser.getString(json, "userNC", ""));
				item.setName(JsonParser.getString(json, "name", ""));
				item.setUserName(JsonParser.getString(json, "userName", ""));
				item.setFullName(JsonParser.getString(json, "fullName", ""));
				item.setProfileName(JsonParser.getString(json, "profileName", ""));
				item.setEmail(JsonParser.getString(json, "email", ""));
				item.setDescription(JsonParser.getString(json, "description", ""));
				item.setProfileId(JsonParser.getString(json, "profileId", ""));
				item.setProfile(JsonParser.getString(json, "profile", ""));
				item.setStatusIcon(JsonParser.getString(json, "statusIcon", ""));
				item.setDeltaSeconds(JsonParser.getString(json, "deltaSeconds", ""));
				item.setFirstSeen(JsonParser.getString(json, "firstSeen", ""));
				item.setLastSeen(JsonParser.getString(json, "lastSeen", ""));
				item.setImageURL(JsonParser.getString(json, "imageURL", ""));
				item.setImageURLSmall(JsonParser.getString(json, "imageURLSmall", ""));
				item.setCareerDescription(JsonParser.getString(json, "careerDescription", ""));
				item.setYearGeneration(JsonParser.getString(json, "yearGeneration", ""));
				// yearGeneration feeds both generation fields.
				item.setGeneration(JsonParser.getString(json, "yearGeneration", ""));
				item.setCampus(JsonParser.getString(json, "campus", "-"));
				item.setCourse(JsonParser.getString(json, "programName", ""));
				// These later calls overwrite the earlier ones, so fullName ends with the name
				// value, not the fullName field.
				item.setName(JsonParser.getString(json, "name", ""));
				item.setFullName(JsonParser.getString(json, "name", ""));
				item.setCampusDesc(JsonParser.getString(json, "campusDesc", ""));
				item.setLongitude(JsonParser.getString(json, "long", String.valueOf(0)));
				item.setLatitude(JsonParser.getString(json, "lat", String.valueOf(0)));
				item.setRosterData(JsonParser.getString(json, "rosterData", ""));
				item.setCompany(JsonParser.getString(json, "company", ""));
				item.setCompanyPosition(JsonParser.getString(json, "companyPosition", ""));
				// parseBoolean is true only for "true" in any letter case; a missing field gives
				// "" and so false.
				item.setShareWorkExp(Boolean.parseBoolean(JsonParser.getString(json, "shareWorkExp", "")));
				colleagueList.add(item);

			}
		}
		return colleagueList;

	}

	/**
	 * Reads the profile reply, whose keys differ from the list's (id, companyName, imageUrl). A
	 * null object yields an empty DirectoryVO, and a missing imageUrl leaves the image URL null
	 * rather than empty.
	 */
	private DirectoryVO getDirectory (JSONObject json){

		DirectoryVO item = new DirectoryVO();
		if (json != null){

			item.setExist(JsonParser.getString(json, "exist", "false"));
			item.setUserId(JsonParser.getString(json, "id", ""));
			item.setCourse(JsonParser.getString(json, "programName", ""));
			item.setFullName(JsonParser.getString(json, "name", ""));
			item.setName(JsonParser.getString(json, "name", ""));
			item.setCampus(JsonParser.getString(json, "campus", ""));
			item.setCompanyPosition(JsonParser.getString(json, "companyPosition", ""));
			item.setGeneration(JsonParser.getString(json, "generation", ""));
			item.setCompany(JsonParser.getString(json, "companyName", ""));
			item.setWorkType(JsonParser.getString(json, "workType", ""));
			item.setImageURL(JsonParser.getString(json, "imageUrl", null));
			item.setEmail(JsonParser.getString(json, "email", ""));
			item.setShareWorkExp(Boolean.parseBoolean(JsonParser.getString(json, "shareWorkExp", "")));

		}

		return item;

	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Changes the shared model and saves it at once, creating a default entry first if the key is
	 * new.
	 */
	private void setIsRefresh(boolean isRefresh){

		ColleaguesModel.getInstance().setIsRefresh(key, isRefresh);
		ColleaguesModel.getInstance().persistData();

	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}

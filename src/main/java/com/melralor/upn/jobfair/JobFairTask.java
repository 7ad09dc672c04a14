/*
 * Runs the network requests for job-fair event lists and for enrolling in an event. It writes
 * results into the shared JobFairModel singleton and into static fields of the list and detail
 * fragments. Callers set key, forceRefresh and, for enrollment, fragment before executeTask runs.
 * executeTask decides per action whether to call the mashup. The finish callbacks then parse the
 * JSON, store the list under key, and either refill the matching visible adapter or flag it for
 * reload. A per-key refresh flag, persisted in the model, marks a list request as in flight.
 */
package com.melralor.upn.jobfair;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.jobfair.model.JobFairModel;
import com.melralor.upn.jobfair.model.JobFairVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobFairTask extends MelralorTask {
	private Fragment fragment;
	/**
	 * Remembered so the callbacks know which response shape to parse and which fragment to update.
	 */
	private String action;
	/**
	 * Selects the list slot in JobFairModel and is compared with each fragment's key, so only a
	 * fragment showing this same key is refilled directly.
	 */
	private String key;
	/**
	 * Bypasses the time check for the two refreshable list actions.
	 */
	private boolean forceRefresh;

	public JobFairTask(Context context) {
		super(context);
	}

	/**
	 * Keeps the given progress dialog in the inherited dialog field.
	 */
	public JobFairTask(Context context, ProgressDialog pd) {
		super(context);
		dialog = pd;
	}

	@Override
	public boolean executeTask(String action, String url, HashMap<String, Object> postLinkedParameters) {
		this.action = action;
		// Starts as forceRefresh, but both refreshable list actions overwrite it with true, so it
		// stays forceRefresh only for the alumni and enrollment actions.
		showError = forceRefresh;
		Date lastUpdate = null;

		switch (action) {
			case "ACTION_GET_EVENT_LIST_NEW":
				showError = true;
				lastUpdate = JobFairModel.getInstance().getLastUpdate(key);
				// A request already flagged for this key starts no second call; the spinner is
				// just shown again.
				if (JobFairModel.getInstance().getIsRefresh(key)) {
					showSwipeRefresh(true);
				} else {
					// Check if it's time for a refresh.
					if (isTimeToRefresh(lastUpdate) || forceRefresh) {
						// On a true result the spinner turns on and the refresh flag is set and
						// persisted; on false the spinner is turned off.
						boolean result = callMashup(url, postLinkedParameters);
						if (result) {
							showSwipeRefresh(true);
							setIsRefresh(true);
						} else {
							showSwipeRefresh(false);
						}
					}
				}
				break;
			case "ACTION_GET_EVENT_LIST_OLD":
				showError = true;
				lastUpdate = JobFairModel.getInstance().getLastUpdate(key);
				if (JobFairModel.getInstance().getIsRefresh(key)) {
					showSwipeRefresh(true);
				} else {
					// Check if it's time for a refresh.
					if (isTimeToRefresh(lastUpdate) || forceRefresh) {
						boolean result = callMashup(url, postLinkedParameters);
						if (result) {
							showSwipeRefresh(true);
							setIsRefresh(true);
						} else {
							showSwipeRefresh(false);
						}
					}
				}
				break;
			case "ACTION_GET_ALUMNI_EVENT_LIST_NEW":
				// No time check and no refresh flag or spinner for this action; it always calls
				// and returns the call's result.
				return callMashup(url, postLinkedParameters);
			case "EVENT_SUB":
				return callMashup(url, postLinkedParameters);
		}
		// For the two refreshable list actions the result does not depend on the call outcome.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object response) throws MelralorException {
		super.mashupFinishedWithResponse(response);
		// If reading the response throws before status is read, status stays "ERR" and the default
		// branch shows the generic error toast.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonarray = new JSONArray();
		String status = "ERR";
		switch (action){
			case "ACTION_GET_EVENT_LIST_NEW":
				try {
					jsonObject = this.response.getJSONObject("eventListResponse");
					if (jsonObject.has("eventList")) {
						// Without an eventList key the array stays empty, so an OK status stores
						// an empty list and the empty-list view is shown.
						jsonarray = jsonObject.getJSONArray("eventList");
					}
					status = jsonObject.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (status) {
					case "OK":
						List<JobFairVO> listEvent = getListEvent(jsonarray);
						JobFairModel.getInstance().setEventList(key, listEvent);
						// Replaces the adapter contents only when the current-list fragment is
						// visible and shows this key; otherwise updateAdapter tells it to reload
						// later.
						if(JobFairActualListFragment.key.equals(key) && JobFairActualListFragment.isVisible){
							JobFairActualListFragment.mAdapter.clear();
							for(JobFairVO job : listEvent){
								JobFairActualListFragment.mAdapter.add(job);
							}
							FragmentMelralor.setVisibilityEmptyList(JobFairActualListFragment.mEmptyList, listEvent.size());
						} else {
							JobFairActualListFragment.updateAdapter = true;
						}
						break;
					case "NOK":
						showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
				}
				// Runs for every status, so the spinner and refresh flag are cleared even after an
				// error toast.
				showSwipeRefresh(false);
				setIsRefresh(false);
				updateLastUpdate();

				break;
			case "ACTION_GET_ALUMNI_EVENT_LIST_NEW":
				try {
					// Reads a different wrapper key, eventsListResponse, but fills the same
					// current-list fragment as the NEW action.
					jsonObject = this.response.getJSONObject("eventsListResponse");
					if (jsonObject.has("eventList")) {
						jsonarray = jsonObject.getJSONArray("eventList");
					}
					status = jsonObject.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (status) {
					case "OK":
						List<JobFairVO> listEvent = getListEvent(jsonarray);
						JobFairModel.getInstance().setEventList(key, listEvent);
						if(JobFairActualListFragment.key.equals(key) && JobFairActualListFragment.isVisible){
							JobFairActualListFragment.mAdapter.clear();
							for(JobFairVO job : listEvent){
								JobFairActualListFragment.mAdapter.add(job);
							}
							FragmentMelralor.setVisibilityEmptyList(JobFairActualListFragment.mEmptyList, listEvent.size());
						} else {
							JobFairActualListFragment.updateAdapter = true;
						}
						break;
					case "NOK":
						showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
				}
				// showSwipeRefresh ignores this action, so only the refresh flag is cleared here.
				showSwipeRefresh(false);
				setIsRefresh(false);
				updateLastUpdate();

				break;
			case "ACTION_GET_EVENT_LIST_OLD":
				try {
					jsonObject = this.response.getJSONObject("eventListResponse");
					if (jsonObject.has("eventList")) {
						jsonarray = jsonObject.getJSONArray("eventList");
					}
					status = jsonObject.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (status) {
					case "OK":
						List<JobFairVO> listEvent = getListEvent(jsonarray);
						JobFairModel.getInstance().setEventList(key, listEvent);
						// Same handling as above, but against the past-list fragment.
						if(JobFairPastListFragment.key.equals(key) && JobFairPastListFragment.isVisible){
							JobFairPastListFragment.mAdapter.clear();
							for(JobFairVO job : listEvent){
								JobFairPastListFragment.mAdapter.add(job);
							}
							FragmentMelralor.setVisibilityEmptyList(JobFairPastListFragment.mEmptyList, listEvent.size());
						} else {
							JobFairPastListFragment.updateAdapter = true;
						}
						break;
					case "NOK":
						showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
				}
				showSwipeRefresh(false);
				setIsRefresh(false);
				updateLastUpdate();

				break;
			case "EVENT_SUB":
				String message = "";

				try {
					jsonObject = this.response.getJSONObject("eventsPortalRegistrationResponse");
					status = jsonObject.getString("status");
					// If message is missing, status is already read but message stays empty, so an
					// OK response shows an empty toast.
					message = jsonObject.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				switch (status) {
					case "OK":
						Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
						// Makes the current list reload so the new enrollment appears.
						JobFairActualListFragment.forceToRefresh = true;
						if(JobFairDetailFragment.isVisible) {
							// Flag 1 is inclusive popping, and with a null name it clears the
							// whole back stack; fragment must have been set via setFragment.
							fragment.getActivity().getSupportFragmentManager().popBackStack(null, 1);
						}
						break;
					case "NOK":
						showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						// Only the default case resets the button label to the enroll text; NOK
						// leaves it unchanged.
						JobFairDetailFragment.mButton.setText(R.string.event_enroll);
						break;
				}
				break;
		}
	}

	@Override
	public void mashupFinishedWithError(Object response) throws MelralorException {
		super.mashupFinishedWithError(response);
		// Only the two refreshable list actions own a spinner and refresh flag, so only they are
		// reset here.
		if("ACTION_GET_EVENT_LIST_NEW".equals(action) || "ACTION_GET_EVENT_LIST_OLD".equals(action)){
			showSwipeRefresh(false);
			setIsRefresh(false);
		}

	}

	@Override
	public void mashupNetworkError(Object response) throws MelralorException {
		super.mashupNetworkError(response);
		// Same reset as the error callback, so a failed connection cannot leave the list flagged
		// as refreshing.
		if("ACTION_GET_EVENT_LIST_NEW".equals(action) || "ACTION_GET_EVENT_LIST_OLD".equals(action)){
			showSwipeRefresh(false);
			setIsRefresh(false);
		}
	}


	/**
	 * Builds one JobFairVO per array element in array order. Any missing field becomes an empty
	 * string, so an element with none of the keys still yields a VO.
	 */
	private List<JobFairVO> getListEvent(JSONArray jsonArray){
		List<JobFairVO> listEvent = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JobFairVO vo = new JobFairVO();
			JSONObject job = null;
			try {
				job = jsonArray.getJSONObject(i);
			} catch (JSONException e ) {
				e.printStackTrace();
			}
			vo.setTitle(JsonParser.getString(job, "title", ""));
			vo.setDescription(JsonParser.getString(job, "description", ""));
			vo.setDescriptionNoHtml(JsonParser.getString(job, "descriptionNoHtml", ""));
			vo.setCity(JsonParser.getString(job, "city", ""));
			vo.setLocation(JsonParser.getString(job, "address_location", ""));
			vo.setImage(JsonParser.getString(job, "imgpath", ""));
			vo.setStartDate(JsonParser.getString(job, "start_date", ""));
			vo.setEndDate(JsonParser.getString(job, "end_date", ""));
			vo.setUrl(JsonParser.getString(job, "link", ""));
			listEvent.add(vo);

		}
		return listEvent;
	}
	/**
	 * Reads the time stored in the model for key and shows it in the visible fragment of the
	 * matching list; NEW and alumni map to the current list, OLD to the past list.
	 */
	private void updateLastUpdate() {
		if ("ACTION_GET_EVENT_LIST_NEW".equals(action) || "ACTION_GET_ALUMNI_EVENT_LIST_NEW".equals(action)){
			if (JobFairActualListFragment.key.equals(key) && JobFairActualListFragment.isVisible) {
				FragmentMelralor.updateLastUpdate(JobFairModel.getInstance().getLastUpdate(key), JobFairActualListFragment.activity);
			}
		}
		else{
			if ("ACTION_GET_EVENT_LIST_OLD".equals(action)&& JobFairPastListFragment.key.equals(key) && JobFairPastListFragment.isVisible) {
				FragmentMelralor.updateLastUpdate(JobFairModel.getInstance().getLastUpdate(key), JobFairPastListFragment.activity);
			}
		}

	}

	/**
	 * When the fragment is hidden, the spinner is set regardless of key; when it is visible, only
	 * if its key matches. Actions other than NEW and OLD do nothing here.
	 */
	private void showSwipeRefresh(boolean isActive){
		if ("ACTION_GET_EVENT_LIST_NEW".equals(action)){
			if (JobFairActualListFragment.isVisible) {
				if (JobFairActualListFragment.key.equals(key) && JobFairActualListFragment.mSwipeRefreshLayout != null) {
					JobFairActualListFragment.mSwipeRefreshLayout.setRefreshing(isActive);
				}
			} else {
				if (JobFairActualListFragment.mSwipeRefreshLayout != null) {
					JobFairActualListFragment.mSwipeRefreshLayout.setRefreshing(isActive);
				}
			}
		}
		else{
			if ("ACTION_GET_EVENT_LIST_OLD".equals(action)){
				if (JobFairPastListFragment.isVisible) {
					if (JobFairPastListFragment.key.equals(key) && JobFairPastListFragment.mSwipeRefreshLayout != null) {
						JobFairPastListFragment.mSwipeRefreshLayout.setRefreshing(isActive);
					}
				} else {
					if (JobFairPastListFragment.mSwipeRefreshLayout != null) {
						JobFairPastListFragment.mSwipeRefreshLayout.setRefreshing(isActive);
					}
				}
			}
		}
	}

	/**
	 * Persists the model after every flag change so the stored flag matches the in-memory one.
	 */
	private void setIsRefresh(boolean isRefresh){
		JobFairModel.getInstance().setIsRefresh(key, isRefresh);
		JobFairModel.getInstance().persistData();
	}
	/**
	 * Needed only by the enrollment callback to reach the activity's fragment manager.
	 */
	public void setFragment(Fragment fragment){
		this.fragment = fragment;
	}

	public void setKey(String key){
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}



}

/*
 * Loads the course list for one key through a mashup call and feeds the result into the shared
 * CourseModel and the static views of CourseListFragment. Callers set key and forceRefresh, then
 * run the task. executeTask starts a call only when no refresh is already flagged for the key and
 * the stored date is due, or a refresh was forced; a started call sets the per-key refresh flag.
 * The response, error and network-error callbacks each stop the spinner, clear that flag and
 * persist the model. Only the response callback parses JSON, replaces the adapter contents and
 * updates the last-update label.
 */
package com.melralor.upn.course;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.app.MelralorApp;
import com.melralor.upn.course.model.CourseModel;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTask extends MelralorTask{

	/**
	 * Identifies which course list in CourseModel this task reads and writes; the refresh flag,
	 * last-update date and stored list are all looked up per key.
	 */
	private String key;
    private boolean forceRefresh;
    private String filter;
	
	public CourseTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(String userMashup, String password, HashMap<String, Object> parameter) {
		boolean retorno = false;
		Date lastUpdate = CourseModel.getInstance().getLastUpdate(this.getKey());
        boolean isRefresh = CourseModel.getInstance().getIsRefresh(this.key);
        // showError follows forceRefresh, so it is set only when the caller forced this refresh.
        this.showError = this.forceRefresh;

        // When a refresh is already flagged for this key, the spinner is shown again but no second
        // call starts, so two tasks on the same key don't repeat the request.
        if (isRefresh) {
            this.showSwipeRefresh();
        } else if (this.isTimeToRefresh(lastUpdate) || this.isForceRefresh()) {
            retorno = this.callMashup(password, parameter);
            // A started call sets the refresh flag, which the callbacks below clear; a call that
            // fails to start only hides the spinner and leaves the flag as it was.
            if (retorno) {
                this.showSwipeRefresh();
                this.updateIsRefresh(true);
            } else {
                this.hideSwipeRefresh();
            }
        }
        return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object response) throws MelralorException {
		super.mashupFinishedWithResponse(response);
		// The superclass call above sets this.response; when it is null, none of the cleanup below
		// runs, so the spinner and refresh flag stay unchanged.
		if (this.response != null) {
			try {
				List<CourseVO> listCourse = null;
				// getJSONObject throws when "courseListResponse" is missing, which lands in the
				// catch below and shows the default error text.
				JSONObject courseListResponse = MelralorApp.convertCharFormat(this.response.getJSONObject("courseListResponse"));
				JSONArray courseList = null;
				
				// Starts as "ERR" so that a null wrapper falls to the default branch and shows the
				// generic error.
				String status = "ERR";
				
                if (courseListResponse != null) {
                	courseList = courseListResponse.optJSONArray("courseList");
                	status = courseListResponse.getString("status");
                }
                
                // "OK" stores the parsed list in the model and, only while the list screen is
                // visible, rebuilds its adapter; "NOK" shows the server's "message" or the default
                // error text; any other status shows the default text.
                switch (status) {
					case "OK":
						listCourse = this.getListCourse(courseList);
						CourseModel.getInstance().setCourseList(this.key, listCourse);
						if (CourseListFragment.isVisible) {
							CourseListFragment.mAdapter.clear();
							for (CourseVO course : listCourse) {
								CourseListFragment.mAdapter.add(course);
							}
							CourseListFragment.mAdapter.notifyDataSetChanged();
						}
						break;
					case "NOK":
						this.showToast(JsonParser.getString(courseListResponse, "message", this.getContext().getString(R.string.defaultError)));
						break;
					default:
						this.showToast(this.getContext().getString(R.string.defaultError));
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.showToast(this.getContext().getString(R.string.defaultError));
			}
			// Runs after both handled success and handled failure: the spinner stops and the flag
			// clears so executeTask can start again, then the model is saved and the label
			// refreshed.
			this.hideSwipeRefresh();
			this.updateIsRefresh(false);
			CourseModel.getInstance().persistData();
            this.updateLastUpdate();
		}
	}

	@Override
	public void mashupFinishedWithError(Object response) throws MelralorException {
        // Error paths only release the refresh state and save the model; the list and the
        // last-update label are left alone.
        super.mashupFinishedWithError(response);
        this.hideSwipeRefresh();
        this.updateIsRefresh(false);
        CourseModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        this.hideSwipeRefresh();
        this.updateIsRefresh(false);
        CourseModel.getInstance().persistData();
	}
	
	/**
	 * The label is updated only while the list screen has an activity and is visible, using the
	 * date the model holds for this key.
	 */
	private void updateLastUpdate() {
		if (CourseListFragment.activity != null && CourseListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(CourseModel.getInstance().getLastUpdate(this.key), CourseListFragment.activity);
        }
	}
	
	/**
	 * Turns each array element into a CourseVO. Missing fields default to "" and courseIdLMS to
	 * "0"; courseId fills both the id and NC fields, courseCodeDisplay fills both code fields, and
	 * the element's raw JSON is kept as course data. A null or empty array gives an empty list.
	 */
	private List<CourseVO> getListCourse(JSONArray courseList) throws JSONException{
		List<CourseVO> retorno = new ArrayList<CourseVO>();
		if(courseList != null && courseList.length() > 0){
			for(int x = 0; x < courseList.length(); x++){
				CourseVO course = new CourseVO();
				JSONObject courseObject = courseList.getJSONObject(x);
				
				course.setCourseId(JsonParser.getString(courseObject, "courseId", ""));
				course.setCourseNC(JsonParser.getString(courseObject, "courseId", ""));
				course.setCourseIdLMS(JsonParser.getString(courseObject, "courseIdLMS", "0"));
				course.setCourseName(JsonParser.getString(courseObject, "title", ""));
				course.setCourseCodeDisplay(JsonParser.getString(courseObject, "courseCodeDisplay", ""));
				course.setCourseCode(JsonParser.getString(courseObject, "courseCodeDisplay", ""));
				
				course.setTypeId(JsonParser.getString(courseObject, "typeId", ""));
				course.setType(JsonParser.getString(courseObject, "courseType", ""));
				course.setPeriod(JsonParser.getString(courseObject, "period", ""));
				course.setSection(JsonParser.getString(courseObject, "courseSection", ""));
				// Professors come from the "professors" array, read with the three listed keys.
				course.setProfessorList(this.getListFromArray(courseObject, "professors", new String[]{"email", "userGiveName",  "userFamilyName"}));
				course.setCourseData(courseObject.toString());
						
				// Matches "Virtual" or "VIRTUAL" anywhere in the type, e.g. "Curso Virtual" gives
				// true; other casings such as "virtual" give false.
				if(course.getType().contains("Virtual") || course.getType().contains("VIRTUAL")){
					course.setVirtual(true);
				}
				else{
					course.setVirtual(false);
				}
				course.setLevel(CourseConstants.TOTAL_GROUPED - 1);
				retorno.add(course);
			}
		}
		// The empty-list view is toggled from the count, including zero when the array was
		// missing.
		this.updateVisibilityList(retorno.size());
		return retorno;
	}
	
	 private void updateIsRefresh(boolean value) {
	        CourseModel.getInstance().setIsRefresh(this.key, value);
	    }

	private void updateVisibilityList(int totalItems) {
        if (CourseListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(CourseListFragment.mEmptyList, totalItems);
        }
    }

	 //Esconde o progress do swipe refresh
    private void hideSwipeRefresh() {
        // Acts on the static swipe layout shared with CourseListFragment, the same view
        // showSwipeRefresh drives.
        CourseListFragment.mSwipeRefreshLayout.setRefreshing(false);
    }

    //Mostra o progress do swipe refresh
    private void showSwipeRefresh() {
        CourseListFragment.mSwipeRefreshLayout.setRefreshing(true);
    }

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}

/*
 * Fetches grade data for the student grade list and four professor-side lists (activities,
 * students, grades per activity, grades per student), stores it per key in singleton models, and
 * refreshes the matching list fragment when it is on screen. A caller sets the key and
 * force-refresh flag, then calls executeTask with an action, which decides whether to start a
 * remote call and records an in-flight flag in the model. The outcome arrives through one of three
 * callbacks: a response, a service error or a network error. Each clears that flag and persists
 * the model. The response callback also parses the JSON list into value objects, fills the visible
 * fragment's adapter, toggles its empty view and shows the last-update time. The action and key
 * fields are the only state carried from executeTask to the callbacks, so the callbacks route on
 * the values the last executeTask call left behind.
 */
package com.melralor.upn.grades;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.grades.model.ActivitiesVO;
import com.melralor.upn.grades.model.GradesByActivityVO;
import com.melralor.upn.grades.model.GradesModel;
import com.melralor.upn.grades.model.GradesProfessorActivitiesModel;
import com.melralor.upn.grades.model.GradesProfessorGradesByActivityModel;
import com.melralor.upn.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.upn.grades.model.GradesProfessorStudentsModel;
import com.melralor.upn.grades.model.GradesVO;
import com.melralor.upn.grades.model.StudentsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradesTask extends MelralorTask {

    /**
     * Set through setForceRefresh; when true, executeTask calls the service even if
     * isTimeToRefresh says the cached data is still fresh.
     */
    private boolean forceRefresh;
    /**
     * Saved by executeTask so the later callbacks, showSwipeRefresh and getListGrades can tell
     * which of the five flows is running.
     */
    private String action;
    /**
     * Identifies which cached list the request is for. It selects the entry in each model and is
     * compared with a fragment's static key to decide whether that fragment should be updated.
     */
    private String key;

    public GradesTask(Context context) {
        super(context);
    }

    /**
     * Picks the model for the action and checks it for this key. If the model's last-refresh flag
     * is already set, only the spinner is turned on and no new call is made. Otherwise the service
     * is called only when the cached date is stale or a refresh is forced. A started call sets the
     * flag, and the callbacks clear it again. An unrecognised action does nothing, and every path
     * returns false.
     */
    @Override
    public boolean executeTask(String action, String service,
                               HashMap<String, Object> dictionaryParametersMelralorJSON) {
        this.action = action;

        // The inherited showError flag mirrors forceRefresh, so its value changes with every call
        // depending on whether the refresh was forced.
        showError = forceRefresh;

        switch (action) {
            case "ACTION_GET_GRADES":
                // Date of the last stored grades for this key; it is passed to isTimeToRefresh to
                // judge staleness.
                Date gradeDate = GradesModel.getInstance().getLastUpdate(key);

                // A true flag means an earlier call for this key was started and no callback has
                // cleared it yet, so the spinner is shown again instead of sending a duplicate
                // request.
                if (GradesModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(gradeDate) || forceRefresh) {
                    // The spinner and in-flight flag are set only when callMashup reports that the
                    // call was started; if it returns false, the spinner is turned off and the
                    // flag is left unchanged.
                    if (callMashup(service, dictionaryParametersMelralorJSON)) {
                        showSwipeRefresh(true);
                        // The flag is set in memory only here; it reaches persistent storage when
                        // a callback calls persistData on the model.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            // Same decision flow as the grades case, but against the activities model.
            case "ACTION_GET_ACTIVITIES":
                Date activityDate = GradesProfessorActivitiesModel.getInstance().getLastUpdate(key);

                if (GradesProfessorActivitiesModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(activityDate) || forceRefresh) {
                    if (callMashup(service, dictionaryParametersMelralorJSON)) {
                        showSwipeRefresh(true);
                        updateActivitiesIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            // Same decision flow, against the students model.
            case "ACTION_GET_STUDENTS":
                Date studentsDate = GradesProfessorStudentsModel.getInstance().getLastUpdate(key);

                if (GradesProfessorStudentsModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(studentsDate) || forceRefresh) {
                    if (callMashup(service, dictionaryParametersMelralorJSON)) {
                        showSwipeRefresh(true);
                        updateStudentsIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            // Same decision flow, against the grades-by-activity model.
            case "ACTION_GET_GRADES_BY_ACT":
                Date byActivityDate = GradesProfessorGradesByActivityModel.getInstance().getLastUpdate(key);

                if (GradesProfessorGradesByActivityModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(byActivityDate) || forceRefresh) {
                    if (callMashup(service, dictionaryParametersMelralorJSON)) {
                        showSwipeRefresh(true);
                        updateGradesByActivityIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            // Same decision flow, against the grades-by-student model.
            case "ACTION_GET_GRADES_BY_STU":
                Date byStudentsDate = GradesProfessorGradesByStudentModel.getInstance().getLastUpdate(key);

                if (GradesProfessorGradesByStudentModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(byStudentsDate) || forceRefresh) {
                    if (callMashup(service, dictionaryParametersMelralorJSON)) {
                        showSwipeRefresh(true);
                        updateGradesByStudentIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Handles a completed call according to the saved action. It reads the wrapper object, takes
     * its optional list and its status, and branches on the status. On OK it parses the list,
     * updates the visible fragment and stores the result. On NOK it shows the server message, and
     * anything else shows the default error. Whatever the outcome, it then stops the spinner,
     * clears and persists the in-flight flag, and refreshes the last-update label.
     */
    @Override
    public void mashupFinishedWithResponse(Object successMessageJSON)
            throws MelralorException {
        super.mashupFinishedWithResponse(successMessageJSON);
        // response is the inherited reply object. When it is null no branch runs, so the spinner
        // and the in-flight flag stay as executeTask left them.
        if (response != null) {
            JSONArray list = null;
            // The status starts as ERR, so a reply that never sets it falls through to the default
            // branch and the generic error toast.
            String status = "ERR";
            switch (action) {
                case "ACTION_GET_GRADES":
                    try {
                        // getJSONObject and getString throw JSONException when the wrapper or its
                        // status is absent. The catch below turns that into the default error
                        // toast while still running the cleanup steps after it.
                        JSONObject gradesObj = response.getJSONObject("gradesResponse");
                        if (gradesObj != null) {
                            // A missing list is allowed: list stays null and the parser returns an
                            // empty list, for example an OK reply with no list clears the adapter
                            // and stores an empty list.
                            if (gradesObj.has("list"))
                                list = gradesObj.getJSONArray("list");
                            status = gradesObj.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // The list is parsed before the adapter is touched, because
                                // parsing also updates the fragment's empty-list view with the
                                // item count.
                                List<GradesVO> listGrades = getListGrades(list);
                                // The fragment is touched only when its static key matches this
                                // task's key and it is visible, so a reply for a different key is
                                // stored without being shown.
                                if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible) {
                                    // The adapter is cleared and refilled, and
                                    // notifyDataSetChanged is called once after all adds, so the
                                    // view redraws one time with the full new list.
                                    GradesListFragment.mAdapter.clear();
                                    for (GradesVO grade : listGrades) {
                                        GradesListFragment.mAdapter.add(grade);
                                    }
                                    GradesListFragment.mAdapter.notifyDataSetChanged();
                                }
                                // The parsed list replaces the model's entry for this key and is
                                // persisted even when no fragment is showing it.
                                persistData(listGrades);
                                break;

                            case "NOK":
                                // On NOK, the reply's message field is shown, falling back to the
                                // default error text when it is absent.
                                showToast(JsonParser.getString(gradesObj, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    // These cleanup steps run after the try block for every status, including
                    // errors and parse failures, so the spinner always stops and the in-flight
                    // flag is cleared.
                    showSwipeRefresh(false);
                    GradesModel.getInstance().setLastRefresh(key, false);
                    GradesModel.getInstance().persistData();
                    // The label is refreshed from the model's stored date for this key, only while
                    // the grades fragment for this key is visible.
                    updateLastUpdate();
                    break;

                // Same handling as grades, reading the activityResponse wrapper into ActivitiesVO
                // items for the activities fragment and model.
                case "ACTION_GET_ACTIVITIES":
                    try {
                        JSONObject activityObj = response.getJSONObject("activityResponse");
                        if (activityObj != null) {
                            if (activityObj.has("list"))
                                list = activityObj.getJSONArray("list");
                            status = activityObj.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<ActivitiesVO> listActivities = getListActivities(list);
                                if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible) {
                                    GradesProfessorActivitiesListFragment.mAdapter.clear();
                                    for (ActivitiesVO activity : listActivities) {
                                        GradesProfessorActivitiesListFragment.mAdapter.add(activity);
                                    }
                                    GradesProfessorActivitiesListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistDataActivities(listActivities);
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(activityObj, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorActivitiesModel.getInstance().persistData();
                    updateLastUpdateActivities();
                    break;

                case "ACTION_GET_STUDENTS":
                    try {
                        // The students reply is read from the wrapper named recipentResponse,
                        // spelled as the code expects it.
                        JSONObject studentsObj = response.getJSONObject("recipentResponse");
                        if (studentsObj != null) {
                            if (studentsObj.has("list"))
                                list = studentsObj.getJSONArray("list");
                            status = studentsObj.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<StudentsVO> listStudents = getListStudents(list);
                                if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible) {
                                    GradesProfessorStudentsListFragment.mAdapter.clear();
                                    for (StudentsVO student : listStudents) {
                                        GradesProfessorStudentsListFragment.mAdapter.add(student);
                                    }
                                    GradesProfessorStudentsListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistDataStudents(listStudents);
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(studentsObj, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    GradesProfessorStudentsModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorStudentsModel.getInstance().persistData();
                    updateLastUpdateStudents();
                    break;

                case "ACTION_GET_GRADES_BY_ACT":
                    try {
                        // Same handling, reading gradesActivityResponse into GradesByActivityVO
                        // items.
                        JSONObject gradesByActivityObj = response.getJSONObject("gradesActivityResponse");
                        if (gradesByActivityObj != null) {
                            if (gradesByActivityObj.has("list"))
                                list = gradesByActivityObj.getJSONArray("list");
                            status = gradesByActivityObj.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                List<GradesByActivityVO> listGrades = getListGradesByActivity(list);
                                if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible) {
                                    GradesProfessorGradesByActivityListFragment.mAdapter.clear();
                                    for (GradesByActivityVO grade : listGrades) {
                                        GradesProfessorGradesByActivityListFragment.mAdapter.add(grade);
                                    }
                                    GradesProfessorGradesByActivityListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistDataGradesByActivity(listGrades);
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(gradesByActivityObj, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    GradesProfessorGradesByActivityModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorGradesByActivityModel.getInstance().persistData();
                    updateLastUpdateGradesByActivity();
                    break;

                case "ACTION_GET_GRADES_BY_STU":
                    try {
                        // The grades-by-student reply uses the same gradesResponse wrapper as the
                        // student grades action.
                        JSONObject gradesByStudentObj = response.getJSONObject("gradesResponse");
                        if (gradesByStudentObj != null) {
                            if (gradesByStudentObj.has("list"))
                                list = gradesByStudentObj.getJSONArray("list");
                            status = gradesByStudentObj.getString("status");
                        }

                        switch (status) {
                            case "OK":
                                // Parsed with getListGrades. Because the action here is not
                                // ACTION_GET_GRADES, that method toggles the grades-by-student
                                // fragment's empty view rather than the student grades one.
                                List<GradesVO> listGradesByStudent = getListGrades(list);
                                if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible) {
                                    GradesProfessorGradesByStudentListFragment.mAdapter.clear();
                                    for (GradesVO grade : listGradesByStudent) {
                                        GradesProfessorGradesByStudentListFragment.mAdapter.add(grade);
                                    }
                                    GradesProfessorGradesByStudentListFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistDataGradesByStudent(listGradesByStudent);
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(gradesByStudentObj, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        showToast(getContext().getString(R.string.defaultError));
                        e.printStackTrace();
                    }
                    showSwipeRefresh(false);
                    GradesProfessorGradesByStudentModel.getInstance().setLastRefresh(key, false);
                    GradesProfessorGradesByStudentModel.getInstance().persistData();
                    updateLastUpdateGradesByStudent();
                    break;
            }
        }
    }

    /**
     * A service error from the call: the spinner stops, and the in-flight flag for the current
     * action's model is cleared and persisted, so the next executeTask can call again. Stored
     * lists and the last-update label are left untouched.
     */
    @Override
    public void mashupFinishedWithError(Object errorMessageJSON)
            throws MelralorException {
        super.mashupFinishedWithError(errorMessageJSON);

        showSwipeRefresh(false);
        // Constant-first equals keeps these checks from throwing if action was never set, in which
        // case no model is changed.
        if ("ACTION_GET_GRADES".equals(action)) {
            GradesModel.getInstance().setLastRefresh(key, false);
            GradesModel.getInstance().persistData();

        } else if ("ACTION_GET_ACTIVITIES".equals(action)) {
            GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, false);
            GradesProfessorActivitiesModel.getInstance().persistData();

        } else if ("ACTION_GET_STUDENTS".equals(action)) {
            GradesProfessorStudentsModel.getInstance().setLastRefresh(key, false);
            GradesProfessorStudentsModel.getInstance().persistData();

        } else if ("ACTION_GET_GRADES_BY_ACT".equals(action)) {
            GradesProfessorGradesByActivityModel.getInstance().setLastRefresh(key, false);
            GradesProfessorGradesByActivityModel.getInstance().persistData();

        } else if ("ACTION_GET_GRADES_BY_STU".equals(action)) {
            GradesProfessorGradesByStudentModel.getInstance().setLastRefresh(key, false);
            GradesProfessorGradesByStudentModel.getInstance().persistData();
        }
    }

    /**
     * Network failure handling matches the service-error path: the spinner stops and the in-flight
     * flag is cleared and persisted for the current action, while cached data is kept.
     */
    @Override
    public void mashupNetworkError(Object errorMessageNetwork) throws MelralorException {
        super.mashupNetworkError(errorMessageNetwork);

        showSwipeRefresh(false);
        if ("ACTION_GET_GRADES".equals(action)) {
            GradesModel.getInstance().setLastRefresh(key, false);
            GradesModel.getInstance().persistData();

        } else if ("ACTION_GET_ACTIVITIES".equals(action)) {
            GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, false);
            GradesProfessorActivitiesModel.getInstance().persistData();

        } else if ("ACTION_GET_STUDENTS".equals(action)) {
            GradesProfessorStudentsModel.getInstance().setLastRefresh(key, false);
            GradesProfessorStudentsModel.getInstance().persistData();

        } else if ("ACTION_GET_GRADES_BY_ACT".equals(action)) {
            GradesProfessorGradesByActivityModel.getInstance().setLastRefresh(key, false);
            GradesProfessorGradesByActivityModel.getInstance().persistData();

        } else if ("ACTION_GET_GRADES_BY_STU".equals(action)) {
            GradesProfessorGradesByStudentModel.getInstance().setLastRefresh(key, false);
            GradesProfessorGradesByStudentModel.getInstance().persistData();
        }
    }

    /**
     * Builds GradesVO objects from the reply array in index order and reports the count to an
     * empty-list view. A null array yields an empty list, and the count is still reported as 0.
     */
    private List<GradesVO> getListGrades(JSONArray list) {
        List<GradesVO> listGrades = new ArrayList<>();

        if (list != null) {
            for (int index = 0; index < list.length(); index++) {
                GradesVO grade = new GradesVO();
                // When an element is not a JSON object, the exception is only printed, and item
                // stays null for the reads below.
                JSONObject item = null;

                try {
                    item = list.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing grade value becomes "-", and the other text fields default to empty
                // strings.
                grade.setGrade(JsonParser.getString(item, "gradeValue", "-"));
                grade.setGradeType(JsonParser.getString(item, "gradeType", ""));
                grade.setGradeAverage(JsonParser.getString(item, "gradeAverage", ""));
                grade.setCourseId(JsonParser.getString(item, "courseNC", ""));
                // An item without gradeColor gets the six-digit black value; if the key is
                // present, JsonParser falls back to the three-digit form.
                if (item.has("gradeColor")) {
                    grade.setGradeColor(JsonParser.getString(item, "gradeColor", "#000"));
                } else {
                    grade.setGradeColor("#000000");
                }
                grade.setCellId(JsonParser.getString(item, "cellId", ""));
                // Nested subComponent entries are read through getListFromArray, which takes the
                // four field names to pick from each entry.
                grade.setSubComponent(getListFromArray(item, "subComponent", new String[]{"gradeValue", "gradeAverage", "gradeType", "gradeColor"}));

                listGrades.add(grade);
            }
        }

        // This parser serves two actions, so the empty view is chosen by action. For example, a
        // three-item reply under ACTION_GET_GRADES_BY_STU reports 3 to the grades-by-student
        // fragment.
        if ("ACTION_GET_GRADES".equals(action)) {
            updateVisibilityListGrades(listGrades.size());
        } else {
            updateVisibilityListByStudent(listGrades.size());
        }

        return listGrades;
    }

    /**
     * Builds ActivitiesVO objects in array order, then reports the count to the activities
     * fragment's empty view.
     */
    private List<ActivitiesVO> getListActivities(JSONArray list) {
        List<ActivitiesVO> listActivities = new ArrayList<>();

        if (list != null) {
            for (int index = 0; index < list.length(); index++) {
                ActivitiesVO activity = new ActivitiesVO();
                JSONObject item = null;

                try {
                    item = list.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                activity.setActivityId(JsonParser.getString(item, "activityId", ""));
                activity.setActivityName(JsonParser.getString(item, "activityName", ""));
                activity.setActivityAverage(JsonParser.getString(item, "activityAverage", ""));
                // Unlike the other text fields, a missing cellId defaults to "component" rather
                // than an empty string.
                activity.setCellId(JsonParser.getString(item, "cellId", "component"));

                listActivities.add(activity);
            }
        }

        updateVisibilityListActivities(listActivities.size());

        return listActivities;
    }

    /**
     * Builds StudentsVO objects from the recipients array, taking the display name from
     * userFullName.
     */
    private List<StudentsVO> getListStudents(JSONArray list) {
        List<StudentsVO> listStudents = new ArrayList<>();

        if (list != null) {
            for (int index = 0; index < list.length(); index++) {
                StudentsVO student = new StudentsVO();
                JSONObject item = null;

                try {
                    item = list.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                student.setStudentId(JsonParser.getString(item, "studentId", ""));
                student.setStudentName(JsonParser.getString(item, "userFullName", ""));
                // Items without imageURLSmall get a fixed placeholder URL, so the stored URL is
                // never empty on that path.
                String url = JsonParser.getString(item, "imageURLSmall", "http://www.images.example/noimage");
                student.setUrl(url);

                listStudents.add(student);
            }
        }

        updateVisibilityListStudent(listStudents.size());

        return listStudents;
    }

    /**
     * Builds GradesByActivityVO objects, one per student row, with every missing field defaulting
     * to an empty string, then reports the count to the grades-by-activity fragment.
     */
    private List<GradesByActivityVO> getListGradesByActivity(JSONArray list) {
        List<GradesByActivityVO> listGrades = new ArrayList<>();

        if (list != null) {
            for (int index = 0; index < list.length(); index++) {
                GradesByActivityVO grade = new GradesByActivityVO();
                JSONObject item = null;

                try {
                    item = list.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                grade.setUserId(JsonParser.getString(item, "userId", ""));
                grade.setImageUrlSmall(JsonParser.getString(item, "imageURLSmall", ""));
                grade.setStudentFullName(JsonParser.getString(item, "studentFullName", ""));
                grade.setGrade(JsonParser.getString(item, "grade", ""));
                grade.setGradeColor(JsonParser.getString(item, "gradeColor", ""));

                listGrades.add(grade);
            }
        }

        updateVisibilityListByActivity(listGrades.size());

        return listGrades;
    }

    /**
     * Reads the per-student layout of grade items, whose keys are grade, gradeName and courseId
     * rather than gradeValue, gradeType and courseNC, into GradesVO. It reports the count to the
     * grades-by-student empty view.
     */
    private List<GradesVO> getListGradesByStudent(JSONArray list) {
        List<GradesVO> listGrades = new ArrayList<>();

        if (list != null) {
            for (int index = 0; index < list.length(); index++) {
                GradesVO grade = new GradesVO();
                JSONObject item = null;

                try {
                    item = list.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                grade.setGrade(JsonParser.getString(item, "grade", "-"));
                grade.setGradeType(JsonParser.getString(item, "gradeName", ""));
                grade.setCourseId(JsonParser.getString(item, "courseId", ""));
                grade.setGradeColor(JsonParser.getString(item, "gradeColor", ""));
                grade.setCellId(JsonParser.getString(item, "cellId", ""));

                listGrades.add(grade);
            }
        }

        updateVisibilityListByStudent(listGrades.size());

        return listGrades;
    }

    /**
     * Passes the item count to the shared empty-list helper, only while the fragment for this key
     * is visible; an empty list passes 0.
     */
    private void updateVisibilityListGrades(int size) {
        if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(GradesListFragment.mEmptyList, size);
    }

    private void updateVisibilityListActivities(int size) {
        if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(GradesProfessorActivitiesListFragment.mEmptyList, size);
    }

    private void updateVisibilityListStudent(int size) {
        if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(GradesProfessorStudentsListFragment.mEmptyList, size);
    }

    private void updateVisibilityListByActivity(int size) {
        if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(GradesProfessorGradesByActivityListFragment.mEmptyList, size);
    }

    private void updateVisibilityListByStudent(int size) {
        if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(GradesProfessorGradesByStudentListFragment.mEmptyList, size);
    }

    /**
     * Shows the model's last-update date for this key in the fragment's activity, under the same
     * key and visibility check as the adapter updates.
     */
    private void updateLastUpdate() {
        if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(GradesModel.getInstance()
                    .getLastUpdate(key), GradesListFragment.activity);
    }

    private void updateLastUpdateActivities() {
        if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(GradesProfessorActivitiesModel.getInstance()
                    .getLastUpdate(key), GradesProfessorActivitiesListFragment.activity);
    }

    private void updateLastUpdateStudents() {
        if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(GradesProfessorStudentsModel.getInstance()
                    .getLastUpdate(key), GradesProfessorStudentsListFragment.activity);
    }

    private void updateLastUpdateGradesByActivity() {
        if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(GradesProfessorGradesByActivityModel.getInstance()
                    .getLastUpdate(key), GradesProfessorGradesByActivityListFragment.activity);
    }

    private void updateLastUpdateGradesByStudent() {
        if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(GradesProfessorGradesByStudentModel.getInstance()
                    .getLastUpdate(key), GradesProfessorGradesByStudentListFragment.activity);
    }

    /**
     * Drives the spinner of the fragment belonging to the saved action. It acts only when that
     * fragment shows this key, is visible and has a swipe layout, so a background task for another
     * key leaves the current screen alone.
     */
    private void showSwipeRefresh(boolean refresh) {
        if ("ACTION_GET_GRADES".equals(action)) {
            if (GradesListFragment.key.equals(key) && GradesListFragment.isVisible &&
                    GradesListFragment.mSwipeRefreshLayout != null) {
                GradesListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
            }

        } else if ("ACTION_GET_ACTIVITIES".equals(action)) {
            if (GradesProfessorActivitiesListFragment.key.equals(key) && GradesProfessorActivitiesListFragment.isVisible &&
                    GradesProfessorActivitiesListFragment.mSwipeRefreshLayout != null) {
                GradesProfessorActivitiesListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
            }

        } else if ("ACTION_GET_STUDENTS".equals(action)) {
            if (GradesProfessorStudentsListFragment.key.equals(key) && GradesProfessorStudentsListFragment.isVisible &&
                    GradesProfessorStudentsListFragment.mSwipeRefreshLayout != null) {
                GradesProfessorStudentsListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
            }

        } else if ("ACTION_GET_GRADES_BY_ACT".equals(action)) {
            if (GradesProfessorGradesByActivityListFragment.key.equals(key) && GradesProfessorGradesByActivityListFragment.isVisible &&
                    GradesProfessorGradesByActivityListFragment.mSwipeRefreshLayout != null) {
                GradesProfessorGradesByActivityListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
            }

        } else if ("ACTION_GET_GRADES_BY_STU".equals(action)) {
            if (GradesProfessorGradesByStudentListFragment.key.equals(key) && GradesProfessorGradesByStudentListFragment.isVisible &&
                    GradesProfessorGradesByStudentListFragment.mSwipeRefreshLayout != null) {
                GradesProfessorGradesByStudentListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
            }
        }
    }

    /**
     * Each persist helper first replaces the list stored under this key, then writes the whole
     * model, so a second reply for the same key overwrites the first.
     */
    private void persistData(List<GradesVO> list) {
        GradesModel.getInstance().setGradesList(key, list);
        GradesModel.getInstance().persistData();
    }

    private void persistDataActivities(List<ActivitiesVO> list) {
        GradesProfessorActivitiesModel.getInstance().setActivitiesList(key, list);
        GradesProfessorActivitiesModel.getInstance().persistData();
    }

    private void persistDataStudents(List<StudentsVO> list) {
        GradesProfessorStudentsModel.getInstance().setStudentsList(key, list);
        GradesProfessorStudentsModel.getInstance().persistData();
    }

    private void persistDataGradesByActivity(List<GradesByActivityVO> list) {
        GradesProfessorGradesByActivityModel.getInstance().setActivityList(key, list);
        GradesProfessorGradesByActivityModel.getInstance().persistData();
    }

    private void persistDataGradesByStudent(List<GradesVO> list) {
        GradesProfessorGradesByStudentModel.getInstance().setStudentList(key, list);
        GradesProfessorGradesByStudentModel.getInstance().persistData();
    }

    /**
     * These helpers only set the in-flight flag in memory; persistence happens later in a
     * callback.
     */
    private void updateIsRefresh(boolean status) {
        GradesModel.getInstance().setLastRefresh(key, status);
    }

    private void updateActivitiesIsRefresh(boolean status) {
        GradesProfessorActivitiesModel.getInstance().setLastRefresh(key, status);
    }

    private void updateStudentsIsRefresh(boolean status) {
        GradesProfessorStudentsModel.getInstance().setLastRefresh(key, status);
    }

    private void updateGradesByActivityIsRefresh(boolean status) {
        GradesProfessorGradesByActivityModel.getInstance().setLastRefresh(key, status);
    }

    private void updateGradesByStudentIsRefresh(boolean status) {
        GradesProfessorGradesByStudentModel.getInstance().setLastRefresh(key, status);
    }

    /**
     * Must be set before executeTask, because the key is read there and in every callback.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Read on the next executeTask call to bypass the staleness check and to set showError.
     */
    public void setForceRefresh(boolean status) {
        this.forceRefresh = status;
    }
}

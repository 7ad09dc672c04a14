/*
 * Fetches attendance data through a remote call, either one student's attendance or a professor's
 * student list, and caches it per key in one of two singleton models. The caller sets the key and
 * the force flag, then calls executeTask with an action string. The action is stored so that the
 * later response, error and network-error callbacks use the matching model and fragment. Each
 * model keeps a per-key refresh flag that marks a call in flight: it is set when a call starts and
 * cleared by each callback for both actions. Screen updates go through static fields on the two
 * fragments and happen only when that fragment is visible and shows this task's key.
 */
package com.melralor.upn.attendance;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.upn.R;
import com.melralor.upn.attendance.model.AttendanceModel;
import com.melralor.upn.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.upn.attendance.model.AttendanceVO;
import com.melralor.upn.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceTask extends MelralorTask {

    /**
     * Selects the cache entry in both models and must equal the fragment's static key for any
     * screen update; set it through setKey before executeTask.
     */
    private String key;

    /**
     * Saved by executeTask and read by every callback and helper to choose between the student and
     * the professor paths; an unknown action makes the callbacks and helpers do nothing.
     */
    private String action;
    /**
     * Read at the moment executeTask runs, so setForceRefresh must be called first.
     */
    private boolean forceRefresh;

    public AttendanceTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashupName, HashMap<String, Object> params) {

        this.action = action;
        // The inherited showError flag follows the force flag, so it is only set when the caller
        // asked for a forced refresh.
        showError = forceRefresh;

        switch (action) {

            // A true refresh flag means a request for this key is already running, so unless the
            // refresh is forced only the spinner is shown and no second call is made. Otherwise a
            // call starts only when the cached data is stale or the refresh is forced.
            case "ACTION_GET_ATT_STUDENT_LIST":
                final Date lastUpdate = AttendanceModel.getInstance().getLastUpdate(key);
                boolean lastRefresh = AttendanceModel.getInstance().getLastRefresh(key);
                if (lastRefresh && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // True is treated as the request having started: the spinner stays on and the
                    // key is marked in flight. False turns the spinner off and leaves the flag
                    // alone, so a later executeTask can try again.
                    boolean doRefresh = doGetList(mashupName, params);
                    if (doRefresh) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else showSwipeRefresh(false);
                }
                break;
            // Same checks as the student case but on the professor model. When no call is in
            // flight, the data is fresh and there is no force, neither branch runs and the spinner
            // is left as it was.
            case "ACTION_GET_ATT_PROFESSOR_STUDENTS_LIST":
                final Date lastUpdate1 = AttendanceModel_Professor_Students.getInstance().getLastUpdate(key);
                boolean lastRefresh1 = AttendanceModel_Professor_Students.getInstance().getLastRefresh(key);

                if (lastRefresh1 && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate1) || forceRefresh) {
                    boolean doRefresh = doGetList(mashupName, params);
                    if (doRefresh) {
                        showSwipeRefresh(true);
                        updateIsRefresh_Prof_Students(true);
                    } else showSwipeRefresh(false);
                }
                break;
        }
        return false;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void mashupFinishedWithResponse(Object o) throws MelralorException {
        super.mashupFinishedWithResponse(o);

        HashMap<String, String> paramsAttendance = new HashMap<>();
        JSONObject jsonStudetntAttendance = new JSONObject();
        JSONArray jsonArrayStudentAttendance = null;
        JSONObject jsonProfessor = new JSONObject();
        JSONArray jsonArrayProfStudent = null;

        // Stays "ERR" unless a status string is read, so a reply that cannot be parsed falls to
        // the default branch and shows the generic error toast.
        String status = "ERR";
        if (response != null) {
            switch (action) {
                case "ACTION_GET_ATT_STUDENT_LIST":
                    try {
                        jsonStudetntAttendance = response.getJSONObject("attendanceResponse");
                        // Missing summary fields fall back to "-" and the colour to black, so the
                        // fragment always gets all four entries.
                        paramsAttendance.put("allowed", JsonParser.getString(jsonStudetntAttendance, "absenceAllowed", "-"));
                        paramsAttendance.put("absence", JsonParser.getString(jsonStudetntAttendance, "studentAbsence", "-"));
                        paramsAttendance.put("total", JsonParser.getString(jsonStudetntAttendance, "studentState", "-"));
                        paramsAttendance.put("statusColor", JsonParser.getString(jsonStudetntAttendance, "statusColor", "#000000"));
                        // Without a "list" the array stays null. getListAttendance then returns an
                        // empty list, and an OK reply clears the adapter and shows the empty-list
                        // view.
                        if (jsonStudetntAttendance.has("list")) {
                            jsonArrayStudentAttendance = jsonStudetntAttendance.getJSONArray("list");
                        }
                        // Read after the summary fields. If "attendanceResponse" is absent, the
                        // exception skips everything here and status remains "ERR".
                        status = jsonStudetntAttendance.getString("status");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    List<AttendanceVO> listAttendance;
                    switch (status) {

                        case "OK":
                            listAttendance = getListAttendance(jsonArrayStudentAttendance);

                            // The adapter is refilled only for the fragment showing this key. The
                            // cache is written below regardless, so a hidden fragment still finds
                            // the new data later.
                            if (AttendanceStudentFragment.key.equals(key) && AttendanceStudentFragment.isVisible) {
                                AttendanceStudentFragment.mAdapter.clear();
                                for (AttendanceVO vo : listAttendance) {
                                    AttendanceStudentFragment.mAdapter.add(vo);
                                }
                                AttendanceStudentFragment.setData(paramsAttendance);
                            }

                            persistData(listAttendance, paramsAttendance);
                            break;
                        case "NOK":
                            showToast(JsonParser.getString(jsonStudetntAttendance, "message", getContext().getString(R.string.defaultError)));
                            break;
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                    // Runs for OK, NOK and unknown statuses alike, so the spinner and in-flight
                    // flag never stay set after a reply. The last-update label is refreshed
                    // afterwards.
                    showSwipeRefresh(false);
                    updateIsRefresh(false);
                    AttendanceModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                case "ACTION_GET_ATT_PROFESSOR_STUDENTS_LIST":
                    try {
                        jsonProfessor = response.getJSONObject("attendanceResponse");
                        // Stays empty; it is passed to the model only to fill the map parameter of
                        // setAttList.
                        HashMap<String, Object> paramsProfessor = new HashMap<>();
                        if (jsonProfessor != null) {
                            // The status is read first, so a NOK reply without the list still
                            // shows its message.
                            status = jsonProfessor.getString("status");
                            if ("OK".equals(status))
                                jsonArrayProfStudent = jsonProfessor.getJSONObject("attendance").getJSONArray("students");
                        }

                        List<Attendance_Professor_StudentsVO> listAttendance_professor;

                        switch (status) {
                            case "OK":
                                listAttendance_professor = getListAttendance_Prof_students(jsonArrayProfStudent);

                                if (AttendanceProfessorStudentsFragment.key.equals(key) && AttendanceProfessorStudentsFragment.isVisible) {
                                    AttendanceProfessorStudentsFragment.mAdapter.clear();
                                    for (Attendance_Professor_StudentsVO vo : listAttendance_professor) {
                                        AttendanceProfessorStudentsFragment.mAdapter.add(vo);
                                    }
                                    AttendanceProfessorStudentsFragment.mAdapter.notifyDataSetChanged();
                                }
                                // Writes the list under this key and saves the model. The model is
                                // saved again after the catch whatever the outcome.
                                persistData_professor_students(listAttendance_professor, paramsProfessor);

                                break;
                            case "NOK":
                                showToast(JsonParser.getString(jsonProfessor, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        // A parse failure at any point in this case shows exactly one generic
                        // toast, because the status switch sits inside the try.
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    showSwipeRefresh(false);
                    updateIsRefresh_Prof_Students(false);
                    AttendanceModel_Professor_Students.getInstance().persistData();
                    updateLastUpdate_prof_students();
                    break;
            }
        } else {
            showSwipeRefresh(false);
            if ("ACTION_GET_ATT_STUDENT_LIST".equals(action)) {
                updateIsRefresh(false);
                AttendanceModel.getInstance().persistData();
            } else if ("ACTION_GET_ATT_PROFESSOR_STUDENTS_LIST".equals(action)) {
                updateIsRefresh_Prof_Students(false);
                AttendanceModel_Professor_Students.getInstance().persistData();
            }
        }

    }

    @Override
    public void mashupFinishedWithError(Object o) throws MelralorException {
        super.mashupFinishedWithError(o);
        showSwipeRefresh(false);

        if ("ACTION_GET_ATT_STUDENT_LIST".equals(action)) {
            AttendanceModel.getInstance().setLastRefresh(key, false);
            AttendanceModel.getInstance().persistData();
        } else if ("ACTION_GET_ATT_PROFESSOR_STUDENTS_LIST".equals(action)) {
            AttendanceModel_Professor_Students.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Students.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object o) throws MelralorException {
        super.mashupNetworkError(o);
        showSwipeRefresh(false);

        if ("ACTION_GET_ATT_STUDENT_LIST".equals(action)) {
            AttendanceModel.getInstance().setLastRefresh(key, false);
            AttendanceModel.getInstance().persistData();
        } else if ("ACTION_GET_ATT_PROFESSOR_STUDENTS_LIST".equals(action)) {
            AttendanceModel_Professor_Students.getInstance().setLastRefresh(key, false);
            AttendanceModel_Professor_Students.getInstance().persistData();
        }
    }

    private void persistData(List<AttendanceVO> list, HashMap<String, String> map) {
        // Stores the parsed list and the summary map under the current key in memory. The caller
        // saves the model to storage afterwards.
        AttendanceModel.getInstance().setAttList(key, list, map);
    }

    private void persistData_professor_students(List<Attendance_Professor_StudentsVO> list, HashMap<String, Object> map) {
        AttendanceModel_Professor_Students.getInstance().setAttList(key, list, map);
        AttendanceModel_Professor_Students.getInstance().persistData();

    }

    /**
     * Builds one AttendanceVO per array index, reading date, start, end and attended with
     * empty-string defaults. A null array gives an empty list.
     */
    private List<AttendanceVO> getListAttendance(JSONArray jsonArray) {
        JSONObject jsonObject;
        List<AttendanceVO> listAttendance = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                AttendanceVO attendanceVO = new AttendanceVO();
                // Reset on each pass so a failed element is read as null rather than reusing the
                // previous element's values. A row is still added for that index.
                jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                attendanceVO.setDate(JsonParser.getString(jsonObject, "date", ""));
                attendanceVO.setStart(JsonParser.getString(jsonObject, "timeStart", ""));
                attendanceVO.setEnd(JsonParser.getString(jsonObject, "timeEnd", ""));
                attendanceVO.setStatus(JsonParser.getString(jsonObject, "attended", ""));
                listAttendance.add(attendanceVO);
            }
        }

        // Toggles the empty-list view from the count, e.g. an array of three entries gives three
        // rows and a call with 3. This has an effect only for the student action when its fragment
        // shows this key.
        updateVisibilityList(listAttendance.size());

        return listAttendance;
    }

    /**
     * Mirrors getListAttendance for the professor reply: one VO per student with id, percentage,
     * full name and image URL, each defaulting to an empty string.
     */
    private List<Attendance_Professor_StudentsVO> getListAttendance_Prof_students(JSONArray jsonArray) {
        JSONObject jsonObject;
        List<Attendance_Professor_StudentsVO> listAttendance_Prof_stundets = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Attendance_Professor_StudentsVO att_Professor_studentsVO = new Attendance_Professor_StudentsVO();
                jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                att_Professor_studentsVO.setStudentId(JsonParser.getString(jsonObject, "studentId", ""));
                att_Professor_studentsVO.setPercentage(JsonParser.getString(jsonObject, "attendedPercentage", ""));
                att_Professor_studentsVO.setStudentName(JsonParser.getString(jsonObject, "fullname", ""));
                att_Professor_studentsVO.setURL(JsonParser.getString(jsonObject, "imageURL", ""));
                listAttendance_Prof_stundets.add(att_Professor_studentsVO);
            }
        }

        updateVisibilityListProf_student(listAttendance_Prof_stundets.size());

        return listAttendance_Prof_stundets;
    }

    private void updateLastUpdate() {
        // Shows the model's stored time for this key on the student fragment, only while that
        // fragment is visible with the same key.
        if (AttendanceStudentFragment.key.equals(key) && AttendanceStudentFragment.isVisible)
            FragmentMelralor.updateLastUpdate(AttendanceModel.getInstance().getLastUpdate(key), AttendanceStudentFragment.activity);
    }

    private void updateLastUpdate_prof_students() {
        if (AttendanceProfessorStudentsFragment.key.equals(key) && AttendanceProfessorStudentsFragment.isVisible)
            FragmentMelralor.updateLastUpdate(AttendanceModel_Professor_Students.getInstance().getLastUpdate(key), AttendanceProfessorStudentsFragment.activity);
    }

    private void showSwipeRefresh(boolean visibility) {

        if ("ACTION_GET_ATT_STUDENT_LIST".equals(action)) {
            if (AttendanceStudentFragment.key.equals(key) && AttendanceStudentFragment.mSwipeRefreshLayout != null && AttendanceStudentFragment.isVisible)
                AttendanceStudentFragment.mSwipeRefreshLayout.setRefreshing(visibility);
        } else if ("ACTION_GET_ATT_PROFESSOR_STUDENTS_LIST".equals(action)) {
            if (AttendanceProfessorStudentsFragment.key.equals(key) && AttendanceProfessorStudentsFragment.isVisible && AttendanceProfessorStudentsFragment.mSwipeRefreshLayout != null)
                AttendanceProfessorStudentsFragment.mSwipeRefreshLayout.setRefreshing(visibility);
        }
    }

    private void updateVisibilityList(int sizeList) {
        // Unlike the professor variant, this also checks the action before touching the fragment.
        if (action.equals("ACTION_GET_ATT_STUDENT_LIST")) {
            if (AttendanceStudentFragment.key.equals(key) && AttendanceStudentFragment.isVisible)
                FragmentMelralor.setVisibilityEmptyList(AttendanceStudentFragment.mEmptyList, sizeList);
        }
    }

    private void updateVisibilityListProf_student(int sizeList) {
        if (AttendanceProfessorStudentsFragment.key.equals(key) && AttendanceProfessorStudentsFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(AttendanceProfessorStudentsFragment.mEmptyList, sizeList);
    }

    private void updateIsRefresh(boolean isRefresh) {
        // Sets the per-key flag that executeTask reads as "a request is already running".
        AttendanceModel.getInstance().setLastRefresh(key, isRefresh);
    }

    private void updateIsRefresh_Prof_Students(boolean isRefresh) {
        AttendanceModel_Professor_Students.getInstance().setLastRefresh(key, isRefresh);
    }

    private boolean doGetList(String mashupName, HashMap<String, Object> params) {
        // Starts the remote call. executeTask treats the returned boolean as whether a request
        // actually went out.
        return callMashup(mashupName, params);
    }

    public void setForceRefresh(boolean forceRefresh) {
        // Must be called before executeTask, which copies this value into showError and uses it to
        // bypass both the in-flight and the staleness checks.
        this.forceRefresh = forceRefresh;
    }

}

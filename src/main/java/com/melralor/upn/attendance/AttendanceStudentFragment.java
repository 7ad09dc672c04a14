/*
 * Shows one student's attendance records and totals for a course, read from the AttendanceModel
 * cache under a key taken from the fragment arguments. With STUDENT_DASH it covers the signed-in
 * user and hides the student header. Other types use the student object the caller passes, as the
 * professor list does. onCreateView binds the list and starts a load. The static setData fills the
 * three summary labels from a string map, and onResume calls it with the cached summary for the
 * key. Views and key are static, so setData writes to the views of the instance created most
 * recently.
 */
package com.melralor.upn.attendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.attendance.model.AttendanceModel;
import com.melralor.upn.attendance.model.AttendanceVO;
import com.melralor.upn.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.upn.course.model.CourseVO;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class AttendanceStudentFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set from the arguments and used for every model read and task, so the list, the last-update
     * time and the summary all refer to one cache entry.
     */
    public static String key;
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static AttendanceAdapter mAdapter;
    public static TextView mEmptyList;
    private AttendanceConstants.TYPE type;
    /**
     * These labels are static so that the static setData can reach them without an instance.
     */
    private static TextView attAllowed;
    private static TextView attAbsence;
    private static TextView attTotal;
    private CourseVO courseSelected;
    /**
     * Set only when the arguments carry a "student" entry. It must be set for any type other than
     * STUDENT_DASH, because the header and getParameters read it.
     */
    private Attendance_Professor_StudentsVO studentSelected;
    public static AttendanceActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.attendance_student_fragment, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        activity = (AttendanceActivity) getActivity();
        // Course info
        TextView prof_course_name = (TextView) rootView.findViewById(R.id.course_name);
        TextView prof_course_id = (TextView) rootView.findViewById(R.id.course_id);
        // Get bundle data
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            HashMap<String, Object> hashMap = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            key = (String) hashMap.get("com.melralor.key");
            type = (AttendanceConstants.TYPE) hashMap.get("com.melralor.type");

            // The course is optional here. When it is absent, the course labels keep their layout
            // text and no course fields are sent.
            if (hashMap.containsKey("course")) {
                this.courseSelected = (CourseVO) hashMap.get("course");

                // Set course info
                if (this.courseSelected != null) {
                    prof_course_name.setText(this.courseSelected.getCourseName());
                    prof_course_id.setText(this.courseSelected.getCourseCodeDisplay());
                }
            }
            // A caller-supplied screen name replaces the default; the professor list sends
            // "ATTENDANCE PROFESSOR STUDENT DETAIL".
            if (hashMap.containsKey("SCREEN_NAME")) {
                screenName = hashMap.get("SCREEN_NAME").toString();
            }
            if (hashMap.containsKey("student")) {
                studentSelected = (Attendance_Professor_StudentsVO) hashMap.get("student");
            }
        }

        // Change Title
        String courseName = getString(R.string.att_list_title_text_view);
        activity.setTitle(courseName);

        // Setup refresh layout
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.session_container, this);

        // Setup attendance list
        mEmptyList = (TextView) rootView.findViewById(R.id.att_student_empty_list);
        List<AttendanceVO> mItems = AttendanceModel.getInstance().getAttList(key);
        mAdapter = new AttendanceAdapter(getActivity(), mItems);
        ListView listView = (ListView) rootView.findViewById(R.id.att_detailList);
        listView.setAdapter(mAdapter);

        // Info
        attAllowed = (TextView) rootView.findViewById(R.id.att_allowed);
        attAbsence = (TextView) rootView.findViewById(R.id.att_absence);
        attTotal = (TextView) rootView.findViewById(R.id.att_total);

        // Student info
        LinearLayout student = (LinearLayout) rootView.findViewById(R.id.att_student);
        // Compares enum constants by identity, which works because each TYPE value is a single
        // instance.
        if (AttendanceConstants.TYPE.STUDENT_DASH == type) {
            student.setVisibility(View.GONE);
        } else {
            TextView name = (TextView) student.findViewById(R.id.att_student_name);
            name.setText(studentSelected.getStudentName());
            ImageView img = (ImageView) student.findViewById(R.id.att_student_img);
            // An empty URL loads the bundled placeholder drawable. Any other URL loads from the
            // network, showing the placeholder while it loads and again if it fails.
            if (studentSelected.getURL().equals("")) {
                Picasso.get().load(R.drawable.user_img_placeholder)
                        .error(R.drawable.user_img_placeholder)
                        .placeholder(R.drawable.user_img_placeholder)
                        .into(img);
            } else {
                Picasso.get().load(studentSelected.getURL())
                        .error(R.drawable.user_img_placeholder)
                        .placeholder(R.drawable.user_img_placeholder)
                        .into(img);
            }
        }

        isVisible = true;
        executeTask(false);

        return rootView;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Uses the same task pattern as the student list, but with this screen's own action and
     * service names.
     */
    private void executeTask(boolean forceRefresh) {
        // Execute task to load list of attendance
        AttendanceTask task = new AttendanceTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask("ACTION_GET_ATT_STUDENT_LIST", "attendanceGetListClientV2", getParameters());
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> postData = new HashMap<>();

        Context context = getActivity();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        postData.put("userNC", sharedPreferences.getString("userNC", null));
        postData.put("roleId", sharedPreferences.getString("profile", null));
        String userDataStr = sharedPreferences.getString("userData", null);
        postData.put("userData", Constants.getUserDataJSON(userDataStr));

        if (this.courseSelected != null) {
            postData.put("courseNC", this.courseSelected.getCourseId());
            postData.put("courseData", this.courseSelected.getCourseData());
        }

        // The user id is the signed-in user's stored id on STUDENT_DASH; on any other type it is
        // the selected student's id.
        if (AttendanceConstants.TYPE.STUDENT_DASH == type) {
            postData.put("userId", sharedPreferences.getString("userId", null));
        } else {
            postData.put("userId", studentSelected.getStudentId());
        }
        // The course fields below are sent only when a course was passed in.
        if (this.courseSelected != null) {
            // Sends the same getCourseId value as courseNC, under a second name.
            postData.put("courseId", this.courseSelected.getCourseId());
            postData.put("courseSection", this.courseSelected.getSection());
            postData.put("period", this.courseSelected.getPeriod());
            postData.put("courseType", this.courseSelected.getType());
        }

        return postData;
    }


    /**
     * A null map leaves all three labels unchanged. When the map is not null, it must hold
     * "allowed", "absence" and "total", or the isEmpty calls throw NullPointerException. An empty
     * value shows "-".
     */
    public static void setData(HashMap<String, String> data) {
        if (data != null) {
            if (data.get("allowed").isEmpty()) {
                attAllowed.setText("-");
            } else {
                attAllowed.setText(data.get("allowed"));
            }

            if (data.get("absence").isEmpty()) {
                attAbsence.setText("-");
            } else {
                attAbsence.setText(data.get("absence"));
            }

            if (data.get("total").isEmpty()) {
                attTotal.setText("-");
            } else {
                attTotal.setText(data.get("total"));
                // statusColor is read only when total is non-empty. It must be in a format
                // Color.parseColor accepts, such as "#D32F2F", or it throws
                // IllegalArgumentException. When total is empty, the color set earlier stays.
                int color = Color.parseColor(data.get("statusColor"));
                attTotal.setTextColor(color);
            }

        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the activity's last-update display with the cached timestamp for this key.
        FragmentMelralor.updateLastUpdate(AttendanceModel.getInstance().getLastUpdate(key), activity);

        FragmentMelralor.setVisibilityEmptyList(mEmptyList, AttendanceModel.getInstance().getAttList(key).size());
        // Fills the summary from the cache each time the fragment is shown; a null summary leaves
        // the earlier text in place.
        AttendanceStudentFragment.setData(AttendanceModel.getInstance().getAttFragmetData(key));
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause; onResume sets it again.
        isVisible = false;
    }
}

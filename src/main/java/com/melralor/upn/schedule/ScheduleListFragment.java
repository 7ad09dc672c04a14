/*
 * Lists a user's schedule grouped by day, either for the dashboard or for one course. Arguments
 * supply the data key, the `TYPE` and an optional `CourseVO`. The adapter is filled at once from
 * `ScheduleModel`'s grouped list, and then a `ScheduleTask` is started with user values from
 * shared preferences plus any course fields. The type picks which action and service method are
 * sent. Pull-to-refresh repeats the request with the force flag set, and the static fields hold
 * the views and the `isVisible` flag for the newest instance.
 */
package com.melralor.upn.schedule;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.schedule.model.ScheduleModel;
import com.melralor.upn.schedule.model.ScheduleVO;

import java.util.HashMap;
import java.util.List;

public class ScheduleListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    public static ScheduleAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean isVisible;
    public static TextView mEmptyList;
    /**
     * Static, so it keeps an earlier instance's value if the current arguments bundle is null.
     */
    private static ScheduleConstants.TYPE type;
    public static ScheduleActivity activity;

    public static String key;
    private static final String SCREEN_NAME = "SCHEDULE LIST";
    private CourseVO courseSelected;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        Bundle bundle = getArguments();
        if(bundle != null) {
            key = bundle.getString("com.melralor.key");
            // If the argument is absent, the cast yields null, and `executeTask` then takes the
            // course branch.
            type = (ScheduleConstants.TYPE) bundle.get("com.melralor.type");

            if (bundle.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }
        }

        activity = (ScheduleActivity) getActivity();
        activity.setTitle(getString(R.string.schedule_list_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.schedule_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.schedule_empty);

        // The grouped list interleaves day header items and class items for `ScheduleAdapter`.
        List<ScheduleVO> scheduleList = ScheduleModel.getInstance().getScheduleGroupedList(key, null);
        mAdapter = new ScheduleAdapter(getActivity(), scheduleList);

        setVisibilityEmptyList(mEmptyList, scheduleList.size());

        ListView listView = (ListView) view.findViewById(R.id.schedule_list);

        listView.setAdapter(mAdapter);
        listView.setTextFilterEnabled(false);

        isVisible = true;
        // Marks notifications under the "sch" identifier as read when the screen opens.
        NotificationCore.markRead("sch", null, null);
        executeTask(false);

        return view;

    }


    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Unlike the regulation list, any missing user value here is sent as null rather than
        // "public".
        parameters.put("userId", sharedPreferences.getString("userId", null));
        parameters.put("userData", sharedPreferences.getString("userData", null));
        parameters.put("userNC", sharedPreferences.getString("userNC", null));
        parameters.put("roleId", sharedPreferences.getString("profile", null));

        // Course fields are added only when a course was passed in; a dashboard request carries
        // user values alone.
        if (this.courseSelected != null) {
            // "courseNC" and "courseId" both carry the course id.
            parameters.put("courseNC", courseSelected.getCourseId());
            parameters.put("courseData", courseSelected.getCourseData());
            parameters.put("courseId", courseSelected.getCourseId());
            parameters.put("courseSection", courseSelected.getSection());
            parameters.put("period", courseSelected.getPeriod());
            parameters.put("courseType", courseSelected.getType());
        }

        return parameters;

    }

    private void executeTask(boolean force) {
        ScheduleTask scheduleTask = new ScheduleTask(getActivity());
        scheduleTask.setForceRefresh(force);
        scheduleTask.setKey(key);
        // `DASH` sends the dashboard action with the week method; `COURSE` or null sends the
        // course action with "scheduleByCourseClientV2".
        if (ScheduleConstants.TYPE.DASH == type) {
            scheduleTask.executeTask(ScheduleConstants.ACTION_GET_SCHEDULE_DASH, ScheduleConstants.SCHEDULE_GET_WEEK_CLIENT, getParameters());
        } else {
            scheduleTask.executeTask(ScheduleConstants.ACTION_GET_SCHEDULE_COURSE, ScheduleConstants.SCHEDULE_GET_COURSE_CLIENT, getParameters());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), activity);
        // Uses the model's stored size for the key rather than the adapter's count, so a result
        // that arrived while paused is reflected here.
        setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getSizeList(key));
        isVisible = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and set again in `onResume`, so it is true only while the fragment is
        // in the foreground.
        isVisible = false;

    }

}

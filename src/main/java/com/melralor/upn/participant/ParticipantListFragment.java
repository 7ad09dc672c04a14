/*
 * Shows the roster of one course from the cached ParticipantModel and starts a ParticipantTask to
 * refresh it, first on creation and then on each swipe. It reads its key, type, course and
 * hand-off target from the "com.melralor.content" map in its arguments. The adapter, spinner,
 * empty label, activity, key and visibility are published through static fields, which the task
 * reads when its reply arrives, so onCreateView must run before any task. isVisible follows the
 * lifecycle, so a reply that arrives while the screen is paused only updates the model.
 */
package com.melralor.upn.participant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.participant.model.ParticipantModel;
import com.melralor.upn.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

/**
 * Roster of one course. In "TYPE_SELECT_LIST" mode the rows can be selected, and the menu action
 * hands the chosen participants, with the course, to the activity class given under "class"
 * together with the map given under "com.melralor.content". When that activity returns 200, this
 * screen closes and returns 200 as well.
 */
public class ParticipantListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "PARTICIPANT LIST";

    /**
     * Static, so ParticipantTask reaches the most recently created screen.
     */
    public static String key;
    /**
     * Set true in onCreateView and onResume and false in onPause. The task touches these views
     * only while it is true.
     */
    public static boolean isVisible;
    public static ParticipantAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static ParticipantActivity activity;

    /**
     * These four are read from the arguments and stay null when the map lacks them.
     */
    private String type;
    private CourseVO courseSelected;
    private Class<?> classToLoad;
    private HashMap<String, Object> contentToLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        // The cast requires a ParticipantActivity host; any other host throws ClassCastException.
        activity = (ParticipantActivity) getActivity();

        Bundle arguments = getArguments();
        if (arguments != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.content");
            if (content != null) {
                // The course id is both the cache key and the request's "courseId". It is only
                // overwritten when the map exists, otherwise the static keeps the previous
                // screen's value.
                key = (String) content.get("com.melralor.key");
                if (content.containsKey("com.melralor.type"))
                    type = content.get("com.melralor.type").toString();
                courseSelected = (CourseVO) content.get("course");
                classToLoad = (Class<?>) content.get("class");
                contentToLoad = (HashMap<String, Object>) content.get("com.melralor.content");
            }
        }

        activity.setTitle(getString(R.string.participant_list_title));

        TextView courseName = (TextView) view.findViewById(R.id.participant_course_name);
        TextView courseCode = (TextView) view.findViewById(R.id.participant_course_code);
        if (courseSelected != null) {
            courseName.setText(courseSelected.getCourseName());
            courseCode.setText(courseSelected.getCourseCodeDisplay());
        }

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.participant_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.participant_list_empty);

        // The cached roster shows at once; an unknown key gives an empty list until the task
        // replies.
        List<ParticipantVO> items = ParticipantModel.getInstance().getParticipantList(key);
        mAdapter = new ParticipantAdapter(getActivity(), items, isSelectMode());
        setVisibilityEmptyList(mEmptyList, items.size());

        ListView listView = (ListView) view.findViewById(R.id.participant_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Only selection mode gets the menu with the next action.
        setHasOptionsMenu(isSelectMode());
        isVisible = true;
        // Not forced, so the service is called only when the stored date is due. If a request for
        // this key is already running, only the spinner is shown.
        executeTask(false);

        return view;
    }

    private boolean isSelectMode() {
        // Selection needs both the type and a target activity; TYPE_SELECT_LIST without "class"
        // falls back to a read-only roster.
        return ParticipantConstants.TYPE_SELECT_LIST.equals(type) && classToLoad != null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_participant, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_participant_next) {
            List<ParticipantVO> selected = mAdapter.getSelected();
            if (selected.isEmpty()) {
                Toast.makeText(getActivity(), R.string.participant_select_empty, Toast.LENGTH_SHORT).show();
            } else {
                // The receiver reads the participants as a map numbered from 0.
                HashMap<Integer, ParticipantVO> participants = new HashMap<>();
                for (int i = 0; i < selected.size(); i++) {
                    // Two selected rows, for example, give {0: first row, 1: second row}, in list
                    // order.
                    participants.put(i, selected.get(i));
                }
                HashMap<String, Object> content = new HashMap<>();
                // The incoming map is copied first, so "participant" and "course" replace any keys
                // with the same name in it.
                if (contentToLoad != null) {
                    content.putAll(contentToLoad);
                }
                content.put("participant", participants);
                content.put("course", courseSelected);

                Intent intent = new Intent(getActivity(), classToLoad);
                intent.putExtra("com.melralor.content", content);
                // Request code 200 is compared against the result code in onActivityResult.
                startActivityForResult(intent, 200);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the selection mode reacts to taps; the plain roster is read-only.
        if (isSelectMode()) {
            mAdapter.toggle(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The receiver returns 200 once the message is sent: the whole chain closes with 200.
        if (requestCode == resultCode) {
            getActivity().setResult(200, new Intent());
            getActivity().finish();
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        // Session values come from the preferences file named after the package. Missing entries
        // become null, except the token, which has its own fallback string.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("userToken", prefs.getString("userToken", "NOMOODLE"));
        params.put("userData", JsonParser.createJSONObject(prefs.getString("userData", null)));
        // The course fields are added only when a course was passed, so the service may receive
        // just the id.
        params.put("courseId", key);
        if (courseSelected != null) {
            params.put("courseNC", courseSelected.getCourseId());
            params.put("courseIdLMS", courseSelected.getCourseIdLMS());
            params.put("courseData", courseSelected.getCourseData());
        }
        return params;
    }

    private void executeTask(boolean force) {
        // Each call uses a new task, given its key and force flag before executeTask as
        // ParticipantTask requires.
        ParticipantTask task = new ParticipantTask(getActivity());
        task.setForceRefresh(force);
        task.setKey(key);
        task.executeTask(ParticipantConstants.ACTION_GET_PARTICIPANT_LIST, ParticipantConstants.PARTICIPANT_GET_LIST_CLIENT, getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reply may have arrived while paused and updated only the model, so the date label and
        // empty view are reread on each return.
        updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, ParticipantModel.getInstance().getParticipantList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, a finishing task leaves this screen's views alone.
        isVisible = false;
    }
}

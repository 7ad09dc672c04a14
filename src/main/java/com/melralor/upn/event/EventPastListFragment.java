/*
 * Shows the list of past events stored in EventModel under a key. onCreateView must run first: it
 * reads the arguments into key, type and courseSelected, binds the model's list to the adapter and
 * starts an EventTask fetch. Requests are built by getParameters and sent by executeTask; swipe
 * refresh, a matching activity result and onResume with forceToRefresh set all call it again with
 * a forced refresh. The static fields hold the views, adapter, key and flags of the latest
 * instance, so other code can set forceToRefresh or updateAdapter to act on the next onResume.
 * Tapping an item opens its detail, and the new-event menu item leads to creation as type selects.
 */
package com.melralor.upn.event;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;
import com.melralor.upn.event.model.EventModel;
import com.melralor.upn.event.model.EventVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EventPastListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "EVENT PAST LIST";

    /**
     * Static view and adapter fields point at the most recently created instance; creating another
     * one overwrites them.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    public static EventActivity activity;

    public static EventAdapterNew mAdapter;
    /**
     * Key of the list in EventModel, also passed to the adapter, the task and the detail fragment;
     * it is static, so without arguments it keeps the value an earlier instance set.
     */
    public static String key;
    public static TextView mEmptyList;
    /**
     * When true, the next onResume clears it and runs a forced fetch.
     */
    public static boolean forceToRefresh = false;
    /**
     * When true, the next onResume reads the list again and hands it to the adapter; onCreateView
     * resets it to false.
     */
    public static boolean updateAdapter = false;
    /**
     * The same list given to the adapter, so a clicked position indexes the row the user sees.
     */
    private List<EventVO> mItems;
    /**
     * "TYPE_DASH" or "TYPE_COURSE" chooses what the new-event item does; any other value makes
     * that item do nothing here.
     */
    private String type;
    /**
     * Optional "course" argument; when set it scopes the fetch to that course and is passed on to
     * EventNewFragment.
     */
    private Object courseSelected;
    /**
     * True from creation or resume until pause.
     */
    public static boolean isVisible;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.event_list_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        this.screenName = SCREEN_NAME;

        this.activity = (EventActivity) getActivity();
        // Eight color role names are resolved for the "event" module against the activity's
        // colorsMap, and the adapter receives them.
        int[] colors = StyleMelralor.getColors("event", new String[]{
                "text_color2","text_color1","text_color2","text_color2",
                "text_color1","text_color1","text_color2","text_color2"}, activity.colorsMap);

        // The separator belongs to the activity's window, so it stays hidden after this fragment
        // goes away.
        View viewSplash = getActivity().getWindow().getDecorView().findViewById(R.id.main_separator);
        viewSplash.setVisibility(View.GONE);

        //Get the type of detail by bundle
        Bundle extras = getArguments();
        if (extras != null) {
            // The "-past" suffix keeps this list apart in EventModel from data stored under the
            // bare key, e.g. "com.melralor.dashProfessor" becomes
            // "com.melralor.dashProfessor-past".
            key = extras.getString("com.melralor.key") + "-past";
            // When arguments are present they must carry "com.melralor.type", since toString() is
            // called on it directly.
            type = extras.get("com.melralor.type").toString();
            if (getArguments().containsKey("course")) {
                courseSelected = getArguments().get("course");
            }
        }

        //Set the screen title
        activity.setTitle(getString(R.string.event_list_title_text_view));

        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        // Passing this as listener makes a pull gesture call onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.event_container, this);

        mEmptyList = (TextView) v.findViewById(R.id.event_list_empty);
        // Whatever the model already holds for key is bound before the fetch below runs.
        mItems = EventModel.getInstance().getEventList(key);
        mAdapter = new EventAdapterNew(getActivity(), mItems, colors, key);

        ListView listView = (ListView) v.findViewById(R.id.event_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible = true;
        updateAdapter = false;
        //Get the list data
        executeTask(false);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        //Get the object selected
        EventVO item = mItems.get(position);

        //Set the arguments
        Bundle arguments = new Bundle();
        // The key goes along with the event so the detail fragment works against the same list.
        arguments.putSerializable("event", item);
        arguments.putSerializable("com.melralor.key", key);

        EventDetailFragmentNew detailEventFragment = new EventDetailFragmentNew();
        detailEventFragment.setArguments(arguments);

        ft.replace(R.id.main_container, detailEventFragment);
        ft.addToBackStack("DETAIL");
        ft.commit();
        // Runs the replace at once instead of waiting for the next frame.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event, menu);

        // Preferences named after the package, private mode; the role is stored under "roleId".
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String profile = pref.getString("roleId", null);
        // A missing role is neither student nor alumni, so the new-event button is shown in that case.
        if (Role.STUDENT.getRole().equals(profile) || Role.ALUMNI.getRole().equals(profile)) {
            menu.removeItem(R.id.menu_event_new);
        } else {
            MenuItem newEvent = menu.findItem(R.id.menu_event_new);
            newEvent.setIcon(StyleMelralor.getImage(getContext(), "head_new_btn"));
        }

        // Add and send are never offered on this list, whatever the role.
        menu.removeItem(R.id.menu_event_add);
        menu.removeItem(R.id.menu_event_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_event_new) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            if ("TYPE_DASH".equals(type)) {
                // The course screen class comes from ModulesModel and is started by reflection for
                // result with request code 200.
                String courses = ModulesModel.getInstance().getClass("course", "activity");

                HashMap<String, Object> courseParams = new HashMap<String, Object>();
                courseParams.put("com.melralor.type", "TYPE_NEW");
                courseParams.put("com.melralor.key", key);

                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("com.melralor.type", "TYPE_NO_DASH");
                parameters.put("com.melralor.key", "com.melralor.dashProfessor");
                parameters.put("class", getActivity().getClass());
                parameters.put("com.melralor.content", courseParams);
                // The picker gets TYPE_NEW and this list's key nested under "com.melralor.content",
                // while the outer map targets the professor dashboard.
                ReflectionMelralor.startActivityForResult(getActivity(), this, courses, parameters, 200);

            } else if ("TYPE_COURSE".equals(type)) {
                EventNewFragment newEventFragment = new EventNewFragment();

                //Set the arguments
                Bundle arguments = new Bundle();
                // Without a selected course the new-event fragment gets empty arguments.
                if (courseSelected != null) {
                    arguments.putSerializable("course", (Serializable) courseSelected);
                }
                newEventFragment.setArguments(arguments);

                ft.replace(R.id.main_container, newEventFragment);
                ft.addToBackStack(null);
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
        }
        // The super result is returned even when the item was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Builds the request map from stored user values. Without a course it sends FROM "USER",
     * SOURCE "BOTH", TYPE "PAST", a userToken of "NOMOODLE" when none is stored and a numMax of
     * "40" when none is stored. The roleId entry comes from the stored "profile" value.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", pref.getString("userId", null));
        parameters.put("userNC", pref.getString("userNC", null));
        parameters.put("roleId", pref.getString("profile", null));
        parameters.put("userToken", pref.getString("userToken", "NOMOODLE"));
        parameters.put("numMax", pref.getString("numMaxList", "40"));
        parameters.put("SOURCE", "BOTH");
        parameters.put("TYPE", "PAST");
        parameters.put("FROM", "USER");
        parameters.put("userData", Constants.getUserDataJSON(pref.getString("userData", null)));
        // Course fields are read by getter name on the course class from ModulesModel; FROM
        // becomes "COURSE" and SOURCE becomes the course's type id, replacing the values set
        // above.
        if (courseSelected != null) {
            String className = ModulesModel.getInstance().getClass("course", "vo");
            String source = ReflectionMelralor.getStringField(className, courseSelected, "getTypeId");
            String courseIdLMS = ReflectionMelralor.getStringField(className, courseSelected, "getCourseIdLMS");
            JSONObject courseData = ReflectionMelralor.getJsonObjectField(className, courseSelected, "getCourseData");
            String courseId = ReflectionMelralor.getStringField(className, courseSelected, "getCourseId");
            String courseNC = ReflectionMelralor.getStringField(className, courseSelected, "getCourseNC");

            parameters.put("FROM", "COURSE");
            parameters.put("SOURCE", source);
            parameters.put("courseIdLMS", courseIdLMS);
            parameters.put("courseData", courseData);
            parameters.put("courseId", courseId);
            parameters.put("courseNC", courseNC);
        }
        return parameters;
    }

    private void executeTask(boolean isForceRefresh) {
        EventTask task = new EventTask(getActivity());
        task.setForceRefresh(isForceRefresh);
        task.setFragment(this);
        task.setKey(key);
        // A key such as "com.melralor.dashProfessor-past" selects the V2 service; any key without
        // either dashboard name uses eventGetListClient, both under action
        // ACTION_GET_EVENT_LIST_OLD.
        if (key.contains("com.melralor.dashProfessor") || key.contains("com.melralor.dashStudent")) {
            task.executeTask("ACTION_GET_EVENT_LIST_OLD", "eventGetListClientV2", getParameters());
        } else {
            task.executeTask("ACTION_GET_EVENT_LIST_OLD", "eventGetListClient", getParameters());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches only when the result code equals the request code; for the course picker
        // started with 200 that means a result code of 200.
        if (requestCode == resultCode) {
            executeTask(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows or hides the empty view from mItems and updates the last-update display from the
        // model's time for key.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());
        FragmentMelralor.updateLastUpdate(EventModel.getInstance().getLastUpdate(key), activity);
        if (forceToRefresh) {
            forceToRefresh = false;
            executeTask(true);
        }
        if (updateAdapter) {
            List<EventVO> events = EventModel.getInstance().getEventList(key);
            // Reads the list again from the model, because the model may hold newer data since the
            // last bind.
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, events, mAdapter);
            updateAdapter = false;
        }
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the list hidden while paused; onResume sets it true again.
        isVisible = false;
    }
}

/*
 * Lists the announcements cached in AnnouncementModel under a key, opens a detail fragment when
 * one is tapped, and offers a new-announcement action to users whose stored role is not the
 * student role. onCreateView must run first: it sets key, type and courseSelected, builds mItems
 * and the adapter, and stores them for the later callbacks. onResume shows the cached list and
 * last update time, then runs AnnouncementTask without forcing a connection. Swipe-to-refresh, the
 * forceToRefresh flag and a matching activity result each run the task with a connection forced.
 * Most view and state fields are public static, so they are held at class level and shared by all
 * instances, not per fragment.
 */
package com.melralor.upn.announcement;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.announcement.model.AnnouncementModel;
import com.melralor.upn.announcement.model.AnnouncementVO;
import com.melralor.upn.course.model.CourseVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that lists the announcements
 *
 */
public class AnnouncementListFragment extends FragmentMelralor implements OnItemClickListener, OnRefreshListener {
    private static final String SCREEN_NAME = "ANNOUNCEMENT LIST";
    /**
     * Created at class load from Constants.CONTEXT, so that context must be set before this class
     * is first touched; taken again at each view.
     */
    private static SharedPreferences user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);

    /**
     * Set true in onCreateView, onResume and onActivityResult, and false in onPause.
     */
    public static boolean isVisible;
    public static AnnouncementActivity activity;
    public static AnnouncementAdapter mAdapter;
    /**
     * When set, the next onResume clears it and runs a forced fetch.
     */
    public static boolean forceToRefresh;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * When set, the next onResume reloads the adapter from the model and clears it.
     */
    public static boolean updateAdapter;
    public static TextView mEmptyList;
    /**
     * Static, so the fragment that most recently created its view replaces it. It is used for
     * model lookups and passed to the task and to the detail fragment.
     */
    public static String key;

    /**
     * Set only when the arguments carry "course". getParameters casts it to CourseVO, and the
     * TYPE_COURSE new action passes it on as Serializable.
     */
    private Object courseSelected;
    private List<AnnouncementVO> mItems;
    private String type;

    public AnnouncementListFragment() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.announcement_list, container, false);
        _view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        // The host must be an AnnouncementActivity, or this cast throws.
        activity = (AnnouncementActivity) getActivity();
        // Taken again from the running app: the one this class loaded with may be gone (tests).
        user = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        activity.setTitle(getString(R.string.ann_list_title_text_view));

        Bundle args = getArguments();
        key = args.getString("com.melralor.key");
        // Arguments must hold both "com.melralor.key" and "com.melralor.type"; a missing type throws
        // on toString().
        type = args.get("com.melralor.type").toString();
        // Without "course", courseSelected stays null and no course fields are sent with requests.
        if (args.containsKey("course"))
            courseSelected = getArguments().get("course");

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(_view, R.id.announcement_container, this);
        mEmptyList	= (TextView) _view.findViewById(R.id.ann_list_empty);

        String[] keys = new String[] {"text_color2", "text_color3", "text_color1"};
        // Colors come back in the order of the keys, and the adapter reads them by index.
        int[] colors = StyleMelralor.getColors("announcement", keys, ((AnnouncementActivity)getActivity()).colorsMap);

        // The list indexed in onItemClick and sized in onResume is this one.
        mItems = AnnouncementModel.getInstance().getAnnList(key);

        mAdapter = new AnnouncementAdapter(getActivity(), mItems, colors);

        ListView listView = (ListView) _view.findViewById(R.id.ann_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // onCreateOptionsMenu is not called unless this is set.
        setHasOptionsMenu(true);

        isVisible = true;
        // The adapter was just built from the model's current list, so no reload is pending.
        updateAdapter = false;

        return _view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // position indexes mItems directly, so the adapter must show mItems in the same order.
        AnnouncementVO parcel = mItems.get(position);

        Bundle args = new Bundle();
        args.putSerializable("announcement", parcel);
        args.putSerializable("com.melralor.key", key);

        FragmentMelralor announcementDetailFragment = new AnnouncementDetailFragment();
        announcementDetailFragment.setArguments(args );
        fragmentTransaction.replace(R.id.main_container, announcementDetailFragment);
        // The back stack entry lets Back return to this list, and executePendingTransactions
        // applies the commit at once rather than later.
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_announcement, menu);
        // The role is read from "roleId". A missing role gives null, equals returns false, and the
        // new button stays.
        String role = user.getString("roleId",null);
        if(Role.STUDENT.getRole().equals(role)) {
            menu.removeItem(R.id.menu_ann_new);
        } else {
            menu.findItem(R.id.menu_ann_new).setIcon(StyleMelralor.getImage(getContext(), "head_new_btn"));
        }
        // The send item belongs to the new-announcement screen, so it is always removed here.
        menu.removeItem(R.id.menu_ann_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ann_new) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // From the dashboard, the course module's activity is started by reflection with
            // request code 200. The new-announcement arguments are nested under
            // "com.melralor.content".
            if ("TYPE_DASH".equals(type)) {
                // The course module's activity class name is looked up by module and kind.
                String activityClass = ModulesModel.getInstance().getClass("course", "activity");

                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("com.melralor.type", "TYPE_NEW");
                args.put("com.melralor.key", key);

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("com.melralor.type", "TYPE_NO_DASH");
                params.put("com.melralor.key", key);
                params.put("class", getActivity().getClass());
                params.put("com.melralor.content", args);

            	HashMap<String, String> colorsMap = ((AnnouncementActivity)getActivity()).colorsMap;
            	// If the activity has no color map, the module's own appearance is sent instead.
            	params.put("appearance", (colorsMap == null) ? ModulesModel.getInstance().getAppearance("announcement") : colorsMap);

                ReflectionMelralor.startActivityForResult(getActivity(), this, activityClass, params, 200);
            } else if ("TYPE_COURSE".equals(type)) {
                FragmentMelralor fragmentNew = new AnnouncementNewFragment();

                Bundle args = new Bundle();
                args.putSerializable("course", (Serializable) courseSelected);
                fragmentNew.setArguments(args);
                fragmentTransaction.replace(R.id.main_container, fragmentNew);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
        // The super result is returned even when the new item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Builds the request map from the stored user preferences. "roleId" and "userRole" both take
     * "profile", userToken defaults to "NOMOODLE", numMax defaults to "40", and source is always
     * "BOTH".
     */
    private HashMap<String, Object> getParameters() {
        String bannerId = user.getString("bannerId",null);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", user.getString("userId",null));
        map.put("userNC", user.getString("userNC",null));
        map.put("roleId", user.getString("profile",null));
        map.put("bannerId", user.getString("bannerId",null));
        map.put("userRole", user.getString("profile",null));
        map.put("userToken", user.getString("userToken", "NOMOODLE"));
        map.put("numMax", user.getString("numMaxList", "40"));
        map.put("source", "BOTH");
        map.put("userData", JsonParser.createJSONObject(user.getString("userData",null)));

        // The banner id, when present, replaces the user id
        if (bannerId != null && !bannerId.equals(""))
            map.put("userId", bannerId );


        // Course fields are added only in course context. courseNC and courseId both carry
        // getCourseId().
        if (courseSelected != null) {
            CourseVO parcel = (CourseVO) courseSelected;

            map.put("annSource", parcel.getTypeId());
            map.put("courseIdLMS", parcel.getCourseIdLMS());
            map.put("courseData", parcel.getCourseData());
            map.put("courseNC", parcel.getCourseId());
            map.put("courseId", parcel.getCourseId());
            map.put("courseSection", parcel.getSection());
            map.put("period",parcel.getPeriod());
            map.put("courseType",parcel.getType());

        }

        return map;
    }

    /**
     * connect becomes the task's force-refresh flag. The list_user mashup is used unless type is
     * "TYPE_COURSE", which uses list_course.
     */
    private void executeTask(boolean connect) {
        AnnouncementTask announcementTask = new AnnouncementTask(getActivity());
        announcementTask.setForceRefresh(connect);
        announcementTask.setFragment(this);
        announcementTask.setKey(key);

        String mashupName = ModulesModel.getInstance().getMashupName("announcement", "list_user");
        if ("TYPE_COURSE".equals(type))
            mashupName = ModulesModel.getInstance().getMashupName("announcement", "list_course");
        announcementTask.executeTask("ACTION_GET_ANN_LIST",  mashupName, getParameters());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        isVisible = true;
        // AnnouncementNewFragment sets result 200 on dashboard creation, matching the 200 request
        // code used when starting the course activity, so the list refreshes only then. For
        // example, a result of 0 against request 200 skips the refresh.
        if (requestCode == resultCode)
            executeTask(true);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty-list view first reflects the cached items, before any fetch.
        setVisibilityEmptyList(mEmptyList, mItems.size());
        updateLastUpdate(AnnouncementModel.getInstance().getLastUpdate(key), activity);

        // A forced fetch here is followed by the unforced one at the end of onResume, so two tasks
        // run.
        if(forceToRefresh) {
            forceToRefresh = false;
            executeTask(true);
        }

        if(updateAdapter) {
            // The adapter is given the model's current list for key, and the empty view is updated
            // to match.
            setVisibilityEmptyList(mEmptyList, AnnouncementModel.getInstance().getAnnList(key), mAdapter);
            updateAdapter = false;
        }

        isVisible = true;
        // Runs on every resume without forcing a connection.
        executeTask(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}

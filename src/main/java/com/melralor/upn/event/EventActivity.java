/*
 * Reads the launch extras into a key, a type, an optional course and the colour map. It then
 * builds two custom tab views styled from the "event" colours and places the first fragment into
 * main_container. The list fragments are created once and kept in fields, so later tab taps swap
 * those same instances back in. The static context points at the live instance between onCreate
 * and onDestroy. The activity also supplies the module key, the model reset and the help text
 * through its ActivityMelralor and SettingsHelp overrides.
 */
package com.melralor.upn.event;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.event.model.EventModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Hosts the event screens. For dashboard or course entry it shows a two-tab list of current and
 * past events; for the new-event type it shows the form alone. The "com.melralor.type" extra decides
 * this once, in onCreate.
 */
public class EventActivity extends ActivityMelralor implements TabLayout.OnTabSelectedListener, SettingsHelp {

    /**
     * Static handle to the running activity. onDestroy clears it only if it still points here, so
     * a newer instance that already replaced it is left alone.
     */
    public static Context context;
    private EventActualListFragment eventActualList;
    private EventPastListFragment eventPastList;
    private int[] colors;
    private View actualTabView;
    private View pastTabView;
    private String key;
    private Object course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);
        getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        context = this;

        // Default used when there are no extras or no type entry, so a plain launch shows the
        // tabbed list.
        String type = "TYPE_DASH";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            if (content != null) {
                colorsMap = ((HashMap<String, String>) content.get("appearance"));
                if(content.containsKey("com.melralor.key")) {
                    key = content.get("com.melralor.key").toString();
                }
                if(content.containsKey("com.melralor.type")) {
                    type = content.get("com.melralor.type").toString();
                }
                if(content.containsKey("course")) {
                    course = content.get("course");
                }
            }
        }

        String[] keys = new String[] {"background_color1", "background_color2",
                "text_color1_over_bg2", "text_color2_over_bg2", "header_bottom_line_color" };
        colors = StyleMelralor.getColors("event", keys, colorsMap);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The listener is set before the tabs are added. Adding the first tab to an empty
        // TabLayout selects it and calls onTabSelected, which does nothing because eventActualList
        // is still null at that point.
        tabLayout.setOnTabSelectedListener(this);

        TabLayout.Tab tabActual = tabLayout.newTab();
        TabLayout.Tab tabPast = tabLayout.newTab();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        actualTabView = inflater.inflate(R.layout.event_tab, null);
        pastTabView = inflater.inflate(R.layout.event_tab, null);

        // The starting look matches the "ACTUAL" tab being selected. On each change, onTabSelected
        // swaps colors[0]/[1] and colors[2]/[3] between the two views.
        actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
        pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
        ((TextView)actualTabView.findViewById(R.id.text1)).setText(R.string.event_tab_new);
        ((TextView)pastTabView.findViewById(R.id.text1)).setText(R.string.event_tab_old);
        ((TextView)actualTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
        ((TextView)pastTabView.findViewById(R.id.text1)).setTextColor(colors[3]);

        tabActual.setCustomView(actualTabView);
        tabPast.setCustomView(pastTabView);
        // onTabSelected compares these tags; any tag other than "ACTUAL" shows the past list.
        tabActual.setTag("ACTUAL");
        tabPast.setTag("PAST");

        tabLayout.addTab(tabActual);
        tabLayout.addTab(tabPast);
        tabLayout.setSelectedTabIndicatorColor(colors[4]);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // One bundle serves every fragment. A missing key or course is stored as null.
        Bundle bundleParams = new Bundle();
        bundleParams.putSerializable("com.melralor.key", key);
        bundleParams.putSerializable("com.melralor.type", type);
        // The alumni list's filter is kept under the same key as EventAlumniActivity's.
        bundleParams.putString("filterKey", "-EVENTS");
        bundleParams.putSerializable("course", (Serializable)course);

        // A type other than these three cases places no fragment, which leaves main_container
        // empty.
        switch(type) {
            case "TYPE_DASH":
                eventActualList = new EventActualListFragment();
                eventPastList = new EventPastListFragment();

                eventActualList.setArguments(bundleParams);
                eventPastList.setArguments(bundleParams);

                fragmentTransaction.replace(R.id.main_container, eventActualList);
                fragmentTransaction.commit();
                // Runs the replace at once, so the list fragment is already attached when onCreate
                // returns.
                fragmentManager.executePendingTransactions();
                break;
            case "TYPE_COURSE":

                eventActualList = new EventActualListFragment();
                eventPastList = new EventPastListFragment();

                eventActualList.setArguments(bundleParams);
                eventPastList.setArguments(bundleParams);

                fragmentTransaction.replace(R.id.main_container, eventActualList);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
                break;
            // Only the form is shown here. eventActualList stays null, so tapping a tab changes
            // nothing.
            case "TYPE_NEW":
                EventNewFragment eventNewFragment = new EventNewFragment();

                eventNewFragment.setArguments(bundleParams);

                fragmentTransaction.replace(R.id.main_container, eventNewFragment);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // eventActualList is null in the TYPE_NEW case and during the first addTab; both cases
        // skip.
        if (eventActualList != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


            if (tab.getTag().equals("ACTUAL")) {
                actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                ((TextView)actualTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
                ((TextView)pastTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
                // Puts back the kept instance, so its arguments and fields survive the switch
                // while its view is created again.
                fragmentTransaction.replace(R.id.main_container, eventActualList);
                fragmentTransaction.commit();
            } else {
                actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                ((TextView)actualTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
                ((TextView)pastTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
                fragmentTransaction.replace(R.id.main_container, eventPastList);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void removeModel() {
        EventModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {
        // "event" is the same module name used for the colour lookups.
        keyModule = "event";
    }

    /**
     * The key argument is not read, so every key gets the same title, text and icon. The strings
     * come from the app-wide Constants.CONTEXT, not from this activity.
     */
    @Override
    public HashMap<String, String> getHelp(String key) {
        HashMap<String, String> help = new HashMap<>();
        help.put("title", Constants.CONTEXT.getString(R.string.event_help_title));
        help.put("detail", Constants.CONTEXT.getString(R.string.event_help_desc));
        help.put("icon", "notif_events_icon");

        return help;
    }
}

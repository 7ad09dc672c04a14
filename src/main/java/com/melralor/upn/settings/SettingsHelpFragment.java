/*
 * Builds and shows a role-dependent list of help entries, each with a name, an icon and a
 * description, inside the settings screen. onCreateView inflates the layout, titles the host
 * SettingsActivity and reads the optional key argument. It then has loadItems fill the shared
 * mItems list and hands that list to a SettingHelpAdapter on the list view. loadItems takes the
 * role from the app's private preferences. Alumni get a fixed eleven-entry list in the order
 * written; every other role gets seventeen entries, or eighteen for students, sorted by name.
 */
package com.melralor.upn.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.upn.R;
import com.melralor.upn.settings.model.SettingsHelpVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment class for settings help.
 *
 */
public class SettingsHelpFragment extends FragmentMelralor {

    /**
     * Backs the adapter. loadItems clears, refills and returns this same list, so the reassignment
     * in onCreateView keeps the same object. The initial empty list lets the first clear() run
     * without a null check.
     */
    private List<SettingsHelpVO> mItems = new ArrayList<SettingsHelpVO>();
    SettingsActivity settingsActivity;
    /**
     * Starts as "", but becomes null when the arguments bundle exists without "com.melralor.key",
     * because Bundle.getString returns null for a missing key.
     */
    String key = "";
    /**
     * Handed to the base class through screenName in onCreate.
     */
    private final static String SCREEN_NAME = "SETTINGS HELP";

    // --------------------------------------------------------------------------
    // Comportamiento Inicial
    // --------------------------------------------------------------------------

    // -------------------------------------------------------------------------------------------
    //onCreateView
    // ------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would leave the view with a parent and make
        // that later add fail.
        View view = inflater.inflate(R.layout.settings_help_list_view_normal_p_style1,
                container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The cast requires this fragment to be hosted by SettingsActivity; under any other host
        // it throws ClassCastException before anything is shown.
        settingsActivity = (SettingsActivity) getActivity();
        settingsActivity.setTitle(getString(R.string.settings_help_title));
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            key = bundle.getString("com.melralor.key");
        }

        // Runs on every view creation, including when the user comes back to this fragment from
        // the back stack with the same instance, which is why loadItems begins by clearing the
        // list.
        mItems = loadItems();
        SettingHelpAdapter adapter = new SettingHelpAdapter(getActivity(), mItems);
        ListView listView = (ListView) view.findViewById(R.id.settings_help_list);
        listView.setAdapter(adapter);
        return view;
    }

    // --------------------------------------------------------------------------
    // Metodos Heredados
    // --------------------------------------------------------------------------

    // -------------------------------------------------------------------------------------------
    // onCreate
    // ------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    // --------------------------------------------------------------------------
    // Manipular lista de items de ayuda a mostrar segun el rol
    // --------------------------------------------------------------------------
    private List<SettingsHelpVO> loadItems() {
        // The preferences file is named after the app's package. A missing roleId reads as an
        // empty string.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String roleId = prefs.getString("roleId", "");

        // mItems survives between onCreateView calls on one instance, so without this clear a
        // recreated view would show every entry twice.
        mItems.clear();
        // Only an exact, case-sensitive match with the alumni role takes this branch. Any other
        // value, including an empty or unknown role, builds the course-oriented list in the else
        // branch.
        if (Role.ALUMNI.getRole().equals(roleId)) {

            // Alumni entries are added in this written order and never sorted, so moving one of
            // these blocks moves that row on screen.
            SettingsHelpVO settings = new SettingsHelpVO();
            settings.setName(getString(R.string.job_setting_title));
            settings.setIconName(R.drawable.help_jobseek_icon);
            settings.setDesc(getString(R.string.job_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.colegas_setting_title));
            settings.setIconName(R.drawable.help_colleages_icon);
            settings.setDesc(getString(R.string.colegas_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_settings));
            settings.setIconName(R.drawable.notif_adj);
            settings.setDesc(getString(R.string.setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.contacto_setting_title));
            settings.setIconName(R.drawable.help_contact_us_icon);
            settings.setDesc(getString(R.string.contact_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.directorio_setting_title));
            settings.setIconName(R.drawable.help_directory_icon);
            settings.setDesc(getString(R.string.directorio_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_events));
            settings.setIconName(R.drawable.notif_evt);
            settings.setDesc(getString(R.string.event_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_messages));
            settings.setIconName(R.drawable.notif_msg);
            settings.setDesc(getString(R.string.message_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_news_professor));
            settings.setIconName(R.drawable.notif_new);
            settings.setDesc(getString(R.string.news_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_notifications));
            settings.setIconName(R.drawable.notif_gnr);
            settings.setDesc(getString(R.string.notification_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_profile));
            settings.setIconName(R.drawable.notif_perfil_icon);
            settings.setDesc(getString(R.string.profile_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_social));
            settings.setIconName(R.drawable.notif_scl);
            settings.setDesc(getString(R.string.social_setting_text));
            mItems.add(settings);

        } else {

            // anuncios y eventos se agregan al final, despues de ajustarlos por rol
            SettingsHelpVO announcement = new SettingsHelpVO();
            // Defaults are the professor-worded strings; the student branch below overwrites this
            // entry's name and description before it is added.
            announcement.setName(getString(R.string.settings_help_announcement_professor));
            announcement.setDesc(getString(R.string.settings_help_announcement_desc_professor));
            announcement.setIconName(R.drawable.notif_ann);

            SettingsHelpVO settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_assignment));
            settings.setIconName(R.drawable.notif_asg);
            settings.setDesc(getString(R.string.settings_help_assignment_desc));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_attendance));
            settings.setIconName(R.drawable.notif_att);
            settings.setDesc(getString(R.string.settings_help_attendance_desc));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_courses));
            settings.setIconName(R.drawable.notif_crs);
            settings.setDesc(getString(R.string.settings_help_course_desc));
            mItems.add(settings);

            // Like announcement, events stays out of the list until the role adjustments are done.
            // Only its description differs between roles.
            SettingsHelpVO events = new SettingsHelpVO();
            events.setName(getString(R.string.settings_help_events));
            events.setIconName(R.drawable.notif_evt);
            events.setDesc(getString(R.string.settings_help_event_desc_professor));

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_files));
            settings.setIconName(R.drawable.notif_fil);
            settings.setDesc(getString(R.string.settings_help_files_desc));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_grades));
            settings.setIconName(R.drawable.notif_grd);
            settings.setDesc(getString(R.string.settings_help_grades_desc));
            mItems.add(settings);

            // news, schedule and profile keep their own variables because the student branch
            // renames them after they are already in the list. The list holds these same objects,
            // so the renames still show up.
            SettingsHelpVO news = new SettingsHelpVO();
            news.setName(getString(R.string.settings_help_news_professor));
            news.setIconName(R.drawable.notif_new);
            news.setDesc(getString(R.string.settings_help_news_desc));
            mItems.add(news);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_notifications));
            settings.setIconName(R.drawable.notif_gnr);
            settings.setDesc(getString(R.string.notification_setting_text));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_particicpants));
            settings.setIconName(R.drawable.notif_participant);
            settings.setDesc(getString(R.string.settings_help_participant_desc));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_settings));
            settings.setIconName(R.drawable.notif_adj);
            settings.setDesc(getString(R.string.setting_text));
            mItems.add(settings);

            SettingsHelpVO schedule = new SettingsHelpVO();
            schedule.setName(getString(R.string.settings_help_schedule_professor));
            schedule.setIconName(R.drawable.notif_sch);
            schedule.setDesc(getString(R.string.settings_help_schedule_desc));
            mItems.add(schedule);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_social));
            settings.setIconName(R.drawable.notif_scl);
            settings.setDesc(getString(R.string.settings_help_social_desc));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_chat));
            settings.setIconName(R.drawable.notif_chat);
            settings.setDesc(getString(R.string.settings_help_chat_desc));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_office));
            settings.setIconName(R.drawable.notif_office);
            settings.setDesc(getString(R.string.settings_help_office_desc));
            mItems.add(settings);

            settings = new SettingsHelpVO();
            settings.setName(getString(R.string.settings_help_survey));
            settings.setIconName(R.drawable.notif_encuestas_icon);
            settings.setDesc(getString(R.string.settings_help_survey_desc));
            mItems.add(settings);

            SettingsHelpVO profile = new SettingsHelpVO();
            profile.setName(getString(R.string.settings_help_profile));
            profile.setIconName(R.drawable.notif_perfil_icon);
            profile.setDesc(getString(R.string.settings_help_profile_desc));
            mItems.add(profile);


            // Students get student wording on five entries (announcement, profile, schedule, news
            // and the events description) plus an extra historical entry, for eighteen rows
            // instead of seventeen.
            if (Role.STUDENT.getRole().equals(roleId)) {

                announcement.setName(getString(R.string.settings_help_announcement_student));
                announcement.setDesc(getString(R.string.settings_help_announcement_desc_student));

                profile.setName(getString(R.string.settings_help_profile_student));

                schedule.setName(getString(R.string.settings_help_schedule_student));

                news.setName(getString(R.string.settings_help_news_student));

                events.setDesc(getString(R.string.settings_help_event_desc_student));

                settings = new SettingsHelpVO();
                settings.setName(getString(R.string.settings_help_historical));
                settings.setIconName(R.drawable.notif_rcd);
                settings.setDesc(getString(R.string.settings_help_historical_desc));
                mItems.add(settings);

            }

            // Where these two go makes no difference to the display, because the sort below
            // reorders the whole list.
            mItems.add(announcement);

            mItems.add(events);

            // ordena por nombre.
            Collections.sort(mItems, new Comparator<SettingsHelpVO>() {
                @Override
                public int compare(SettingsHelpVO o1, SettingsHelpVO o2) {
                    // String.compareTo is case-sensitive and compares UTF-16 code units. Uppercase
                    // therefore sorts before lowercase, and accented capitals after both: "Zona"
                    // comes before "avisos", and "Ética" comes after "avisos". Collections.sort is
                    // stable, so entries with equal names keep their insertion order.
                    return o1.getName().compareTo(o2.getName());
                }
            });
        }

        // Returns the field itself. Alumni get the list unsorted; all other roles get it sorted by
        // name.
        return mItems;
    }


}

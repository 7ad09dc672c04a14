/*
 * Shows the settings menu: the user's name, the app version, a logout button and a list of
 * SettingsVO rows grouped under non-clickable headers. Tapping a row dispatches on its target.
 * Performance, about and help open another fragment in R.id.main_container with a back-stack
 * entry, privacy opens a web view, profile selection starts HomeActivity for a result, and
 * notifications start a SettingsTask that is given this fragment. notificationSettings is the
 * public method that displays a notification list, but only while the static isVisible flag,
 * raised in onCreateView and onResume and cleared in onPause, is true. Logout asks for
 * confirmation, drops the notification model for the current profile and swaps in
 * LogoutSAMLFragmant.
 */
package com.melralor.upn.settings;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.upn.utils.MelralorWebView;
import com.melralor.appcore.utils.TypefaceSpanCustom;
import com.melralor.upn.R;
import com.melralor.upn.home.HomeActivity;
import com.melralor.upn.settings.model.SettingsNotificationVO;
import com.melralor.upn.settings.model.SettingsVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment class for settings list.
 */
public class SettingsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener  {

    /**
     * Kept as a field so onItemClick can turn a tapped position back into its SettingsVO.
     */
    private SettingsAdapter mAdapter;
    private List<SettingsVO> mItems = new ArrayList<SettingsVO>();
    SettingsActivity settingsActivity;
    String key = "";
    private final static String SCREEN_NAME = "SETTINGS";
    public static ArrayList<Class<?>> activities = new ArrayList<Class<?>>();
    public String keyModule;

    /**
     * Static, so one flag is shared by every instance of this fragment. It is true from view
     * creation or resume until the next pause.
     */
    public static boolean isVisible = false;

    // -------------------------------------------------------------------------------------------
    // onCreateView
    // ------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.settings_view_normal_p_style1,
                container, false);

        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Opaque white, passed to the typeface span as the text color of the logout label.
        int color2 = Color.parseColor("#FFFFFF");
        // Requires a SettingsActivity host; any other activity throws ClassCastException here.
        settingsActivity = (SettingsActivity) getActivity();
        settingsActivity.setTitle(getString(R.string.settings_title_text_view));

        Button btnLogout = view.findViewById(R.id.settings_logout_button);
        Spannable s1 = new SpannableString(getString(R.string.settings_logout));
        // The span covers the whole label, from 0 to its length, and applies GENTONA.otf with the
        // white color. INCLUSIVE_INCLUSIVE means text inserted at either edge would take the span
        // too.
        s1.setSpan(new TypefaceSpanCustom(getContext(), "GENTONA.otf", color2), 0, getString(R.string.settings_logout).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        btnLogout.setText(s1);
        btnLogout.setOnClickListener(logout);
        // The touch feedback calls View.setAlpha, which exists from API level 11 as the
        // @TargetApi(11) on the listener marks, so it is attached only when Constants.API is above
        // 10.
        if (Constants.API > 10) {
            btnLogout.setOnTouchListener(onTouch);
        }

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Becomes null when the arguments bundle lacks "com.melralor.key", because
            // Bundle.getString returns null for a missing key.
            key = bundle.getString("com.melralor.key");
        }

        // The user's name (the full one when the login gave it) and the app's version head the list.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String userName = prefs.getString("userFullName", "");
        ((TextView) view.findViewById(R.id.settings_user_name)).setText(userName.length() > 0 ? userName : prefs.getString("name", ""));
        try {
            // Reads the versionName of this app's own package. If the lookup throws, the stack
            // trace is printed and the version field keeps whatever text the layout gave it.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.settings_version_name)).setText(getString(R.string.settings_version_name) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Row positions in the adapter match indexes in this list, which onItemClick relies on.
        mItems = loadItems();
        mAdapter = new SettingsAdapter(getActivity(), mItems);
        ListView listView = (ListView) view.findViewById(R.id.settings_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Marks the screen as showing as soon as its view exists, before onResume runs.
        isVisible = true;
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is in place when the base class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Produces seven rows, or nine when isMultiprofile is true. Header rows have available set to
     * false and no target, and onItemClick ignores unavailable rows, so a header never reaches the
     * switch on its target.
     */
    private List<SettingsVO> loadItems() {

        // The same list instance outlives a view, so clearing keeps rows from doubling when the
        // view is recreated from the back stack.
        mItems.clear();

        key.equals("com.melralor.alumni");

        SettingsVO settings = new SettingsVO();
        settings.setName(getString(R.string.settings_configuration));
        settings.setAvailable(false);
        settings.setHeader(true);
        mItems.add(settings);

        settings = new SettingsVO();
        settings.setName(getString(R.string.settings_performance));
        settings.setAvailable(true);
        settings.setHeader(false);
        settings.setTarget(SettingsVO.TARGET.PERFORMANCE);
        mItems.add(settings);

        settings = new SettingsVO();
        settings.setName(getString(R.string.settings_notifications));
        settings.setAvailable(true);
        settings.setHeader(false);
        settings.setTarget(SettingsVO.TARGET.NOTIFICATIONS);
        mItems.add(settings);

        settings = new SettingsVO();
        settings.setName(getString(R.string.settings_information));
        settings.setAvailable(false);
        settings.setHeader(true);
        mItems.add(settings);

        settings = new SettingsVO();
        settings.setName(getString(R.string.settings_about_us));
        settings.setAvailable(true);
        settings.setHeader(false);
        settings.setTarget(SettingsVO.TARGET.ABOUT_US);
        mItems.add(settings);

        settings = new SettingsVO();
        settings.setName(getString(R.string.settings_help));
        settings.setAvailable(true);
        settings.setHeader(false);
        settings.setTarget(SettingsVO.TARGET.HELP);
        mItems.add(settings);

        settings = new SettingsVO();
        settings.setName(getString(R.string.settings_privacy));
        settings.setAvailable(true);
        settings.setHeader(false);
        settings.setTarget(SettingsVO.TARGET.PRIVACY_NOTICE);
        mItems.add(settings);

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // A missing flag reads as false, which hides the whole profile section.
        boolean isMultiProfile = prefs.getBoolean("isMultiprofile", false);
        if (isMultiProfile) {
            settings = new SettingsVO();
            settings.setName(getString(R.string.settings_profile));
            settings.setAvailable(false);
            settings.setHeader(true);
            mItems.add(settings);

            settings = new SettingsVO();
            settings.setName(getString(R.string.settings_select_profile));
            settings.setAvailable(true);
            settings.setHeader(false);
            settings.setTarget(SettingsVO.TARGET.SELECT_PROFILE);
            mItems.add(settings);
        }

        return mItems;
    }

    // -------------------------------------------------------------------------------------------
    // Metodo que se ejecuta al presionar un item de la lista
    // ------------------------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes straight into the adapter built from mItems, header rows included.
        final SettingsVO item = mAdapter.getItem(position);
        if (item.isAvailable()) {
            switch (item.getTarget()) {
                case NOTIFICATIONS:
                    callNotificationMashup();
                    break;
                case HELP:
                    helpSettings();
                    break;
                case ABOUT_US:
                    aboutUsSettings();
                    break;
                case PERFORMANCE:
                    performanceSettings();
                    break;
                case PRIVACY_NOTICE:
                    privacyNoticeSettings();
                    break;
                case SELECT_PROFILE:
                    // Resets the stored notification sync time to 0 ms (the epoch) before
                    // switching profile. apply updates the in-memory preferences at once and
                    // writes to disk in the background.
                    SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("dateSyncNotifications", new Date(0).getTime());
                    editor.apply();
                    // loadDashboard false and changeProfile true go to HomeActivity as extras.
                    // Request code 200 is what onActivityResult compares against.
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("com.melralor.loadDashboard", false);
                    intent.putExtra("changeProfile", true);
                    startActivityForResult(intent, 200);
                    break;
            }
        }
    }

    /**
     * recibe resultado de la actividad de seleccion de perfil
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Proceeds only when the result code equals the request code. For the profile picker
        // launched with 200, that means HomeActivity answered with result code 200; any other
        // result leaves the settings screen as it is.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resultCode) {

            // open a new activity
            Intent intent1 = new Intent(this.getActivity(), HomeActivity.class);
            // With CLEAR_TOP, if a HomeActivity is already in the task, the activities above it
            // are removed and it receives this intent.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The settings host is finished first, so it does not stay in the task beneath the
            // restarted HomeActivity.
            this.getActivity().finish();
            startActivity(intent1);
        }
    }

    // --------------------------------------------------------------------------
    // Boton Cerrar Sesión
    // --------------------------------------------------------------------------
    private View.OnClickListener logout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout only goes ahead through the positive button of this confirmation dialog.
            showAlertLogout(getString(R.string.settings_logout_alert));
        }
    };

    @Override
    public void onResume() {
        // Runs after onCreateView has set a plain title, and again on every resume, replacing the
        // title with the white GENTONA.otf-styled text.
        super.onResume();
        isVisible = true;
        int color2 = Color.parseColor("#FFFFFF");
        Spannable s2 = new SpannableString(getString(R.string.settings_title_text_view));
        s2.setSpan(new TypefaceSpanCustom(getContext(), "GENTONA.otf", color2), 0, getString(R.string.settings_title_text_view).length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        settingsActivity.setTitle(s2);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a notification list arriving while another screen is shown does not
        // replace that screen.
        isVisible = false;
    }

    // --------------------------------------------------------------------------
    // Efecto para boton de cerrar session
    // --------------------------------------------------------------------------
    private View.OnTouchListener onTouch =  new View.OnTouchListener() {
        @Override
        @TargetApi(11)
        public boolean onTouch(View view, MotionEvent event) {
            // Dims the button to half opacity on press and restores full opacity on release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            }else if (event.getAction() == MotionEvent.ACTION_UP) {
                view.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the click listener still gets the
            // tap.
            return false;
        }
    };

    // --------------------------------------------------------------------------
    // llamada al mashup de settings de notificaciones
    // --------------------------------------------------------------------------
    private void callNotificationMashup() {

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
                Context.MODE_PRIVATE);
        // Request parameters: the user id stored as userNC, the role taken from the profile
        // preference rather than roleId, and a fixed Spanish language code.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("userNC", prefs.getString("userNC", ""));
        data.put("roleId", prefs.getString("profile", ""));
        data.put("lang", "es");

        // Non-cancelable, indeterminate progress dialog handed to the task; this method itself
        // never shows or dismisses it.
        ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setCancelable(false);
        loading.setIndeterminate(true);
        loading.setMessage(getString(R.string.loading));

        SettingsTask settingsTask = new SettingsTask(getActivity(), loading);
        settingsTask.setFragment(this);


        // The action string selects the request type, and the mashup name comes from ModulesModel
        // under module "notification", key "get_categories".
        settingsTask.executeTask("ACTION_GET_NOTIFICATION_PREFERENCES",ModulesModel.getInstance().getMashupName("notification", "get_categories"),data);
    }

    /**
     * Builds the notification settings screen from the given list and swaps it in only while
     * isVisible is true.
     */
    public void notificationSettings(List<SettingsNotificationVO> listSetting) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SettingsNotificationsFragment notificationsFragment = new SettingsNotificationsFragment();

        Bundle bundle = new Bundle();
        // The cast requires the runtime list to implement Serializable, as ArrayList does;
        // otherwise ClassCastException is thrown before anything is shown.
        bundle.putSerializable("com.melralor.content", (Serializable) listSetting);
        notificationsFragment.setArguments(bundle);

        // When the list screen is not showing, the new fragment is built and then dropped without
        // any transaction.
        if (isVisible) {
            fragmentTransaction.replace(R.id.main_container, notificationsFragment);
            // Naming the back-stack entry "CONFIG" lets Back return from the notification screen
            // to this list.
            fragmentTransaction.addToBackStack("CONFIG");
            fragmentTransaction.commit();
            // Runs the commit at once instead of on a later pass of the main thread, so the new
            // fragment is in place when this method returns.
            fragmentManager.executePendingTransactions();

        }
    }

    // --------------------------------------------------------------------------
    // Comportamiento de Performance Settings
    // --------------------------------------------------------------------------
    private void performanceSettings() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        SettingPerformanceFragment settingPerformanceFragment = new SettingPerformanceFragment();
        // replace removes this list fragment's view. addToBackStack("PERFORMANCE") lets Back bring
        // it back, which calls onCreateView and onResume again.
        fragmentTransaction.replace(R.id.main_container, settingPerformanceFragment);
        fragmentTransaction.addToBackStack("PERFORMANCE");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

    }

    // --------------------------------------------------------------------------
    // Comportamiento en About Us Settings
    // --------------------------------------------------------------------------
    private void aboutUsSettings() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        SettingsAboutUsFragment aboutUs = new SettingsAboutUsFragment();
        // Same replace-and-back-stack pattern, under the entry name "ABOUT".
        fragmentTransaction.replace(R.id.main_container, aboutUs);
        fragmentTransaction.addToBackStack("ABOUT");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

    }

    // --------------------------------------------------------------------------
    // Comportamiento en Help Settings
    // --------------------------------------------------------------------------
    private void helpSettings() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Passes this fragment's own arguments on unchanged, so the help screen receives the same
        // "com.melralor.key". It may be null if this fragment had no arguments.
        Bundle bundle = this.getArguments();
        SettingsHelpFragment settingsHelp = new SettingsHelpFragment();
        settingsHelp.setArguments(bundle);
        // Back returns to this list through the "HELP" back-stack entry.
        fragmentTransaction.replace(R.id.main_container, settingsHelp);
        fragmentTransaction.addToBackStack("HELP");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

    }

    // --------------------------------------------------------------------------
    // Comportamiento en Aviso de Privacidad Settings
    // --------------------------------------------------------------------------
    private void privacyNoticeSettings() {

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String strUrl = "";
        try {
            // A missing urls preference gives an empty string, which JSONObject rejects with
            // JSONException, and a JSON object without a "privacy" key throws the same way. In
            // both cases strUrl stays empty and the web view is still started.
            JSONObject jsonUrls = new JSONObject(prefs.getString("urls", ""));
            strUrl = jsonUrls.getString("privacy");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The web view receives its URL, title and screen name through these three extras.
        Intent intent = new Intent(getActivity(), MelralorWebView.class);
        intent.putExtra("melralor.KEY_URL", strUrl);
        intent.putExtra("melralor.KEY_TITLE", getString(R.string.settings_privacy_title_text_view));
        intent.putExtra("melralor.KEY_SCREEN_NAME", "PRIVACY");
        startActivity(intent);
    }

    // --------------------------------------------------------------------------
    // Alerta de cerrar sesion --
    // --------------------------------------------------------------------------
    private void showAlertLogout(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder((getActivity()));
        builder.setMessage(message);
        // A null listener makes the No button just close the dialog.
        builder.setNegativeButton(getString(R.string.btn_no), null);
        builder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                signOut();
            }
        });
        builder.show();
    }

    /**
     * Public entry to the logout flow; the confirmation dialog calls it after the user taps Yes.
     */
    public void signOut() {
        gotoLogoutActivity();
    }

    /**
     * Redirecciona a logout
     */
    private void gotoLogoutActivity() {
        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(),
                Context.MODE_PRIVATE);
        // Removes the notification model stored under the id in the profile preference, the same
        // value callNotificationMashup sends as roleId.
        NotificationCoreModel.getInstance().removeModel(prefs.getString("profile", ""));

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // No addToBackStack here, so Back cannot undo the switch to the logout fragment.
        fragmentTransaction.replace(R.id.main_container, new LogoutSAMLFragmant());
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();


    }
}

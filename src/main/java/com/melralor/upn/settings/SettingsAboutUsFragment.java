package com.melralor.upn.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;

/**
 * implements the settings about interface
 */

public class SettingsAboutUsFragment extends FragmentMelralor{

    private static final String SCREEN_NAME = "SETTINGS ABOUT US";
    SettingsActivity settingsActivity;
    /**
     * Called when Fragment is shown in the view.
     * This method is responsible for
     * assigning label to the action bar
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_about_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        settingsActivity = (SettingsActivity) getActivity();
        settingsActivity.setTitle(getString(R.string.settings_aboutus_title_text_view));
        //getting app version name from the package manager
        String versionName =  getString(R.string.settings_version_name);
        PackageInfo pInfo = null;
        // If the package lookup fails, only the label prefix is shown.
        try {
            pInfo = settingsActivity.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = versionName+pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tvVersion = (TextView) view.findViewById(R.id.settings_version_name);
        tvVersion.setText(versionName);
        return view;
    }


    /**
     * Sets the screen name
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen name is in place when FragmentMelralor's onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}

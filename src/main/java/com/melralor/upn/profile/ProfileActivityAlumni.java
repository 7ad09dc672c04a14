package com.melralor.upn.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.profile.model.ProfileModel;
import com.melralor.upn.profile.model.ProfileVO;

/**
 * Hosts the alumni profile (ProfilefragmentAlumni) with the profile cached under the key of the
 * intent. After the profile is saved, ProfileTask fetches it again and calls refreshData, which
 * shows the new data in a fresh fragment (back in view mode).
 */
public class ProfileActivityAlumni extends ActivityMelralor {

    private static final String SCREEN_NAME = "PROFILE ALUMNI";

    public static String key;
    public static boolean isVisible;

    private ProfilefragmentAlumni profilefragmentAlumni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        isVisible = true;

        key = getIntent().getStringExtra("com.melralor.key");
        showProfile(ProfileModel.getInstance().getProfile(key));
    }

    private void showProfile(ProfileVO profile) {
        profilefragmentAlumni = new ProfilefragmentAlumni();
        Bundle args = new Bundle();
        args.putString("com.melralor.key", key);
        args.putSerializable("com.melralor.content", profile);
        profilefragmentAlumni.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_container, profilefragmentAlumni);
        // refreshData can come from a reply after the screen was left in the background.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public void refreshData(ProfileVO profile) {
        ProfilefragmentAlumni.profile = profile;
        showProfile(profile);
    }

    public ProfilefragmentAlumni getProfileFragmentAlumniInstance() {
        return profilefragmentAlumni;
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        ProfileModel.getInstance().removeModel();
    }

    @Override
    protected void onDestroy() {
        isVisible = false;
        super.onDestroy();
    }
}

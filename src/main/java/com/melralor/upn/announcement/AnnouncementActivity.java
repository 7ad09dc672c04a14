/*
 * Starts the announcement module from an intent holding a serializable map under
 * "com.melralor.content" and puts one fragment into R.id.main_container. onCreate reads the
 * appearance colors, key, type and optional course from that map, copies them into the fragment's
 * arguments and runs the transaction at once. The static context points at the live instance until
 * it is destroyed. When the app reports an update, onAppUpdated drops the cached announcement
 * model.
 */
package com.melralor.upn.announcement;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.MelralorAppStates;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.announcement.model.AnnouncementModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the announcement screens. The fragment shown is chosen by "com.melralor.type" in the launch
 * map.
 */
public class AnnouncementActivity extends ActivityMelralor implements SettingsHelp, MelralorAppStates {
    /**
     * Static, so it outlives the activity; onDestroy clears it only if no newer instance has
     * replaced it.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;


        Bundle bundle = getIntent().getExtras();
        // Without extras no fragment is shown. With extras, the "com.melralor.content" map must be
        // present, since objectMap is used without a null check.
        if (bundle != null) {
            // get the initializing configuration map from bundle
            Map<String, Object> objectMap = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            colorsMap = (HashMap) objectMap.get("appearance");
            String key;
            // A missing key becomes the empty string, a missing type falls back to TYPE_DASH, and
            // course stays null when absent.
            if (objectMap.containsKey("com.melralor.key")) {
                key = objectMap.get("com.melralor.key").toString();
            } else {
                key = "";
            }
            String type;
            if (objectMap.containsKey("com.melralor.type")) {
                type = objectMap.get("com.melralor.type").toString();
            } else {
                type = AnnouncementConstants.TYPE_DASH;
            }
            Object course;
            if (objectMap.containsKey("course")) {
                course = objectMap.get("course");
            } else {
                course = null;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle argumentBundle = new Bundle();
            // Key and type are always passed on; course is added only in the course and
            // new-announcement cases.
            argumentBundle.putSerializable("com.melralor.key", key);
            argumentBundle.putSerializable("com.melralor.type", type);
            // A type matching no case leaves the container empty and the transaction uncommitted.
            switch (type) {
                case AnnouncementConstants.TYPE_DASH:
                    AnnouncementListFragment AnnouncementListFragment = new AnnouncementListFragment();
                    AnnouncementListFragment.setArguments(argumentBundle);
                    // On recreation the fragment manager restores the earlier list fragment, so a
                    // new one is added only on a first start; the empty transaction is still
                    // committed.
                    if (savedInstanceState == null) {
                        fragmentTransaction.add(R.id.main_container, AnnouncementListFragment);
                    }
                    fragmentTransaction.commit();
                    // Runs the commit synchronously, so the fragment is attached before onCreate
                    // returns.
                    fragmentManager.executePendingTransactions();
                    break;
                case AnnouncementConstants.TYPE_COURSE:
                    AnnouncementListFragment AnnouncementListFragment2 = new AnnouncementListFragment();
                    // Course must be Serializable or null, or this cast throws ClassCastException.
                    argumentBundle.putSerializable("course", (Serializable) course);
                    AnnouncementListFragment2.setArguments(argumentBundle);
                    // Replace runs whether or not state was saved, so recreating the activity
                    // installs a new fragment over the restored one.
                    fragmentTransaction.replace(R.id.main_container, AnnouncementListFragment2);
                    fragmentTransaction.commit();
                    fragmentManager.executePendingTransactions();
                    break;
                case AnnouncementConstants.TYPE_NEW:
                    AnnouncementNewFragment AnnouncementNewFragment = new AnnouncementNewFragment();
                    argumentBundle.putSerializable("course", (Serializable) course);
                    AnnouncementNewFragment.setArguments(argumentBundle);
                    fragmentTransaction.replace(R.id.main_container, AnnouncementNewFragment);
                    fragmentTransaction.commit();
                    fragmentManager.executePendingTransactions();
                    break;
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Clearing only when the field still refers to this instance keeps a newer activity's
        // reference intact.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void removeModel() {
        AnnouncementModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {
        keyModule = AnnouncementConstants.KEY_MODULE;
    }

    @Override
    public HashMap<String, String> getHelp(String key) {
        return StyleMelralor.getHelpFromResource(Constants.CONTEXT, "announcement", "ann", key);
    }

    //Implements MelralorAppStates methods
    @Override
    public void onAppUpdated() {
        // After an app update the saved announcement model is discarded through removeModel.
        removeModel();
    }
}

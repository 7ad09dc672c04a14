package com.melralor.upn.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;

/**
 * The Activity that displays main container for all fragments in settings
 * section
 */
public class SettingsActivity extends ActivityMelralor {
    /**
     * Holds the most recently created instance. It is overwritten on every onCreate.
     */
    public static Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        context = this;
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        SettingsListFragment settingsListFragment = new SettingsListFragment();

        //Assign arguments to fragment
        settingsListFragment.setArguments(extras);

        //Instance of fragment manager
        FragmentManager fm = this.getSupportFragmentManager();

        //Instance of Fragment transaction
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        //Added new fragment in place of existing into the containerId container
        fragmentTransaction.replace(R.id.main_container, settingsListFragment);
        fragmentTransaction.commit();
        //Executes the pending transaction immediately
        fm.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {


    }
}

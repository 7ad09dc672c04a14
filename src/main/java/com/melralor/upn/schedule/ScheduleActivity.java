/*
 * Hosts the schedule screen. On a fresh start it puts a `ScheduleListFragment` in the main
 * container and passes the intent extras on as that fragment's arguments. Leaving the module
 * removes the `ScheduleModel` data.
 */
package com.melralor.upn.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.schedule.model.ScheduleModel;

public class ScheduleActivity extends ActivityMelralor {

    /**
     * Static, so it holds the most recently created `ScheduleActivity` for any code that reads it.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.main_activity);
        context = this;

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        // After recreation the fragment manager restores the fragment it already had, so adding
        // another one would stack a duplicate.
        if ( savedInstanceState != null ) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment scheduleFragment = new ScheduleListFragment();
        scheduleFragment.setArguments( b );
        transaction.add( R.id.main_container, scheduleFragment );
        transaction.commit();
        fm.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        // Clears the singleton `ScheduleModel`'s stored data.
        ScheduleModel.getInstance().removeModel();
    }
}

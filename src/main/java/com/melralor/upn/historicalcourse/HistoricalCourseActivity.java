/*
 * Launches one of two fragments into R.id.main_container. It picks AcademicRecordsFragment when
 * the content map's "com.melralor.type" equals TYPE_INFO, and HistoricalCourseListFragment
 * otherwise, including when the extras, the map or the type are absent.
 */
package com.melralor.upn.historicalcourse;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.historicalcourse.model.HistoricalCourseModel;

import java.util.HashMap;

/**
 * Hosts either the history list or the academic record screen, chosen by "com.melralor.type" in the
 * launch extras.
 */
public class HistoricalCourseActivity extends ActivityMelralor {

    /**
     * Static reference to the most recently created instance of this activity.
     */
    public static Context context;

    @Override
    public void setKeyModule() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the transaction, because the fragment is added to R.id.main_container
        // from this layout.
        setContentView(R.layout.main_activity);
        context = this;
        Bundle extras = getIntent().getExtras();
        // Default type. Any value other than TYPE_INFO, including an unknown string, also yields
        // the list.
        String type = HistoricalCourseConstants.TYPE_LIST;
        if(extras != null) {
            HashMap<String, String> content = (HashMap<String, String>) extras.getSerializable("com.melralor.content");
            if(content != null && content.containsKey("com.melralor.type")) {
                 type = content.get("com.melralor.type").toString();
            }
        }
        if (savedInstanceState != null) {
            // The fragment manager restores the previously added fragment.
            return;
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentMelralor fragment;
        if (HistoricalCourseConstants.TYPE_INFO.equals(type))  {
            fragment = new AcademicRecordsFragment();
        } else {
            fragment = new HistoricalCourseListFragment();
        }
        // The whole extras bundle is forwarded, so the fragment reads the same
        // "com.melralor.content" map.
        fragment.setArguments(extras);
        transaction.add(R.id.main_container, fragment);
        transaction.commit();
        // Runs the add right away, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }


    /**
     * Clears the shared HistoricalCourseModel singleton through its own removeModel.
     */
    @Override
    public void removeModel() {
        HistoricalCourseModel.getInstance().removeModel();
    }
}

/*
 * Hosts the course screens: on creation it shows the course list fragment in the main container
 * and passes it the launching intent's extras.
 */
package com.melralor.upn.course;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseModel;

public class CourseActivity extends ActivityMelralor {

    /**
     * Set to this activity in onCreate, so each new instance replaces the previous one.
     */
    static public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle args = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CourseListFragment fragmentCourseList = new CourseListFragment();
        fragmentCourseList.setArguments(args);
        ft.replace(R.id.main_container, fragmentCourseList);
        ft.commit();
        // Runs the replace at once instead of on the next main-loop pass.
        fm.executePendingTransactions();

    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        // Clears the cached course data through the course model singleton.
        CourseModel.getInstance().removeModel();
    }

}

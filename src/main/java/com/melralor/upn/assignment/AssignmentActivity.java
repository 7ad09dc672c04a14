/*
 * Hosts the assignment module: on a fresh start it places the task list fragment in the main
 * container and hands it the launching intent's extras. It clears the assignment model's cached
 * data when the core asks the module to drop its model.
 */
package com.melralor.upn.assignment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.assignment.model.AssignmentModel;

/**
 * Main class of module
 */
public class AssignmentActivity extends ActivityMelralor {
	public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Static reference to the live activity, replaced on each creation.
        context = this;

        // After recreation the fragment manager restores the existing list fragment, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Bundle bundle = getIntent().getExtras();

		Fragment fragment = new AssignmentListFragment();
		// The intent extras, such as the filter key and an optional course, become the list
		// fragment's arguments.
		fragment.setArguments(bundle);

        fragmentTransaction.add(R.id.main_container, fragment);

        fragmentTransaction.commit();
        // Runs the commit at once so the fragment exists as soon as onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {
        AssignmentModel.getInstance().removeModel();
    }
}

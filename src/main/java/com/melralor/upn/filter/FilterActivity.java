/*
 * Hosts the filter list screen by passing the launching intent's extras as arguments to a new
 * FilterListFragment placed in the main container. It clears the filter model when the base class
 * asks for it.
 */
package com.melralor.upn.filter;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.filter.model.FilterModel;

public class FilterActivity extends ActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        Bundle content = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FilterListFragment fragment = new FilterListFragment();
        fragment.setArguments(content);
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the commit at once instead of leaving it queued on the main thread.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        FilterModel.getInstance().removeModel();
    }
}

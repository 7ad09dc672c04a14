/*
 * Single-fragment screen that places NewsListFragment in the main container and forwards the
 * launch extras as its arguments, so the fragment can read "com.melralor.key". The title comes
 * from a string resource, and screenName is set before any fragment work.
 */
package com.melralor.upn.news;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.news.model.NewsModel;

/**
 * News screen, opened from the three dashboards with extra "com.melralor.key" (the dashboard's
 * key). It hosts NewsListFragment, which gets the intent extras as arguments.
 */
public class NewsActivity extends ActivityMelralor {

    private static final String SCREEN_NAME = "NEWS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        screenName = SCREEN_NAME;
        setTitle(getString(R.string.news_title));

        // On recreation the fragment manager restores the earlier fragment with its arguments, so
        // adding one again would swap it for a fresh copy.
        if (savedInstanceState == null) {
            NewsListFragment fragment = new NewsListFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, fragment);
            ft.commit();
        }
    }

    @Override
    public void removeModel() {
        NewsModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {

    }
}

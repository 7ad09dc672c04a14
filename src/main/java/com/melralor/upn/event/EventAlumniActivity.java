/*
 * Hosts the event list screen. onCreate reads an optional key and type from a serialized map in
 * the launching intent and passes them, along with a fixed filter key, to an
 * EventActualListFragment that it adds to the main container. Before the fragment is added, it
 * publishes itself and its action bar through static fields. It also supplies the base activity
 * with the module key and a way to clear the shared EventModel.
 */
package com.melralor.upn.event;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.event.model.EventModel;

import java.util.HashMap;

public class EventAlumniActivity extends ActivityMelralor {
    private Bundle extra;
    public static ActionBar mActionBar;
    public static Context context;
    /**
     * Defaults to the alumni marker; it is replaced only when the intent's map carries a type
     * entry.
     */
    String type = "com.melralor.alumni";
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context=this;
        extra = getIntent().getExtras();
        if (extra != null) {
            // The whole payload arrives as one serializable map under the content key; key stays
            // null when the map has no key entry.
            HashMap<String, Object> map = (HashMap<String, Object>) extra.getSerializable("com.melralor.content");
            if (map.containsKey("com.melralor.key")) {
                key = map.get("com.melralor.key").toString();
            }
            if (map.containsKey("com.melralor.type")) {
                type = map.get("com.melralor.type").toString();
            }
        }
        mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.melralor.key", key);
        bundle.putSerializable("com.melralor.type", type);
        bundle.putString("filterKey", "-EVENTS");
        EventActualListFragment eventListFragment = new EventActualListFragment();
        eventListFragment.setArguments(bundle);
        ft.add(R.id.main_container, eventListFragment);
        //Once you've assembled the transaction, you finalize it with this method.
        ft.commit();
        // Runs the commit at once, so the list fragment is attached before onCreate returns rather
        // than on a later main-thread pass.
        fm.executePendingTransactions();
    }
    @Override
    public void removeModel() {
        // Clears the shared EventModel singleton when the base activity asks this module to drop
        // its data.
        EventModel.getInstance().removeModel();
    }
    @Override
    public void setKeyModule() {
        // Same value as EventConstants.KEY_MODULE.
        this.keyModule = "event";
    }

}

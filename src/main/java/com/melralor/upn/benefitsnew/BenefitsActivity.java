/*
 * Hosts the benefits screens. On creation it shows the category list fragment in main_container
 * and hands it the launch extras. Its removeModel clears the benefits model by calling that
 * model's own removeModel.
 */
package com.melralor.upn.benefitsnew;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.benefitsnew.model.BenefitsModel;

public class BenefitsActivity extends ActivityMelralor {
    //fields
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        // Held in a static field so other classes can reach this activity's context. It is
        // overwritten each time onCreate runs.
        context             = this;
        Bundle extras       = getIntent().getExtras();
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction tx = mgr.beginTransaction();

        BenefitsCategoryListFragment frag = new BenefitsCategoryListFragment();
        // Launch extras, including the key read under "com.melralor.key", pass to the first
        // fragment.
        frag.setArguments(extras);
        tx.replace(R.id.main_container, frag);
        tx.commit();
        // Runs the replace now, so the fragment is attached before onCreate returns.
        mgr.executePendingTransactions();
    }

    @Override public void setKeyModule() {

    }

    @Override
    public void removeModel(){
        BenefitsModel.getInstance().removeModel();
    }
}

package com.melralor.upn.benefits;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.upn.R;
import com.melralor.upn.benefits.model.BenefitsModel;

/**
 * See {@link BenefitsCategoryUserPreferencesFragment} for routine devoted to
 * setting Benefits User Notifications
 * review BenefitsConstants for constants declarations and other associated
 * actors
 */

public class BenefitsActivity extends ActivityMelralor {
	BenefitsRegionUserPreferencesFragment benefitsRegionUserPreferencesFragment;
	BenefitsCategoryUserPreferencesFragment benefitsCategoryUserPreferencesFragment;
	public static ActionBar mActionBar;
	/**
	 * Holds the activity itself in a static field, so it refers to the latest created
	 * BenefitsActivity until that activity is destroyed.
	 */
	public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        findViewById(R.id.main_separator).setVisibility(View.GONE);
        context = BenefitsActivity.this;

		/**
		 * reset notification status with given key
		 */
        NotificationCore.markRead("ben", null, null);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		BenefitsListFragment fragment = new BenefitsListFragment();
		// Passes the launching intent's extras straight to the list fragment as its arguments.
		fragment.setArguments(getIntent().getExtras());
		ft.add(R.id.main_container, fragment);
		ft.commit();
        // Runs the add right away, so the list fragment exists when onCreate returns.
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
	public void removeModel() {
		//Removal of Benefits Model directly
		BenefitsModel.getInstance().removeModel();
		
	}

	@Override
	public void setKeyModule() {
		// Same value as BenefitsConstants.KEY_BENEFITS.
		keyModule = "benefits";
	}
    
}

/*
 * Hosts the category and region notification-preference fragments behind two action-bar tabs and
 * swaps them in main_container. Both fragments are created once in onCreate and share the
 * launching intent's extras as their arguments. The category fragment is shown first. The activity
 * and its action bar are kept in static fields, which onDestroy clears only if they still point to
 * this instance.
 */
package com.melralor.upn.benefits;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.benefits.model.BenefitsNotificationModel;

public class BenefitsPreferencesActivity extends ActivityMelralor implements ActionBar.TabListener{

	public static Context context;

	public static ActionBar mActionBar;
	BenefitsCategoryUserPreferencesFragment benefitsCategoryUserPreferencesFragment;
	BenefitsRegionUserPreferencesFragment benefitsRegionUserPreferencesFragment;

	private static final String SCREEN_NAME="BENEFITS PREFERENCES";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);
		View view=findViewById(R.id.main_separator);
		view.setVisibility(View.GONE);
		ActionBar.Tab tab;

		context=this;

		mActionBar = getSupportActionBar();
		// Tab navigation mode is required before the tabs added below are shown as action-bar
		// tabs.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// These tags are what onTabSelected compares to pick a fragment. Any tag other than
		// "categoryList" shows the region fragment.
		tab= mActionBar.newTab().setText(getString(R.string.benefits_tab_category)).setTag("categoryList").setTabListener(this);
		ActionBar.Tab tab2= mActionBar.newTab().setText(getString(R.string.benefits_tab_region)).setTag("regionList").setTabListener(this);
		mActionBar.addTab(tab);
		mActionBar.addTab(tab2);

		benefitsCategoryUserPreferencesFragment=new BenefitsCategoryUserPreferencesFragment();
		benefitsRegionUserPreferencesFragment=new BenefitsRegionUserPreferencesFragment();

		// Both fragments get the same extras, so each reads the same "benefits" key.
		benefitsCategoryUserPreferencesFragment.setArguments(getIntent().getExtras());
		benefitsRegionUserPreferencesFragment.setArguments(getIntent().getExtras());

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The category tab's fragment is placed immediately. executePendingTransactions runs the
		// replace before onCreate returns.
		ft.replace(R.id.main_container, benefitsCategoryUserPreferencesFragment);
		ft.commit();
		fm.executePendingTransactions();

	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced these statics, so they are cleared only when
		// they still refer to this activity.
		if (context == this) {
			context = null;
			mActionBar = null;
		}
		super.onDestroy();
	}

	@Override
	public void removeModel() {
		BenefitsNotificationModel.getInstance().removeModel();
	}

	@Override
	public void setKeyModule() {keyModule = "benefits";}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		// The null check makes tab callbacks that arrive before onCreate has built the fragments
		// do nothing.
		if(benefitsCategoryUserPreferencesFragment!=null) {
			FragmentManager fm =getSupportFragmentManager();
			FragmentTransaction ft =fm.beginTransaction();

			if(tab.getTag().equals("categoryList")){		
				ft.replace(R.id.main_container, benefitsCategoryUserPreferencesFragment);
				ft.commit();
			} else {
				ft.replace(R.id.main_container, benefitsRegionUserPreferencesFragment);
				ft.commit();
			}
		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {


	}
}

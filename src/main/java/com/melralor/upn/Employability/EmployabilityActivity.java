/*
 * Hosts the employability screens. onCreate shows the main layout and stores this activity in the
 * static context. It then passes the intent extras to a new EmployabilityListFragment1 placed in
 * main_container. onDestroy clears context, and removeModel hands off to the EmployabilityModel
 * singleton.
 */
package com.melralor.upn.Employability;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.Employability.model.EmployabilityModel;
import com.melralor.upn.R;

public class EmployabilityActivity extends ActivityMelralor { // NOSONAR
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		context = this;
		Bundle bundle =  this.getIntent().getExtras();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		EmployabilityListFragment1 fragment = new EmployabilityListFragment1();
		fragment.setArguments(bundle);
		transaction.replace(R.id.main_container, fragment);
		transaction.commit();
		// Runs the replace at once, so the list fragment is attached before onCreate returns.
		fragmentManager.executePendingTransactions();
	}
	
	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer instance's reference survives an older
		// one's destruction.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	public void removeModel() {
		EmployabilityModel.getInstance().removeModel();
	}

	@Override
	public void setKeyModule() {
	}

	
}

/*
 * Hosts the regulation screens in main_container. On first creation it starts with a
 * RegulationsListFragment that receives the launching intent's extras as its arguments, and later
 * screens replace it from the fragments themselves. The static context points at the newest
 * instance.
 */
package com.melralor.upn.regulation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.regulation.model.RegulationModel;

/**
 * The Class RegulationActivity.
 */
public class RegulationActivity extends ActivityMelralor {

	public static Context context;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melralor.appcore.core.ActivityMelralor#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Set before the early return so that a recreated activity also replaces the stored
		// reference.
		context = this;
		// On recreation the fragment manager restores the previous fragments, so adding the list
		// again would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}

		Bundle extras = getIntent().getExtras();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		RegulationsListFragment fragment = new RegulationsListFragment();
		fragment.setArguments(extras);
		transaction.replace(R.id.main_container, fragment);
		transaction.commit();
		fragmentManager.executePendingTransactions();
	}


	/* (non-Javadoc)
	 * @see com.melralor.appcore.core.ActivityMelralor#setKeyModule()
	 */
	@Override
	public void setKeyModule() {
	}

	/* (non-Javadoc)
	 * @see com.melralor.appcore.core.ActivityMelralor#removeModel()
	 */
	@Override
	public void removeModel() {
		RegulationModel.getInstance().removeModel();
	}

}

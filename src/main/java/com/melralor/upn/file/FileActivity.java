package com.melralor.upn.file;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.file.model.FileModel;

/**
 * The Class FileActivity.
 * 
 * 
 */
public class FileActivity extends ActivityMelralor {

	/** The context. */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);
		// Kept in a static field so other classes can reach the activity through
		// FileActivity.context.
		context = this;

		Bundle extras;

		extras = getIntent().getExtras();

		// creating Frag Man to set up first fragment
		FragmentManager fragMan = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		FileListFragment fragList = new FileListFragment();
		// The intent extras become the fragment's arguments; it reads "com.melralor.key" and
		// "course" from them.
		fragList.setArguments(extras);
		if (savedInstanceState == null) {
			fragTransaction.add(R.id.main_container, fragList);
			fragTransaction.commit();
			// Runs the add at once so the list fragment is attached before onCreate returns.
			fragMan.executePendingTransactions();
		}
	}

	@Override
	protected void onDestroy() {
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melralor.appcore.core.ActivityMelralor#setKeyModule()
	 */
	@Override
	public void setKeyModule() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melralor.appcore.core.ActivityMelralor#removeModel()
	 */
	@Override
	public void removeModel() {
		FileModel.getInstance().removeModel();
	}

}

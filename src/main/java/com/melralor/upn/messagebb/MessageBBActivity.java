package com.melralor.upn.messagebb;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.messagebb.model.MessageBBModel;

import java.util.HashMap;

/**
 * Hosts the course/dashboard messages. For "TYPE_DASH" and "TYPE_COURSE" it shows two tabs, the
 * inbox (tab 0) and the sent messages (tab 1); for "TYPE_NEW" it shows the compose screen alone.
 * The launch extras, holding the "com.melralor.content" map, are handed to the fragments as their
 * arguments.
 */
public class MessageBBActivity extends ActivityMelralor implements TabLayout.OnTabSelectedListener {

	/**
	 * Set by MessageBBTask after a message is sent from a compose screen. The list fragments read it
	 * in onActivityResult, which runs before onResume, and onResume clears it.
	 */
	public static boolean forceRefresh;

	public TabLayout tabLayout;

	private MessageBBListFragment inboxFragment;
	private MessageBBListSentFragment sentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagebb_activity);

		Bundle args = getIntent().getExtras();
		String type = "TYPE_DASH";
		if (args != null) {
			HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.content");
			if (content != null && content.containsKey("com.melralor.type")) {
				type = content.get("com.melralor.type").toString();
			}
		}

		tabLayout = findViewById(R.id.tabs);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment;

		if ("TYPE_NEW".equals(type)) {
			tabLayout.setVisibility(View.GONE);
			fragment = new MessageBBNewFragment();
		} else {
			inboxFragment = new MessageBBListFragment();
			sentFragment = new MessageBBListSentFragment();
			sentFragment.setArguments(args);
			// Adding the first tab selects it before the listener is attached, so the inbox is
			// placed here rather than from onTabSelected.
			tabLayout.addTab(tabLayout.newTab().setText(R.string.messagebb_tab_inbox));
			tabLayout.addTab(tabLayout.newTab().setText(R.string.messagebb_tab_sent));
			tabLayout.addOnTabSelectedListener(this);
			fragment = inboxFragment;
		}
		fragment.setArguments(args);
		transaction.replace(R.id.main_container, fragment);
		transaction.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.main_container, tab.getPosition() == 1 ? sentFragment : inboxFragment);
		transaction.commit();
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		forceRefresh = false;
	}

	@Override
	public void removeModel() {
		MessageBBModel.getInstance().removeModel();
	}

	@Override
	public void setKeyModule() {

	}
}

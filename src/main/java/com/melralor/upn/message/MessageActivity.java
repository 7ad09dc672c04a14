/*
 * Hosts the messaging screens: it reads an optional message type from the launch extras and places
 * either the new-message fragment or the message list fragment into the main container.
 */
package com.melralor.upn.message;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.message.model.MessageModel;

import java.util.HashMap;

public class MessageActivity extends ActivityMelralor{

	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		FragmentManager fragmentManager;
		FragmentTransaction traction;
		
		// Static, so the most recently created activity can be reached as a Context without an
		// instance.
		context=this;
		// type stays null when the extras or the "com.melralor.type" entry are absent, and null
		// selects the list.
		MessageConstants.TYPE type = null;
		Fragment fragment;

		Bundle args = getIntent().getExtras();

		if(args != null){
			// The extras carry a serialized map under "com.melralor.content", and the type lives
			// inside that map.
			HashMap<String,Object> parameters = (HashMap<String,Object>) args.getSerializable("com.melralor.content");
			if(parameters != null && parameters.containsKey("com.melralor.type")){
				type = (MessageConstants.TYPE) parameters.get("com.melralor.type");
			}
		}

		fragmentManager = getSupportFragmentManager();
		traction = fragmentManager.beginTransaction();

		// Only NEW opens the new-message fragment; DASH, COURSE, TYPE_ALUMNI and null all show the
		// list, and both fragments receive the full extras bundle.
		if(MessageConstants.TYPE.NEW==type){
			fragment = new MessageNewFragment();
			fragment.setArguments(args);
			traction.replace(R.id.main_container, fragment);
		}
		else{
			fragment = new MessageListFragment();
			fragment.setArguments(args);
			traction.replace(R.id.main_container, fragment);
		}
		
		traction.commit();
		// Runs the commit at once so the fragment is attached before onCreate returns.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void removeModel() {

		// Clearing this module's data is delegated to the shared MessageModel singleton.
		MessageModel.getInstance().removeModel();
	}

	@Override
	public void setKeyModule() {
		
	}
}

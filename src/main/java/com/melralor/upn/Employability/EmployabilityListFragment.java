/*
 * Shows the employability menu layout with a white background and sets the screen title. It keeps
 * a static reference to the hosting activity. Of the three rows it looks up, only the coach row
 * gets a click listener, which opens ContactUsActivity with a fixed key.
 */
package com.melralor.upn.Employability;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.contactus.ContactUsActivity;

public class EmployabilityListFragment extends FragmentMelralor {

	/**
	 * Static, so it outlives this view; set anew on each onCreateView.
	 */
	public static EmployabilityActivity activity;
	
	/**
	 * Definición del nombre de la pantalla
	 */
	private static final String SCREEN_NAME = "NEWS LIST";
	
	//Variable para views
	LinearLayout coach;
	LinearLayout linksInterest;
	LinearLayout home;
	
	@Override
	@TargetApi(14)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewMain = inflater.inflate(R.layout.employability_list_view_normal_p_style1, container, false);
		viewMain.setBackgroundColor(getResources().getColor(android.R.color.white));

		screenName = SCREEN_NAME;
		
		// The cast throws if this fragment is hosted by any activity other than
		// EmployabilityActivity.
		activity = (EmployabilityActivity) getActivity();
		activity.setTitle(getString(R.string.dash_employability));
		
		coach = (LinearLayout) viewMain.findViewById(R.id.coach_profesional);
		linksInterest = (LinearLayout) viewMain.findViewById(R.id.links_interest);
		home = (LinearLayout) viewMain.findViewById(R.id.home);
		
		// The listener below is a field, so it exists before this line attaches it.
		coach.setOnClickListener(loadCoachProfessional);
		
		return viewMain;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	//Def onclick de coach
	private View.OnClickListener loadCoachProfessional = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens ContactUsActivity with a fixed key under "com.melralor.key", the extra that the
			// screens read their key from.
			Intent contactUsIntent = new Intent(getActivity(), ContactUsActivity.class);
			String key = "com.melralor.dashProfessor";
			contactUsIntent.putExtra("com.melralor.key", key);
	        startActivity(contactUsIntent);
		}
	};
}

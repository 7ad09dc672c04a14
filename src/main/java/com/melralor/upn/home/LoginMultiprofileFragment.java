/*
 * Shows the profile picker: one button for each role whose stored ROLE_ flag is set, plus an extra
 * panel hidden only when all three flags are set. Tapping a role sends a MULTIPROFILE request
 * through HomeTask with the stored credentials and device data, while a static progress dialog
 * that HomeTask shows and dismisses blocks the screen. On success HomeTask calls loadDashboard,
 * which returns result 200 to the caller when the picker was opened for a profile change, or
 * otherwise restarts HomeActivity so it reads the newly stored role. Touch listeners dim each
 * button while pressed.
 */
package com.melralor.upn.home;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.upn.R;

import java.util.HashMap;

/**
 * Clase encargada de contener el control de la logica para cargar la vista de la seleccion de
 * roles
 */
public class LoginMultiprofileFragment extends FragmentMelralor {
	/**
	 * Assigned to screenName in onCreate.
	 */
	private static final String SCREEN_NAME = "MULTIPROFILE";

	/**
	 * Static so HomeTask can reach it without a reference; it is replaced on each onCreateView, so
	 * it always holds the dialog of the most recent view.
	 */
	public static ProgressDialog mProgressDialog; // indicador de carga durante la peticion
	/**
	 * Read by loadDashboard to choose between returning a result and relaunching HomeActivity.
	 */
	private boolean changeProfile; //indica si se viene de un cambio de perfil, por defecto es false

	/**
	 * Este metodo es el responsable de cargar la vista principal del fragment donde
	 * se especifica el layout asociado a este fragment.
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,	Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.login_multiprofile_view_normal_p_style1, container, false);

		// Reset on each view creation so a value left from an earlier view is not reused when
		// there are no arguments; a missing key also yields false.
		changeProfile = false;

		Bundle b = getArguments();
		if (b != null) {
			changeProfile = b.getBoolean(HomeConstants.CHANGE_PROFILE);
		}

		RelativeLayout multiprofileStudentButton = (RelativeLayout)rootView.findViewById(R.id.multiprofile_student);
		RelativeLayout multiprofileProfessorButton = (RelativeLayout)rootView.findViewById(R.id.multiprofile_professor);
		RelativeLayout multiprofileAlumniButton = (RelativeLayout)rootView.findViewById(R.id.multiprofile_alumni);
		RelativeLayout multiprofileExtra = (RelativeLayout) rootView.findViewById(R.id.multiprofile_extra);

		
		SharedPreferences sharedPreference = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		// Missing flags default to false, so with nothing stored no role button shows and only the
		// extra panel is visible.
		Boolean ROLE_ALUMNI = sharedPreference.getBoolean("ROLE_ALUMNI", false);
		Boolean ROLE_STUDENT = sharedPreference.getBoolean("ROLE_STUDENT", false);
		Boolean ROLE_PROFFESOR = sharedPreference.getBoolean("ROLE_PROFFESOR", false);

		// Visible by default; the check below hides it only when all three role flags are true.
		multiprofileExtra.setVisibility(View.VISIBLE);


		// Si el boolean es verdadero entonces el boton del Alumno se muestra
		if (ROLE_ALUMNI) {
			multiprofileAlumniButton.setVisibility(View.VISIBLE);
		} else {
			multiprofileAlumniButton.setVisibility(View.GONE);
		}

		// Si el boolean es verdadero entonces el boton del Estudiante se muestra
		if (ROLE_STUDENT) {
			multiprofileStudentButton.setVisibility(View.VISIBLE);
		} else {
			multiprofileStudentButton.setVisibility(View.GONE);
		}

		// Si el boolean es verdadero entonces el boton del Profesor se muestra
		if (ROLE_PROFFESOR) {
			multiprofileProfessorButton.setVisibility(View.VISIBLE);
		} else {
			multiprofileProfessorButton.setVisibility(View.GONE);
		}

		// For example, with only ROLE_STUDENT true, the student button and the extra panel show
		// and the other two buttons are gone.
		if (ROLE_ALUMNI && ROLE_STUDENT && ROLE_PROFFESOR) {
			multiprofileExtra.setVisibility(View.GONE);
		}


		multiprofileStudentButton.setOnClickListener(onClickStudent);
		multiprofileProfessorButton.setOnClickListener(onClickProfessor);
		multiprofileAlumniButton.setOnClickListener(onClickAlumni);
		
		
		String message = getString(R.string.loading);
		// Not cancelable, so only HomeTask's dismiss calls or onDestroyView close it.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		
		// Touch dimming is attached only above API 10, since setAlpha needs API 11.
		if(Constants.API > 10){
			multiprofileStudentButton.setOnTouchListener(onTouch);
			multiprofileProfessorButton.setOnTouchListener(onTouch);
			multiprofileAlumniButton.setOnTouchListener(onTouch);
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// screenName is assigned before super.onCreate runs.
		this.screenName=SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Closes a dialog still on screen when the view goes away, so it does not outlive its
		// window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroyView();
	}
	
	/**
	 * Missing preferences are sent as empty strings; the OS version comes from the JVM's
	 * os.version property.
	 */
	private HashMap getParameters(){
		HashMap parameters = new HashMap();
		SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		parameters.put("username", preferences.getString("username", ""));
		parameters.put("password", preferences.getString("password", ""));
		parameters.put("userData", preferences.getString("userData", ""));
		parameters.put("os_version", System.getProperty("os.version"));
		parameters.put("model", Build.MODEL);
		parameters.put("deviceId", UtilsMelralor.getUUID());
		
		return parameters;
	}
	
	/**
	 * A new HomeTask is built for each tap, and its role, profile and fragment are set before
	 * executeTask because the reply handler reads them.
	 */
	private void doLoginMultiprofile(String roleId, String profile){
		HomeTask loginTask = new HomeTask(getActivity());
		loginTask.setLoginMultiprofileFragment(this);
		loginTask.setRoleId(roleId);
		loginTask.setProfile(profile);

		HashMap parameters = getParameters();
		// The chosen profile is added on top of the shared login parameters.
		parameters.put("profile", profile);
		
		loginTask.executeTask("MULTIPROFILE", HomeConstants.AUTH_LOGIN_MULTIPROFILE_CLIENT, parameters);
	}
	
	/**
	 * Called by HomeTask after an OK reply has already stored the role. For a profile change it
	 * returns result 200 to the caller; otherwise it starts HomeActivity with CLEAR_TOP and no
	 * extras, so that activity loads the stored role, and then finishes this host.
	 */
	public void loadDashboard(){
		if(changeProfile) {
			Intent i = new Intent();
			getActivity().setResult(200, i);
			getActivity().finish();
		} else {
			Intent intent = new Intent(getActivity(), HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}
	}
	
	private View.OnClickListener onClickStudent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the matching role and profile pair; the professor and alumni listeners below
			// follow the same pattern.
			doLoginMultiprofile(Role.STUDENT.getRole(), Role.PROFILE_STUDENT.getRole());
		}
	};
	
	private View.OnClickListener onClickProfessor = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doLoginMultiprofile(Role.PROFESSOR.getRole(), Role.PROFILE_PROFESSOR.getRole());
		}
	};
	
	private View.OnClickListener onClickAlumni = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doLoginMultiprofile(Role.ALUMNI.getRole(), Role.PROFILE_ALUMNI.getRole());
		}
	};

	/**
	 * Listener para el cambio de la opacidad al hacer una interaccion tipo
	 * touch con la interfaz, para volver semitransparente la vista mientras se
	 * realiza un tap.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Dims the button to half opacity while pressed and restores it on release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.5f);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setAlpha(1f);
			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};
}

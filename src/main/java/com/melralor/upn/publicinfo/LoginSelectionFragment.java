/*
 * Entry screen offering three login paths. Student and alumni taps both start
 * AuthenticationSamlActivity with role and profile extras, alumni differing only in its role while
 * sharing the student profile. The professor tap swaps LoginFragment into main_container and puts
 * the change on the back stack. On API levels above 10 the three buttons also get a touch listener
 * that dims them while pressed.
 */
package com.melralor.upn.publicinfo;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.upn.R;

public class LoginSelectionFragment extends FragmentMelralor{

    private View.OnClickListener onClickStudent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), AuthenticationSamlActivity.class);
            // ROLE_ID_LOGIN and PROFILE_LOGIN are the keys AuthenticationSamlActivity reads in
            // onCreate, so both must be present.
            i.putExtra("com.melralor.key", "public");
            i.putExtra("ROLE_ID_LOGIN", Role.STUDENT.getRole());
            i.putExtra("PROFILE_LOGIN", Role.PROFILE_STUDENT.getRole());
            startActivity(i);
        }
    };

    private View.OnClickListener onClickProfessor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // replace plus addToBackStack lets Back return to this selection;
            // executePendingTransactions applies the swap at once instead of on a later main-loop
            // pass.
            FragmentManager fm =  LoginSelectionFragment.this.getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            LoginFragment fragment = new LoginFragment();
            ft.replace(R.id.main_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
            fm.executePendingTransactions();
        }
    };

    private View.OnClickListener onClickAlumni = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), AuthenticationSamlActivity.class);
            i.putExtra("com.melralor.key", "public");
            i.putExtra("ROLE_ID_LOGIN", Role.ALUMNI.getRole());
            // Alumni reuse the student profile; AuthenticationSamlActivity chooses the alumni
            // login method from the role alone.
            i.putExtra("PROFILE_LOGIN", Role.PROFILE_STUDENT.getRole());
            startActivity(i);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate and return the layout
        View layout = inflater.inflate(R.layout.login_multiprofile_view_normal_p_style1, container, false);
        RelativeLayout studentButton = (RelativeLayout) layout.findViewById(R.id.multiprofile_student);
        RelativeLayout professorButton = (RelativeLayout) layout.findViewById(R.id.multiprofile_professor);
        RelativeLayout alumniButton = (RelativeLayout) layout.findViewById(R.id.multiprofile_alumni);
        RelativeLayout extraButton = (RelativeLayout) layout.findViewById(R.id.multiprofile_extra);

        studentButton.setOnClickListener(onClickStudent);
        professorButton.setOnClickListener(onClickProfessor);
        alumniButton.setOnClickListener(onClickAlumni);

        String message = getString(R.string.loading);
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // setAlpha, used by onTouch, exists only from API 11, hence the guard.
        if (Constants.API > 10) {
            studentButton.setOnTouchListener(onTouch);
            professorButton.setOnTouchListener(onTouch);
            alumniButton.setOnTouchListener(onTouch);
        }

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Half opacity on press, full opacity on release; returning false leaves the event to the
     * click listeners set in onCreateView.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        @TargetApi(11)
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

}

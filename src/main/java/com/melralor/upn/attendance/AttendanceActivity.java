/*
 * Opens one attendance screen. onCreate reads the TYPE value from the HashMap stored under
 * "com.melralor.content" in the intent extras. It then adds the student or the professor fragment
 * into main_container and passes the whole extras Bundle as that fragment's arguments. The
 * activity keeps itself in a static context field until it is destroyed, and removeModel clears
 * both attendance models.
 */
package com.melralor.upn.attendance;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.attendance.model.AttendanceModel;
import com.melralor.upn.attendance.model.AttendanceModel_Professor_Students;

import java.util.HashMap;

/**
 * Hosts one attendance fragment, chosen by the "com.melralor.type" entry in the extras.
 */
public class AttendanceActivity extends ActivityMelralor {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
     * newer instance's value survives an older one's teardown.
     */
    public static Context context;
    boolean tabs;
    private AttendanceConstants.TYPE type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        tabs = false;

        Bundle extras = getIntent().getExtras();

        if (extras != null){
            // The extras must hold a HashMap under "com.melralor.content". The whole Bundle is also
            // passed on as the fragment's arguments.
            HashMap<String, Object> data = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");

            if (data.containsKey("com.melralor.type")){
                type = (AttendanceConstants.TYPE)data.get("com.melralor.type");
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Skipped on recreation, because the fragment manager restores the earlier fragment and
        // adding another would stack a second copy.
        if (savedInstanceState == null)
        switch (type) {
            case STUDENT_DASH:
                AttendanceStudentFragment studentFragment = new AttendanceStudentFragment();
                studentFragment.setArguments(extras);
                fragmentTransaction.add(R.id.main_container,studentFragment);
                fragmentTransaction.commit();
                // Runs the add at once instead of waiting for the next main-loop pass.
                fragmentManager.executePendingTransactions();
                break;
            case PROFESSOR_DASH:
                AttendanceProfessorStudentsFragment attendanceProfessorStudentsFragment = new AttendanceProfessorStudentsFragment();
                attendanceProfessorStudentsFragment.setArguments(extras);
                fragmentTransaction.add(R.id.main_container,attendanceProfessorStudentsFragment);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
                break;
            // SESSION_DETAIL and STUDENT_DETAIL add no fragment here.
            default:break;
        }

    }

    @Override
    public void removeModel() {
        AttendanceModel.getInstance().removeModel();
        AttendanceModel_Professor_Students.getInstance().removeModel();
    }

    /**
     * Left empty; this screen sets no module key.
     */
    @Override
    public void setKeyModule() {

    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}

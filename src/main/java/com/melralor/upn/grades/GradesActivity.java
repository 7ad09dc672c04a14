/*
 * Hosts the grades screens for one course. onCreate reads the key, type, course and a tabs flag
 * from the intent's "com.melralor.content" map, then shows a single GradesListFragment for
 * STUDENT_COURSE, or builds both professor fragments for PROFESSOR_COURSE and shows the activities
 * one first. When the tabs flag is set, two custom tab views are colored from ModulesModel, and
 * onTabSelected swaps the container between the two professor fragments and recolors the tabs. The
 * static context and mActionBar are set in onCreate and cleared in onDestroy only while they still
 * point at this instance. removeModel clears the five grades model singletons.
 */
package com.melralor.upn.grades;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.upn.R;
import com.melralor.upn.course.model.CourseVO;
import com.melralor.upn.grades.model.GradesModel;
import com.melralor.upn.grades.model.GradesProfessorActivitiesModel;
import com.melralor.upn.grades.model.GradesProfessorGradesByActivityModel;
import com.melralor.upn.grades.model.GradesProfessorGradesByStudentModel;
import com.melralor.upn.grades.model.GradesProfessorStudentsModel;

import java.util.HashMap;

/**
 * Acts as its own tab listener, so tab selection is handled in this class rather than by the
 * fragments.
 */
public class GradesActivity extends ActivityMelralor implements TabLayout.OnTabSelectedListener {
    /**
     * Chosen from the content map and switched on in onCreate. When extras exist it must be
     * present, because switching on a null enum throws a NullPointerException.
     */
    private GradesConstants.TYPE type;
    /**
     * Static and shared by every instance. onDestroy resets it only if it still refers to this
     * instance, so a newer instance's value survives when an older one is destroyed.
     */
    public static Context context;
    private String key;
    /**
     * Follows the same rule as context: it is cleared in onDestroy only while it still equals this
     * activity's own action bar.
     */
    public static ActionBar mActionBar;
    private CourseVO course;
    /**
     * The four colors are read from ModulesModel only when tabs are shown. Otherwise they stay 0
     * and are never used.
     */
    private int bgTabSelectedColor;
    private int bgTabNoselectedColor;
    private int textTabSelectedColor;
    private int textTabNoselectedColor;
    /**
     * view1 is the activities tab and view2 the students tab. onTabSelected recolors them, and
     * they exist only when hasTabs is true.
     */
    private View view1;
    private View view2;

    /**
     * Both professor fragments are created only in the PROFESSOR_COURSE branch. While both are
     * null, onTabSelected changes nothing.
     */
    private GradesProfessorActivitiesListFragment gradesProfessorActivitiesListFragment;
    private GradesProfessorStudentsListFragment gradesProfessorStudentsListFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.grade_activity);

        GradesActivity.context = this;
		Bundle extras = getIntent().getExtras();
        boolean hasTabs = false;
		if (extras != null) {
			// When extras exist, the "com.melralor.content" map must be present, or the containsKey
			// call below throws.
			HashMap<String, Object> requiredData = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");
            // Each entry is optional. A missing key leaves the field null, or false for hasTabs.
            if (requiredData.containsKey("com.melralor.key")) {
                key = (String) requiredData.get("com.melralor.key");
            }
            if (requiredData.containsKey("com.melralor.type")) {
                type = (GradesConstants.TYPE) requiredData.get("com.melralor.type");
            }
            if (requiredData.containsKey("course")) {
                course = (CourseVO) requiredData.get("course");
            }
            if (requiredData.containsKey("com.melralor.tabs")) {
                // This cast unboxes, so the entry, if present, must hold a non-null Boolean.
                hasTabs = (Boolean) requiredData.get("com.melralor.tabs");
            }

            /* General setup for the activity */
			mActionBar = this.getSupportActionBar();
            if (hasTabs) {

                // Tab views use background_color1 and text_color1_over_bg2 when selected, and
                // background_color2 and text_color2_over_bg2 when not.
                bgTabSelectedColor = ModulesModel.getInstance().getCustomColor("app", "background_color1");
                bgTabNoselectedColor = ModulesModel.getInstance().getCustomColor("app", "background_color2");
                textTabSelectedColor = ModulesModel.getInstance().getCustomColor("app", "text_color1_over_bg2");
                textTabNoselectedColor = ModulesModel.getInstance().getCustomColor("app", "text_color2_over_bg2");

                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                // The listener is registered before the tabs are added, so it already receives the
                // selection caused by adding the first tab.
                tabLayout.setOnTabSelectedListener(this);

                TabLayout.Tab tab1 = tabLayout.newTab();
                TabLayout.Tab tab2 = tabLayout.newTab();

                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view1 = vi.inflate(R.layout.event_tab, null);
                view2 = vi.inflate(R.layout.event_tab, null);


                // The starting colors mark the activities tab as selected, which matches the
                // activities fragment shown first in the professor branch.
                view1.findViewById(R.id.tab).setBackgroundColor(bgTabSelectedColor);
                view2.findViewById(R.id.tab).setBackgroundColor(bgTabNoselectedColor);
                ((TextView) view1.findViewById(R.id.text1)).setText(R.string.grades_tab_activities);
                ((TextView) view2.findViewById(R.id.text1)).setText(R.string.grades_tab_students);
                ((TextView) view1.findViewById(R.id.text1)).setTextColor(textTabSelectedColor);
                ((TextView) view2.findViewById(R.id.text1)).setTextColor(textTabNoselectedColor);
                tab1.setCustomView(view1);
                tab2.setCustomView(view2);

                // onTabSelected compares these tags. Any tag other than TAB_ACTIVITIES is treated
                // as the students tab.
                tab1.setTag(GradesConstants.TAB_ACTIVITIES);
                tab2.setTag(GradesConstants.TAB_STUDENT);

                // Adding the first tab to an empty TabLayout selects it and calls onTabSelected.
                // At this point both professor fragments are still null, so nothing happens, and
                // the first fragment comes from the switch below.
                tabLayout.addTab(tab1);
                tabLayout.addTab(tab2);
            } else {
                (findViewById(R.id.tabs)).setVisibility(View.GONE);
            }



            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle sendInfo = new Bundle();
            sendInfo.putSerializable("com.melralor.key", key);
            sendInfo.putSerializable("com.melralor.type", type);
            sendInfo.putSerializable("course", course);
            sendInfo.putBoolean("com.melralor.tabs", hasTabs);

			switch (type) {
				case STUDENT_COURSE:
                    // A fragment is added only on a fresh start. After recreation the fragment
                    // manager restores the fragment it already had, and adding again would stack a
                    // second copy in main_container.
                    if (savedInstanceState == null) {
                    GradesListFragment gradesListFragment = new GradesListFragment();
                    // Fragments receive the whole intent extras, so they read the
                    // "com.melralor.content" map themselves.
                    gradesListFragment.setArguments(extras);
                    fragmentTransaction.add(R.id.main_container, gradesListFragment);
                    fragmentTransaction.commit();
                    // Runs the add at once instead of leaving it queued until later.
                    fragmentManager.executePendingTransactions();
                    }
					break;
				case PROFESSOR_COURSE:
                    // Both fragments are rebuilt on every onCreate and receive the same extras.
                    // The students one is only attached when its tab is selected.
                    gradesProfessorActivitiesListFragment = new GradesProfessorActivitiesListFragment();
                    gradesProfessorActivitiesListFragment.setArguments(extras);
                    gradesProfessorStudentsListFragment = new GradesProfessorStudentsListFragment();
                    gradesProfessorStudentsListFragment.setArguments(extras);

                    // replace, not add, so anything restored into main_container is swapped out
                    // for the activities list.
                    fragmentTransaction.replace(R.id.main_container, gradesProfessorActivitiesListFragment);
                    fragmentTransaction.commit();
					break;
                // The other TYPE values attach no fragment here.
                default:
                    break;
			}
		}
	}

    @Override
    protected void onDestroy() {
        // Clears the shared statics only when they belong to this instance. A replacement activity
        // may already have set them.
        if (GradesActivity.context == this) {
            GradesActivity.context = null;
        }
        if (mActionBar != null && mActionBar == getSupportActionBar()) {
            mActionBar = null;
        }
        super.onDestroy();
    }

    @Override
    public void setKeyModule() {
        
    }


    @Override
    public void removeModel() {
        // Clears every grades model used by the student and professor screens.
        GradesModel.getInstance().removeModel();
        GradesProfessorActivitiesModel.getInstance().removeModel();
        GradesProfessorStudentsModel.getInstance().removeModel();
        GradesProfessorGradesByActivityModel.getInstance().removeModel();
        GradesProfessorGradesByStudentModel.getInstance().removeModel();
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Guards against the selection raised while tabs are added, when the fragments do not
        // exist yet.
        if (gradesProfessorActivitiesListFragment != null || gradesProfessorStudentsListFragment != null) {
            if (tab.getTag().equals(GradesConstants.TAB_ACTIVITIES)) {
                view1.findViewById(R.id.tab).setBackgroundColor(bgTabSelectedColor);
                view2.findViewById(R.id.tab).setBackgroundColor(bgTabNoselectedColor);
                ((TextView) view1.findViewById(R.id.text1)).setTextColor(textTabSelectedColor);
                ((TextView) view2.findViewById(R.id.text1)).setTextColor(textTabNoselectedColor);

                // replace without a back stack, so switching tabs never adds Back entries.
                fragmentTransaction.replace(R.id.main_container, gradesProfessorActivitiesListFragment);
                fragmentTransaction.commit();
            } else { //TAB_STUDENT
                view1.findViewById(R.id.tab).setBackgroundColor(bgTabNoselectedColor);
                view2.findViewById(R.id.tab).setBackgroundColor(bgTabSelectedColor);
                ((TextView) view1.findViewById(R.id.text1)).setTextColor(textTabNoselectedColor);
                ((TextView) view2.findViewById(R.id.text1)).setTextColor(textTabSelectedColor);

                fragmentTransaction.replace(R.id.main_container, gradesProfessorStudentsListFragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * No action is needed. The newly selected tab's handler recolors both views.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting a tab keeps the fragment already shown.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}

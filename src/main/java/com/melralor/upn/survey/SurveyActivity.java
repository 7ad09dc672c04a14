/*
 * Reads the screen type from a HashMap inside the extras. Only on a first creation whose type is
 * SURVEY_GENERAL does it add SurveyListFragment to main_container, with the full extras as its
 * arguments. removeModel hands off to both survey model singletons.
 */
package com.melralor.upn.survey;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.survey.model.SurveyModel;
import com.melralor.upn.survey.model.SurveyQuestionModel;

import java.util.HashMap;

/**
 * Hosts the survey screens in main_container. The extras hold a HashMap under
 * "com.melralor.content" with the screen type ("com.melralor.type") and the module key
 * ("com.melralor.key").
 */
public class SurveyActivity extends ActivityMelralor {

    /**
     * Stays null when the extras carry no type, and then no fragment is added.
     */
    private SurveyConstants.TYPE type;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("com.melralor.content")) {
            HashMap<String, Object> data = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");
            if (data != null && data.containsKey("com.melralor.type")) {
                type = (SurveyConstants.TYPE) data.get("com.melralor.type");
            }
        }

        // After a re-creation the fragment manager restores the screens itself.
        if (savedInstanceState == null && type == SurveyConstants.TYPE.SURVEY_GENERAL) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            SurveyListFragment listFragment = new SurveyListFragment();
            // The whole extras bundle is passed on, not just the inner map, so the list fragment
            // reads the same keys.
            listFragment.setArguments(extras);
            fragmentTransaction.add(R.id.main_container, listFragment);
            fragmentTransaction.commit();
            // Runs the add immediately instead of leaving it queued on the main thread.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void removeModel() {
        // Both survey models are cleared together, lists and questions alike.
        SurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {

    }
}

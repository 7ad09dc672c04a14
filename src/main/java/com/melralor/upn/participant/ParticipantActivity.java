package com.melralor.upn.participant;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.messagebb.MessageBBRecipientListFragment;
import com.melralor.upn.participant.model.ParticipantModel;

import java.util.HashMap;

/**
 * Participants of a course. The "com.melralor.content" map picks the screen: "TYPE_SELECTED_LIST"
 * shows the participants passed under "user"; "TYPE_LIST" and "TYPE_SELECT_LIST" show the roster of
 * the course under "course" (key = course id), the latter with selection.
 */
public class ParticipantActivity extends ActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        if (savedInstanceState != null) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        String type = ParticipantConstants.TYPE_LIST;
        if (extras != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");
            if (content != null && content.containsKey("com.melralor.type")) {
                type = content.get("com.melralor.type").toString();
            }
        }

        Fragment fragment;
        if (ParticipantConstants.TYPE_SELECTED_LIST.equals(type)) {
            fragment = new MessageBBRecipientListFragment();
        } else {
            fragment = new ParticipantListFragment();
        }
        // The fragments read the same "com.melralor.content" map from the whole extras.
        fragment.setArguments(extras);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.main_container, fragment);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {
        ParticipantModel.getInstance().removeModel();
    }
}

/*
 * Hosts a single ChatListFragment in main_container and passes the "com.melralor.key" extra to it
 * as a fragment argument. A missing extra is passed on as null. removeModel clears the ChatModel
 * cache.
 */
package com.melralor.upn.chat;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.chat.model.ChatModel;

public class ChatActivity  extends ActivityMelralor {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        String key = getIntent().getStringExtra("com.melralor.key");


        /**
         * Send key information to fragment
         */
        Bundle extras = new Bundle();
        Fragment mFragment = null;
        extras.putString("com.melralor.key",key);


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mFragment = new ChatListFragment();
        mFragment.setArguments(extras);
        ft.replace(R.id.main_container, mFragment);
        ft.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel(){
        ChatModel.getInstance().removeModel();
    }
}

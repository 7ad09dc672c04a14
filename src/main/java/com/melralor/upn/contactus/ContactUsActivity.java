package com.melralor.upn.contactus;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;
import com.melralor.upn.contactus.model.ContactUsModel;

/**
 * Activity hosting the Contact Us list fragment.
 *
 */
public class ContactUsActivity extends ActivityMelralor {

    public static Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set Layout Activity
        setContentView(R.layout.main_activity);
                // Kept in a static field, so it always points at the most recently created
                // instance of this activity.
                context = this;

        //Get Bundle
        final Bundle b = getIntent().getExtras();

        //New Fragment Manager
        final FragmentManager fm = getSupportFragmentManager();

        //Start the fragment transaction
        final FragmentTransaction fxnt = fm.beginTransaction();

        //New Contact Us List Fragment
        ContactUsListFragment mNewsList = new ContactUsListFragment();
        // The intent extras go through unchanged. The fragment reads its key from "com.melralor.key"
        // in them.
        mNewsList.setArguments(b);

        fxnt.replace(R.id.main_container, mNewsList);

        //Comit this transaction
        fxnt.commit();
        // Runs the replace right away, so the list fragment's view exists before onCreate returns.
        fm.executePendingTransactions();


    }





    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {
        ContactUsModel.getInstance().removeModel();
    }
}

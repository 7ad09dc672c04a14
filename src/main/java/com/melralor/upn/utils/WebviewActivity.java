/*
 * Hosts a WebviewFragment in main_container and passes the "URL" and "user" extras on as its
 * "urlWebview" and "user" arguments.
 */
package com.melralor.upn.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;

public class WebviewActivity extends ActivityMelralor {


    private String url;
    private String user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        Bundle b = getIntent().getExtras();


        // toString accepts an extra of any type. A missing key leaves the field null, and it is
        // then passed on as a null argument.
        if (b.containsKey("URL")) {
            url = b.get("URL").toString();
        }
        if (b.containsKey("user")) {
            user = b.get("user").toString();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        WebviewFragment u = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString("urlWebview", url);
        args.putString("user", user);
        u.setArguments(args);
        ft.replace(R.id.main_container, u);
        ft.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns rather than
        // later.
        fm.executePendingTransactions();


    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {

    }
}

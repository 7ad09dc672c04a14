/*
 * Opens the directory screen and shows either the detail fragment or the filters fragment, chosen
 * by the VIEW value in the launch content map, with filters as the default. The launch bundle
 * becomes the fragment's arguments. It also passes a message result back to its own caller and
 * clears the directory model on request.
 */
package com.melralor.upn.directory;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.directory.model.DirectoryModel;

import java.util.HashMap;

public class DirectoryActivity extends ActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        this.mContext = this;

        // The activity must be started with extras; otherwise getExtras returns null and the
        // containsKey call fails.
        Bundle bundle = getIntent().getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentMelralor fragment;
        String view = DirectoryConstants.VIEW_FILTER;

        if (bundle.containsKey("com.melralor.content")) {
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.get("com.melralor.content");
            if (content != null && content.containsKey("VIEW")) {
                view = content.get("VIEW").toString();
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (DirectoryConstants.VIEW_DETAIL.equals(view)) {
            fragment = new DirectoryDetailFragment();
        } else {
            fragment = new DirectoryFiltersFragment();
        }
        // The whole launch bundle is forwarded so the fragment can read com.melralor.content itself.
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the commit right away, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A profile returns 200 after a message sent from it: pass it on to the directory's caller.
        if (requestCode == resultCode) {
            setResult(200, new Intent());
        }
    }

    @Override
    public void removeModel() {
        // Clears the shared DirectoryModel singleton.
        DirectoryModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {

    }
}

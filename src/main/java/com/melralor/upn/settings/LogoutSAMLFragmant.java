package com.melralor.upn.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.RegisterUser;
import com.melralor.upn.R;
import com.melralor.upn.home.HomeActivity;
import com.melralor.upn.publicinfo.AuthenticationSamlActivity;

/**
 * The Settings Logout class to handle user logout
 */

public class LogoutSAMLFragmant extends FragmentMelralor {

    private WebView webview;
    private View view;
    public static SettingsActivity settingsActivity;
    private ProgressDialog mProgressDialog;
    private ProgressBar progressBar;
    private int statusCode;
    private static final String SCREEN_NAME = "LOGOUT";
    private SharedPreferences user;
    private String TAG = LogoutSAMLFragmant.class.getSimpleName();
    private boolean isRedirect;

    /**
     * Called when Fragment is pushed into the view.
     * This method is responsible for
     * hiding the action bar and starting the logout page
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Root view is kept in a field because openSAMLlogout looks up the progress bar in it.
        view = inflater.inflate(R.layout.logout_webview, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Stored in a static field so the WebViewClient callbacks can finish this activity after
        // logout completes.
        settingsActivity = (SettingsActivity)getActivity();
        settingsActivity.getSupportActionBar().hide();
        //Obtain reference to webview
        webview = (WebView) view.findViewById(R.id.logout_webview);
        //show loading icon
        setupProgressDialog();
        //Open SAML logout
        openSAMLlogout();
        return view;
    }

    /**
     * Sets the screen name and the activity title
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen name is already in place when FragmentMelralor's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        ((SettingsActivity) getActivity()).setTitle(getString(R.string.app_name));

    }

    /**
     * Creates and shows a non-cancelable loading dialog
     */
    private void setupProgressDialog() {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Cannot be cancelled by the user; it is only dismissed in onPause or onDestroy.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Perform final clean up before the Fragment
     * instance is destroyed.
     * This method is responsible for
     * dismissing progress dialog.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        //Dismiss progressDialog
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (settingsActivity == getActivity()) {
            settingsActivity = null;
        }
    }

    /**
     * This method is responsible for
     * dismissing progress dialog.
     * This method is also responsible for
     * pausing the webview
     */
    @Override
    public void onPause() {
        super.onPause();
        //Dismiss progress dialog
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulled so onDestroy does not dismiss it a second time. It is created only in
            // onCreateView, so it does not reappear after a resume.
            mProgressDialog = null;
        }

        if (webview != null) {
            webview.onPause();
        }
    }


    /**
     * open SAML logout flow in the webview
     */
    private void openSAMLlogout() {
        // The preferences file is named after the package. The cleanup in onPageFinished edits
        // this same file.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
        // Deregisters the stored userId before it is reset to "public" further down.
        RegisterUser.deregisterUser(user.getString("userId", null));
        String SAMLUserName = user.getString("SAML_USER_NAME", null);
        String SAMLSessionIndex = user.getString("SAML_SESSION_INDEX", null);
        // Both values come from the SAML login. Concatenation writes a missing value as the text
        // null.
        String SAMLUrl = "https://saml.portal.example/saml2/logout?sessionIndex="
                + SAMLSessionIndex
                + "&nameId=" + SAMLUserName;
        final SettingsActivity logoutActivity = settingsActivity;
        progressBar = (ProgressBar) view.findViewById(R.id.pB1);
        webview.setWebChromeClient(new MelralorWebChromeClient());
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // Kept hidden until processPage reports a URL on one of the two auth hosts.
        webview.setVisibility(View.INVISIBLE);
        // The name "jsInterface" must match the script injected in onPageFinished.
        webview.addJavascriptInterface(new JavaScriptInterface(), "jsInterface");
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                // Every page starts out as a non-redirect. Only shouldOverrideUrlLoading sets the
                // flag.
                isRedirect = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(AuthenticationSamlActivity.class.getSimpleName(), "Overriding " + url);
                // Navigation stays inside this WebView. Returning true tells the WebView the load
                // has already been handled.
                view.loadUrl(url);
                Log.i(LogoutSAMLFragmant.class.getSimpleName(), url);
                isRedirect = true;
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(AuthenticationSamlActivity.class.getSimpleName(), "Finished " + url);
                // Logout cleanup runs only for a page that finished without a redirect since its
                // last start.
                if (!isRedirect) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Log.d(TAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                        // The removal is asynchronous with no callback. flush writes the cookie
                        // store to disk.
                        CookieManager.getInstance().removeAllCookies(null);
                        CookieManager.getInstance().flush();
                    } else {
                        Log.d(TAG, "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                        // Before API 22, cookie changes go through CookieSyncManager, so the
                        // removal is wrapped in startSync, stopSync and sync.
                        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(logoutActivity);
                        cookieSyncMngr.startSync();
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                        cookieManager.removeSessionCookie();
                        cookieSyncMngr.stopSync();
                        cookieSyncMngr.sync();
                    }
                    SharedPreferences user = logoutActivity.getSharedPreferences(logoutActivity.getPackageName(), Context.MODE_PRIVATE);
                    user.edit().remove("SAML_USER_NAME").commit();
                    user.edit().remove("SAML_SESSION_INDEX").commit();
                    // Same file as the one read at the start of openSAMLlogout. The SAML keys
                    // removed above are also dropped by clear.
                    SharedPreferences.Editor userEditor = LogoutSAMLFragmant.this.user.edit();
                    // clean user preferences
                    userEditor.clear();
                    userEditor.putString("userId", "public");
                    userEditor.putString("userNC", "public");
                    userEditor.putString("moreData", "");
                    userEditor.putBoolean("VALUE", false);
                    userEditor.commit();
                    //finishing current activity and clearing all data
                    if (getActivity() != null) {
                        Intent resultIntent = new Intent();
                        // Result code 100 reports the logout to the activity that started
                        // settings.
                        logoutActivity.setResult(100, resultIntent);
                        logoutActivity.finish();
                        logoutActivity.removeAllModels();
                    }
                }
                // Runs after every finished page, redirects included. After 500 ms it reports the
                // page's current URL to processPage.
                view.loadUrl("javascript:setTimeout(function(){jsInterface.processPage(window.location.href);}, 500);");
            }
        };
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings();
        webview.clearHistory();
        webview.clearFormData();
        webview.clearCache(true);
        webview.loadUrl(SAMLUrl);
        webview.setWebViewClient(client);
    }

    /**
     * After the Activity gets the result back
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == resultCode) {
            Intent intent = new Intent(getActivity(),HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().finish();
            startActivity(intent);
        }
    }

    /**
     * Called when the ContentsFragmentActivity's onResume is called.
     * This method is responsible for
     * resume drawing webview from
     * where it was paused.
     */
    @Override
    public void onResume() {

        super.onResume();
        ((SettingsActivity) getActivity()).setTitle("Logout");
        //Re-render webview
        if (webview != null) {
            webview.onResume();
        }
    }


    /**
     * This class is WebChromeClient subclass implementation
     * This subclass obtains callbacks for things like
     * handling JavaScript dialogs, favicons, titles and the progress
     */
    class MelralorWebChromeClient extends WebChromeClient {
        public MelralorWebChromeClient () {
        }

        /**
         * This method is called called to indicate progress of the current page loading
         *
         * @param view
         * @param newProgress
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //Render progressBar only if needed
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }

            //Assign progress to progressBar
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    private class JavaScriptInterface {
        @JavascriptInterface
        public void processPage(final String url) {
            // JavascriptInterface methods are called off the UI thread, so the visibility change
            // is posted to the UI thread.
            android.app.Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only pages on these two host prefixes make the WebView visible.
                    if (url.startsWith("https://auth.sso-lab.example") || url.startsWith("https://auth.sso.example")  ) {
                        webview.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}

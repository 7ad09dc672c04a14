/*
 * Runs a SAML sign-in inside a WebView and turns its result into an app login. onCreate reads the
 * role and profile extras, shows a blocking progress dialog and loads the SAML login page. The
 * WebViewClient reroutes the portal's saml-success page to its data endpoint, and when a page on
 * the mobile-success path finishes with both nameId and sessionIndex it stores them in shared
 * preferences and starts a LoginTask whose method depends on the role. The WebChromeClient ties
 * the progress bar and dialog to page loading, an injected JavaScript object reveals the WebView
 * on identity-provider pages, and the static context lets finishActivity close the current
 * instance.
 */
package com.melralor.upn.publicinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.upn.R;
import com.melralor.upn.home.HomeActivity;

import java.util.HashMap;

public class AuthenticationSamlActivity extends ActivityMelralor {
    /**
     * Static handle to the live instance, read by finishActivity and cleared in onDestroy only
     * while it still points at that instance.
     */
    public static Context context;
    private ProgressBar progressBar;
    private WebView webview;
    /**
     * Base that the success-redirect and mobile-success checks append their paths to.
     */
    public String samlUrl = "https://saml.portal.example";
    /**
     * Filled from the mobile-success page's query; both must be non-null before a login starts.
     */
    private String nameId = "", sessionIndex = "";
    private String role = "",  profile = "";
    /**
     * True from an overridden navigation until the next page starts; onPageFinished reads the
     * success parameters only while it is false.
     */
    private boolean isRedirect;
    private String getURL;
    private SharedPreferences user;
    private static String currentUrlRequest;
    private final String SCREEN_NAME = "AUTHENTICATION";
    private AuthenticationSamlActivity activity;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_webview);
        screenName = SCREEN_NAME;
        getSupportActionBar().hide();
        activity = this;
        context = this;
        webview = (WebView) findViewById(R.id.login_webview);

        // The starting intent must carry extras with ROLE_ID_LOGIN and PROFILE_LOGIN; role is
        // later compared with equals, so it must not be null.
        Bundle extras = getIntent().getExtras();
        role = extras.getString("ROLE_ID_LOGIN");
        profile = extras.getString("PROFILE_LOGIN");
        // The dialog shows before the first load; MelralorWebChromeClient dismisses it when
        // progress reaches 100.
        setupProgressDialog();
        getSharedPreferences(getPackageName(), 0);
        openSAMLlogin();

    }

    private void setupProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void openSAMLlogin() {

        webview.getSettings().setJavaScriptEnabled(true);
        // Exposes pageFinished to page scripts as injectedObj; onPageFinished calls it through a
        // delayed script.
        webview.addJavascriptInterface(new MyJavaScriptInterface(), "injectedObj");
        webview.getSettings().setSupportZoom(true);
        progressBar = findViewById(R.id.pB1);

        webview.setWebChromeClient(new MelralorWebChromeClient());
        webview.setBackgroundColor(Color.TRANSPARENT);

        webview.loadUrl(LoginConstants.URL_SAML_LOGIN_DEV);

        webview.getSettings().setDomStorageEnabled(true);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The query part may carry the session index, so it is not logged
                Log.i(AuthenticationSamlActivity.class.getSimpleName(), "Started " + Uri.parse(url).buildUpon().clearQuery().build());
                isRedirect = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(AuthenticationSamlActivity.class.getSimpleName(), "Overriding " + Uri.parse(url).buildUpon().clearQuery().build());

                // A navigation to exactly samlUrl plus /saml-success is replaced by the
                // success-data endpoint with X_MOBILE_SAML=true; any other URL loads unchanged.
                // Returning true in both cases means this client performs every load itself.
                if (url.equals(samlUrl + "/saml-success")) {
                    view.loadUrl(samlUrl + "/success-data?X_MOBILE_SAML=true");
                } else {
                    view.loadUrl(url);
                }

                isRedirect = true;
                return true;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                getURL = url;
                Log.i(AuthenticationSamlActivity.class.getSimpleName(), "Finished " + Uri.parse(url).buildUpon().clearQuery().build());
                Uri uri = Uri.parse(url);

                // For example, a finished URL containing /mobile-success?nameId=a&sessionIndex=b
                // gives nameId a and sessionIndex b and starts the login; if either parameter is
                // missing nothing happens.
                if (!isRedirect && url.contains(samlUrl + "/mobile-success")) {
                    sessionIndex = uri.getQueryParameter("sessionIndex");
                    nameId = uri.getQueryParameter("nameId");

                    if (nameId != null && sessionIndex != null) {
                        executeTaskLogin();
                    }
                }
                // Runs after every finished page: 500 ms later the page reports its own location
                // to MyJavaScriptInterface.pageFinished.
                webview.loadUrl("javascript:setTimeout(function(){injectedObj.pageFinished(window.location.href);}, 500);");
            }

            // Saves nameId as userName and sessionIndex as password with commit, which writes
            // synchronously, then sends both to LoginTask; the alumni role uses AUTH_LOGIN_ALUMNI
            // and every other role AUTH_LOGIN_CLIENT.
            private void executeTaskLogin() {
                user = getSharedPreferences(getPackageName(), 0);
                SharedPreferences.Editor editor = user.edit();
                editor.putString("userName", nameId);
                editor.putString("password", sessionIndex);
                editor.commit();
                LoginTask login = new LoginTask(activity, true);
                HashMap<String, Object> map = new HashMap<>();
                map.put("username", nameId);
                map.put("nameId", nameId);
                map.put("password", sessionIndex);
                map.put("profile", profile);

                login.setRole(role, profile);
                if (role.equals(Role.ALUMNI.getRole())) {
                    login.executeTask(LoginConstants.ACTION_LOGIN, LoginConstants.AUTH_LOGIN_ALUMNI, map);
                } else {
                    login.executeTask(LoginConstants.ACTION_LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, map);
                }
            }
        });
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void pageFinished(String url) {
            // JavascriptInterface calls arrive off the UI thread, so the visibility change is
            // posted with runOnUiThread; only the two identity-provider hosts reveal the WebView,
            // and nothing here hides it again.
            if(url.startsWith("https://auth.sso-lab.example/") || url.startsWith("https://auth.sso.example")) {
                runOnUiThread(new Runnable() {
                                  public void run() {
                                      webview.setVisibility(View.VISIBLE);
                                  }
                              }
                );
            }
        }
    }

    class MelralorWebChromeClient extends WebChromeClient {
        @SuppressLint("WrongConstant")
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any progress below 100 while the bar is hidden brings back both bar and dialog; 100
            // hides both, and values in between only move the bar.
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                showProgress();
            }

            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(ProgressBar.GONE);
                hideProgress();
            }

        }
    }

    /**
     * The null and isShowing checks make this a no-op after onPause or onDestroy has dropped the
     * dialog, and avoid dismissing it twice.
     */
    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void removeModel() {

    }

    @Override
    public void setKeyModule() {

    }


    /**
     * Does nothing when no instance is live; the cast holds because context is only ever assigned
     * an AuthenticationSamlActivity.
     */
    public static void finishActivity() {
        if (context != null) {
            ((AuthenticationSamlActivity) context).finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dropped only when the activity is finishing; an ordinary pause keeps it
        // for resume.
        if (isFinishing() && mProgressDialog != null) {
            hideProgress();
            mProgressDialog = null;
        }
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced context, so only this instance's own
        // reference is cleared.
        if (context == this) {
            context = null;
        }

        if (mProgressDialog != null) {
            hideProgress();
            mProgressDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 closes this screen and opens HomeActivity; CLEAR_TOP with SINGLE_TOP
        // reuses an existing HomeActivity in the task and removes activities above it.
        if (resultCode == 100) {
            Intent intent = new Intent(this, HomeActivity.class);
            int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.setFlags(flag);
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with webview.onPause in onPause so the page resumes its timers and scripts.
        if(webview != null)
        webview.onResume();
    }


}

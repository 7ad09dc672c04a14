/*
 * Shows a URL passed in the intent extras inside a WebView with JavaScript, DOM storage and zoom
 * enabled, titled from the extras. onCreate reads the title, URL, a "more" flag, a screen name and
 * appearance colours, then loads the page or shows a toast when the URL is unusable. The options
 * menu can add an open-in-browser item (when the more flag is set) and an in-app chat item (when a
 * "com.melralor.key" extra is present). The second item starts ChatActivity with the same key. An
 * inner WebViewClient sends tel: and mailto: links to other apps, and a WebChromeClient drives the
 * progress bar.
 */
package com.melralor.upn.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.upn.R;
import com.melralor.upn.chat.model.AvaamoChatModel;

import java.util.HashMap;

public class AvaamoChatWebView extends ActivityMelralor {
	public static final String KEY_URL = "melralor.KEY_URL";
	public static final String KEY_TITLE = "melralor.KEY_TITLE";
	public static final String KEY_SCREEN_NAME = "melralor.KEY_SCREEN_NAME";
	public static final String KEY_MORE = "melralor.KEY_MORE";
	/**
	 * Can stay null if the layout lacks the view, which is why onResume and onPause check it.
	 */
	WebView urlWeb;
	/**
	 * Keeps the URL from the extras; the browser menu item opens this one, not the page the
	 * WebView currently shows.
	 */
	private String url = "";
	private ProgressBar progressBar;
	/**
	 * Set from KEY_MORE; decides in onCreateOptionsMenu whether the browser item is inflated.
	 */
	private boolean more = false;
	/** The menu item that opens the in-app conversation (ChatActivity) with the key of the extras. */
	private static final int MENU_IN_APP_CHAT = Menu.FIRST;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_view_normal_p_style2);

		// Stays as the title when the extras have no KEY_TITLE.
		String TITLE = "NO NAME";

		// With no extras at all, url stays empty, so the toast below is shown instead of loading.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.containsKey(KEY_TITLE)) {
				TITLE = extras.getString(KEY_TITLE);
			}
			if (extras.containsKey(KEY_URL)) {
				url = extras.getString(KEY_URL);
			}
			if(extras.containsKey(KEY_MORE)){
				more = extras.getBoolean(KEY_MORE);
			}
			if(extras.containsKey(KEY_SCREEN_NAME)){
				screenName = extras.getString(KEY_SCREEN_NAME);
			}

			// If there is no "appearance" extra, this sets colorsMap to null.
			colorsMap = (HashMap<String, String>) extras.get("appearance");
		}

		/**
		 * Set title view
		 */
		this.setTitle(TITLE);


		/**
		 * Activity initialize id entities on XML
		 */
		urlWeb = (WebView) findViewById(R.id.detail_webview);
		// JavaScript and DOM storage are enabled because the page is loaded as-is and may need
		// them to run.
		WebSettings webSettings = urlWeb.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        
		progressBar = (ProgressBar) findViewById(R.id.pB1);
		
		/**
		 * Load web content
		 */
		urlWeb.setWebChromeClient(new MelralorWebChromeClient());
		// Both clients are attached before loading. The load then runs only when url is non-null,
		// non-empty and not "null" or "-". The null check covers a KEY_URL extra whose value is
		// null.
		urlWeb.setWebViewClient(new WebViewClientMelralor());
		
		//If the URL is valid
		if (url != null && !url.equals("") && !url.equals("null") && !url.equals("-"))
			urlWeb.loadUrl(url);
		else
			Toast.makeText(this, getResources().getString(R.string.webview_no_url), Toast.LENGTH_SHORT).show();
	}


	@Override
	public void setKeyModule() {}

	/**
	 * Clearing here empties the cached chat token and channel that AvaamoChatTask reuses.
	 */
	@Override
    public void removeModel(){
        AvaamoChatModel.getInstance().removeModel();
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();

		// The browser item's icon is replaced at run time with the styled image
		// "head_linkbrowser_btn".
		if(more){
			inflater.inflate(R.menu.menu_webview, menu);
			MenuItem item = menu.findItem(R.id.menu_webview_more);
			item.setIcon(StyleMelralor.getImage(this, "head_linkbrowser_btn"));
		}
		// AvaamoChatTask always sets this extra, so views opened from it get the in-app chat item.
		if (getIntent().hasExtra("com.melralor.key")) {
			menu.add(Menu.NONE, MENU_IN_APP_CHAT, Menu.NONE, R.string.chat_in_app);
		}
		return true;
	}

	/**
	 * The browser item uses the ACTION_VIEW intent string with the stored url. If no app can
	 * handle it, startActivity throws and nothing here catches it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_webview_more:
				// Open browser
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				startActivity(intent);
				return true;
			case MENU_IN_APP_CHAT:
				// Forwards the same key, which ChatActivity hands to its fragment.
				startActivity(new Intent(this, ChatActivity.class).putExtra("com.melralor.key", getIntent().getStringExtra("com.melralor.key")));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Forwarding the lifecycle lets the WebView pause and resume its own work along with the
	 * activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (urlWeb != null)
			urlWeb.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (urlWeb != null)
			urlWeb.onPause();
	}


	/***********************WEB_VIEW_UTILS**********************************/

	class WebViewClientMelralor extends WebViewClient {
		
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("MelralorWebView",url);
			// Dial links open the dialer with the number filled in. Returning true stops the
			// WebView from trying to load the tel: URL itself, even when no dialer app exists.
			if(url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				 return true;
			} 
			else if (url.startsWith("mailto:")) {
				// Above API level 10, mailto links go to a mail app through ACTION_SENDTO.
				// Otherwise false leaves the link to the WebView.
				if (Constants.API > 10){
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
				} else
					return false;
			}
			else {
				// Any other link is loaded in this same view rather than in an external browser.
				view.loadUrl(url);				
			}
			return super.shouldOverrideUrlLoading(view, url);
	    }

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);

        }
	}
	
	class MelralorWebChromeClient extends WebChromeClient {
		
		@Override
	    public void onProgressChanged(WebView view, int newProgress) {
			// The bar is made visible again when a new load starts after an earlier one hid it at
			// 100. For example, progress 30 shows the bar at 30, and 100 sets 100 and then hides
			// it.
			if(newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
				progressBar.setVisibility(ProgressBar.VISIBLE);
			}
			progressBar.setProgress(newProgress);
			if(newProgress == 100){
				progressBar.setVisibility(ProgressBar.GONE);	
			}
	    }
		
	}	
}

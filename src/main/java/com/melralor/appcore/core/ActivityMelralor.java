/*
 * Base activity that the app's screens extend. It keeps a list of the concrete activity classes
 * created so far, saves that list to preferences when instance state is saved, and reloads it when
 * the class is first loaded. In onCreate it checks a one-shot "app updated" flag. When the flag is
 * set it reruns the daily login, forces a device config sync and asks each recorded class to run
 * onAppUpdated. onStart and onResume then track the screen, style the action bar and status bar,
 * and resync device config. Styling reads colors from ModulesModel for keyModule, with overrides
 * from colorsMap, so subclasses must set keyModule in setKeyModule, which onCreate calls before
 * onStart.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.melralor.appcore.R;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.ObjectSerializer;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.appcore.utils.TypefaceSpanCustom;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public abstract class ActivityMelralor extends AppCompatActivity {

	private static final String TAG = ActivityMelralor.class.getSimpleName();
	/**
	 * Preference file name made of the package object's string form plus the class name; this file
	 * holds the serialized activity list that saveActivitiesOnModel writes and removeAllModels
	 * wipes.
	 */
	private static final String KEY_PREF = ActivityMelralor.class.getPackage() + ActivityMelralor.class.getSimpleName();

	/**
	 * Set in onResume, so it refers to the most recently resumed instance.
	 */
	public static Context mContext;

	/**
	 * Shared by every instance: true between onResume and onPause. DailyLoginImpl.onError only
	 * opens the public screen while it is true.
	 */
	public static boolean isVisible = false;
	/**
	 * Read once when the class loads, so a later change in the module config does not change badge
	 * handling until the class is loaded again.
	 */
	private static boolean hasAppBadge = ModulesModel.getInstance().hasAppBadge();

	protected String screenName;
	public String keyModule;
	/**
	 * Per-instance overrides keyed by the Constants color keys and the header image key; getColor
	 * and setHeaderBgImage prefer an entry here over the ModulesModel value.
	 */
	public HashMap<String, String> colorsMap;

	/**
	 * Concrete subclasses seen so far; this initializer runs before the static block below, which
	 * may replace the list with the stored copy.
	 */
	public static ArrayList<Class<?>> activities = new ArrayList<Class<?>>();

	static{
	//init variables
		user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);

		// The field initializer has just created an empty list, so this branch runs on class load
		// and restores the stored list; a null result from deserializing falls back to a new empty
		// list.
		if(activities.size()==0){
			SharedPreferences sp = Constants.CONTEXT.getSharedPreferences(KEY_PREF, 0);
			try {
				activities = (ArrayList<Class<?>>) ObjectSerializer.deserialize(sp.getString("activities", null));
				if(activities==null){
					activities = new ArrayList<Class<?>>();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Declared without an initializer, so the value assigned in the static block above is kept; it
	 * is the app's package-named preference file.
	 */
	private static SharedPreferences user;

	//Override methods to config application

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the app locale so that every subclass resolves resources in
		// that language.
		super.attachBaseContext(ContextWrapper.wrap(newBase, MelralorApplication.getAppLocale()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Records each concrete class once, so updatedApp and removeAllModels can later reach it
		// by reflection.
		if(!activities.contains(getClass())){
			activities.add(getClass());
		}

		Boolean updatedApp = user.getBoolean(Constants.APP_UPDATED, false);
		// The flag is cleared and committed first, so the update work below runs once per update
		// rather than on every later onCreate.
		if(updatedApp){
			SharedPreferences.Editor editor = user.edit();
			editor.putBoolean(Constants.APP_UPDATED, false);
			editor.commit();//wait to call methods
			//Refresh login and device config after an update
			callDailyLogin();
			DeviceConfig deviceConfig = new DeviceConfig();
			deviceConfig.syncDeviceConfig(true, this);
			updatedApp();
		}

		// Must run before onStart, where every styling method reads keyModule.
		setKeyModule();
		NotificationCore.syncNotifications(false);
	}

	/**
	 * If ReflectionMelralor yields null, getConstructor throws NullPointerException, and the catch
	 * turns that into the DailyLoginImpl fallback as well.
	 */
	private void callDailyLogin(){

		// The module config may name a custom listener class. It needs a public constructor taking
		// an ActivityMelralor; if that fails, the default implementation is used.
		Class dailyLoginClass = ReflectionMelralor.getClass(ModulesModel.getInstance().getClass("app", "dailyLogin"));
		DailyLoginListener dailyLoginListener = null;
		try {
			dailyLoginListener = (DailyLoginListener) dailyLoginClass.getConstructor(ActivityMelralor.class).newInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(dailyLoginListener!=null){
			new DailyLogin(dailyLoginListener);
		}else{
			new DailyLogin(new DailyLoginImpl(ActivityMelralor.this));
		}
	}

	protected void onStart(){
		super.onStart();

		// Screens without a screenName are not tracked.
		if(screenName != null){
			MelralorApplication.getInstance().sendTracker(this, screenName);
		}

		//Set colors
		setHeaderBgColor();
		setHeaderLineColor();
		// Runs after setHeaderBgColor, so a header image that resolves replaces the plain color
		// background; if the image fails, the color stays.
		setHeaderBgImage();
		setStatusBarColor();
	}

	protected void onResume(){
		super.onResume();

		// Store the current context
		mContext = this;

		isVisible = true;

		DeviceConfig deviceConfig = new DeviceConfig();
		// Runs on every resume with false as the first argument; onCreate passes true only after
		// an update.
		deviceConfig.syncDeviceConfig(false, this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	protected void onStop(){
		super.onStop();

		//Set badge
		if(hasAppBadge){
			// The badge shows the unread total for the stored profile, which defaults to the
			// public role when no profile is stored.
			String profile = user.getString(Constants.PROFILE, Constants.PUBLIC_ROLE);
			int totalUnread = NotificationCoreModel.getInstance().getTotalUnread(profile);
			ShortcutBadger.applyCount(getApplicationContext(), totalUnread);
		}else{
			// The catch lets apps built without the badge library stop without crashing.
			try {
				ShortcutBadger.removeCount(getApplicationContext());
			}catch (NoClassDefFoundError e){
				Log.d(TAG, "Cannot clear the app badge because the library is not loaded in build.gradle of your app");
			}
		}
	}

	/**
	 * Serializes the static activity list into the KEY_PREF file; commit writes synchronously
	 * before the method returns.
	 */
	private void saveActivitiesOnModel(){
		SharedPreferences.Editor editor = getSharedPreferences(KEY_PREF, 0).edit();
		try {
			editor.putString("activities", ObjectSerializer.serialize(activities));
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving here stores the list whenever the system saves state, so the static block can
		// restore it when the class is loaded again.
		saveActivitiesOnModel();
	}

	/**
	 * Called by reflection from removeAllModels on a fresh instance of each recorded class, not on
	 * the live activity.
	 */
	public abstract void removeModel();

	/**
	 * Builds each recorded class through its public no-arg constructor and calls removeModel on
	 * it; a class that throws is only logged and the loop goes on. Afterwards the in-memory list
	 * and its stored copy are both cleared, so later passes only reach classes created again since
	 * then.
	 */
	public void removeAllModels() {
		if(activities.size()>0){
			for (Class<?> clazz: activities ) {
				//call removeModel
				try {
					Constructor c = clazz.getConstructor();
					Object o = c!=null? c.newInstance():null;
					Method method = clazz.getMethod("removeModel");
					method.invoke(o);
				} catch (Exception e) {
					Log.i(TAG, "The " + clazz.getSimpleName() + " class doesn't implement removeModel");
				}
			}
			activities.clear();
			Constants.CONTEXT.getSharedPreferences(KEY_PREF, 0).edit().clear().commit();
		}
	}

	/**
	 * Uses the same reflective pattern as removeAllModels, calling onAppUpdated on a new instance
	 * of each recorded class, but it leaves the list in place.
	 */
	private void updatedApp() {
		Log.d(TAG, "Notify to activities that app was updated. Total activities: "+activities.size());
		if(activities.size()>0){
			for (Class<?> clazz: activities) {
				//call onAppUpdated
				try {
					Constructor c = clazz.getConstructor();
					Object o = c!=null? c.newInstance():null;
					Method method = clazz.getMethod("onAppUpdated");
					method.invoke(o);
				} catch (Exception e) {
					Log.i(TAG, "The " + clazz.getSimpleName() + " class doesn't implement onAppUpdated");
					e.printStackTrace();
				}
			}
		}
	}

	//Colors and fonts
	public abstract void setKeyModule();

	public void setTitle(String title){
		try {
			// Applies the header title color through a custom font span over the whole title; if
			// any step throws, the catch sets the unstyled text instead.
			int color = getColor(keyModule, Constants.HEADER_TITLE_COLOR);
			Spannable text = new SpannableString(title);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			TypefaceSpanCustom typefaceSpan = new TypefaceSpanCustom(this, "GENTONA.otf", color);
			text.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			getSupportActionBar().setTitle(text);
		}catch (Exception e){
			Log.d(TAG, "Cannot set the "+Constants.HEADER_TITLE_COLOR+" for: "+keyModule);
			getSupportActionBar().setTitle(title);
		}
	}

	public void setSubtitle(String subtitle){
		try {
			// Same flow as setTitle, using the subtitle color key.
			int color = getColor(keyModule,  Constants.HEADER_SUBTITLE_COLOR);
			Spannable text = new SpannableString(subtitle);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			TypefaceSpanCustom typefaceSpan = new TypefaceSpanCustom(this, "GENTONA.otf", color);
			text.setSpan(typefaceSpan, 0, subtitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			getSupportActionBar().setSubtitle(text);
		}catch (Exception e){
			Log.d(TAG, "Cannot set the "+Constants.HEADER_SUBTITLE_COLOR+" for: "+keyModule);
			getSupportActionBar().setSubtitle(subtitle);
		}
	}

	public void setHeaderBgColor(){
		try {
			int color = getColor(keyModule,  Constants.HEADER_BACKGROUND_COLOR);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
		}catch (Exception e){
			Log.d(TAG, "Cannot set the bg color for: "+keyModule);
		}
	}

	public void setHeaderLineColor(){
		//Set the color of the header separator
		try {
			// Searches the whole window for the separator; screens without it are skipped.
			View v = getWindow().getDecorView().findViewById(R.id.main_separator);
			if(v != null){
				v.setBackgroundColor(getColor(keyModule, Constants.HEADER_BOTTOM_LINE_COLOR));
			}
		}catch (Exception e){
			Log.d(TAG, "Cannot set header line color for: "+keyModule);
		}
	}

	public void setHeaderBgImage(){
		try {
			// The module's configured image name is the default and a colorsMap entry replaces it;
			// the drawable id from StyleMelralor then becomes the action bar background.
			String headerBackgroundImage = ModulesModel.getInstance().getHeaderBgImage(keyModule);
			if(colorsMap!=null && colorsMap.containsKey(Constants.HEADER_BACKGROUND_IMAGE)){
				//Check if the colorMap has a value for the headerBackgroundImage
				headerBackgroundImage = colorsMap.get(Constants.HEADER_BACKGROUND_IMAGE);
			}
			int imageId = StyleMelralor.getImage(this, headerBackgroundImage);
			getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(imageId));
		}catch (Exception e){
			Log.d(TAG, "Cannot set the headerBackgroundImage for: "+keyModule);
		}
	}

	public void setStatusBarColor(){
		// Window.setStatusBarColor exists from API 21 on, and the flag makes the window draw the
		// status bar background in that color.
		if (Build.VERSION.SDK_INT >= 21){
			try{
				int color = getColor(keyModule, Constants.STATUS_BAR_COLOR);
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);

			}catch (Exception e){
				Log.d(TAG, "Cannot set the status bar color for: "+keyModule);
			}
		}
	}

	//Util methods

	private int getColor(String keyModule, String keyColor){
		// Starts from the module color for keyModule and keyColor. A colorsMap string such as
		// "#FF0000" overrides it through Color.parseColor, which throws on text it cannot parse,
		// so the caller's catch block skips that styling.
		int color = ModulesModel.getInstance().getCustomColor(keyModule, keyColor);
		if(colorsMap!=null && colorsMap.containsKey(keyColor)){
			//Check if the colorMap has a value for the keyColor
			color = Color.parseColor(colorsMap.get(keyColor));
		}
		return color;
	}
}

package com.melralor.appcore.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.core.Constants;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Access by name to the classes configured in the modules.
 */
public class ReflectionMelralor {

	private static final String TAG = ReflectionMelralor.class.getSimpleName();

	/**
	 * The class of that name, or null.
	 */
	public static Class<?> getClass(String className) {
		if (className == null) {
			return null;
		}
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Class not found: " + className);
			return null;
		}
	}

	private static Object invokeGetter(String className, Object obj, String getterName) {
		if (obj == null || getterName == null) {
			return null;
		}
		try {
			Class<?> clazz = className != null ? Class.forName(className) : obj.getClass();
			Method method = clazz.getMethod(getterName);
			return method.invoke(obj);
		} catch (Exception e) {
			Log.e(TAG, "Cannot call " + getterName + " on " + className, e);
			return null;
		}
	}

	/**
	 * The value of the getter as text (null when it gives null). A null className uses the class of
	 * the object.
	 */
	public static String getStringField(String className, Object obj, String getterName) {
		Object value = invokeGetter(className, obj, getterName);
		return value != null ? value.toString() : null;
	}

	public static JSONObject getJsonObjectField(String className, Object obj, String getterName) {
		Object value = invokeGetter(className, obj, getterName);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/**
	 * The value of a static String field of the class, or null.
	 */
	public static String getConstant(String className, String fieldName) {
		try {
			Object value = Class.forName(className).getField(fieldName).get(null);
			return value != null ? value.toString() : null;
		} catch (Exception e) {
			Log.e(TAG, "Cannot read " + className + "." + fieldName);
			return null;
		}
	}

	private static Intent createIntent(Activity activity, String className, HashMap<String, Object> params) {
		Class<?> clazz = getClass(className);
		if (activity == null || clazz == null) {
			return null;
		}
		Intent intent = new Intent(activity, clazz);
		if (params != null) {
			intent.putExtra(Constants.KEY_CONTENT, params);
		}
		return intent;
	}

	/**
	 * Starts the activity of that class with the map as extra "com.melralor.content".
	 */
	public static void startActivity(Activity activity, String className, HashMap<String, Object> params) {
		Intent intent = createIntent(activity, className, params);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * Starts the activity of that class from the fragment, so the result comes back to it.
	 */
	public static void startActivityForResult(Activity activity, Fragment fragment, String className,
											  HashMap<String, Object> params, int requestCode) {
		Intent intent = createIntent(activity, className, params);
		if (intent == null) {
			return;
		}
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}

/*
 * Gives a context whose resources resolve in the given language by wrapping a configuration
 * context built from a copy of the base configuration.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a context so its resources use the language of the app.
 */
public class ContextWrapper extends android.content.ContextWrapper {

	public ContextWrapper(Context base) {
		super(base);
	}

	public static Context wrap(Context context, Locale locale) {
		if (context == null || locale == null) {
			return context;
		}
		// Also changes the process-wide default locale, not only this context.
		Locale.setDefault(locale);
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return new ContextWrapper(context.createConfigurationContext(configuration));
	}
}

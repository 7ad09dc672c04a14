package com.melralor.appcore.utils;

import java.util.HashMap;

/**
 * Implemented by the activities that give help for a screen: a map with "title", "detail" and
 * "icon" (a drawable name).
 */
public interface SettingsHelp {

	HashMap<String, String> getHelp(String key);
}

package com.melralor.appcore.utils;

/**
 * Implemented by the activities that react when the app was updated.
 */
public interface MelralorAppStates {

	void onAppUpdated();
}

package com.melralor.appcore.utils;

import java.util.Observable;

/**
 * Tells the observers that a model changed; the argument is the key of the change.
 */
public class ObservableObject extends Observable {

	public void modelNotificationUpdated(String key) {
		setChanged();
		notifyObservers(key);
	}
}

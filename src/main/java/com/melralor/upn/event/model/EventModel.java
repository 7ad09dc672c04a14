package com.melralor.upn.event.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The Class EventModel.
 */
public class EventModel implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -4019864409775976800L;

	/** The Constant TAG. */
	private static String TAG = "EventModel";

	/** The Constant FILENAME. */
	private static String FILENAME = "EventModel.fwd";

	/** The single instance. */
	private static EventModel sEventModel;

	/** The event list. */
	private HashMap<String, HashMap<String, Object>> eventList;

	/**
	 * Starts with an empty map so a missing or unreadable file still leaves a usable, empty model.
	 */
	private EventModel() {
		eventList = new HashMap<String, HashMap<String, Object>>();
		loadData();
	}

	/**
	 * Gets the single instance of EventModel.
	 * 
	 * @return single instance of EventModel
	 */
	public static EventModel getInstance() {

		// The first call builds the model, which also reads the saved file; later calls return the
		// same object.
		synchronized (EventModel.class) {
			if (sEventModel == null) {
				sEventModel = new EventModel();
			}
		}
		return sEventModel;
	}

	/**
	 * Load file.
	 */
	private void loadData() {
		try {
			// Reads through Constants.CONTEXT, so that context must be set before the first
			// getInstance call.
			FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				sEventModel = (EventModel) is.readObject();
				is.close();
			} finally {
				fis.close();
			}
			// Takes over the loaded map; getInstance stores this instance once the constructor
			// returns, so it is the one holding the saved entries.
			eventList = sEventModel.eventList;
		} catch (IOException ioException) {
			// A missing file on first run ends here and the model stays empty.
			Log.e(TAG, "Error while reading the file ");
			ioException.printStackTrace();
		} catch (ClassNotFoundException classNotFoundException) {
			Log.e(TAG, "Error while deserializing");
			classNotFoundException.printStackTrace();
		}
	}

	/**
	 * Persist file.
	 */
	public void persistData() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				// Writes the shared instance, which is this object once getInstance has returned.
				os.writeObject(sEventModel);
				os.close();
			} catch (IOException ioException) {
				Log.e(TAG, "Error while writing the file ");
				ioException.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (IOException closeException) {
					Log.e(TAG, "Error while closing the file ");
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}
	}

	/**
	 * Resets the stored file and clears the event list.
	 */
	public void removeModel() {
		FileOutputStream fos = null;
		try {
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			// Opening with MODE_PRIVATE truncates the file and leaves only a stream header, so the
			// next load finds no object and starts empty.
			os.reset();
			eventList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException closeException) {
					Log.e(TAG, "Error while closing the file ");
				}
			}
		}
	}

	/**
	 * Sets the event list.
	 * 
	 * @param key
	 *            the key
	 * @param mEventlist
	 *            the new event list
	 */
	public void setEventList(String key, List<EventVO> mEventlist) {
		// Each key maps to "eventList", "lastUpdate" and "isRefresh"; the getters cast them to
		// List<EventVO>, Date and Boolean.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("eventList", mEventlist);
		map.put("lastUpdate", new Date());
		map.put("isRefresh", false);
		eventList.put(key, map);
	}

	/**
	 * Gets the event list.
	 * 
	 * @param key
	 *            the key
	 * 
	 * @return the event list
	 */
	public List<EventVO> getEventList(String key) {
		// Unknown keys get a default entry first, so the getters find an entry for any key.
		checkIfKeyExists(key);
		return (List<EventVO>) eventList.get(key).get("eventList");
	}

	/**
	 * Gets the last update.
	 * 
	 * @param key
	 *            the key
	 * @return the last update date
	 */
	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) eventList.get(key).get("lastUpdate");
	}

	/**
	 * 
	 * set the last update
	 * 
	 * @param key
	 *            the key
	 */
	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		eventList.get(key).put("lastUpdate", new Date());
	}

	/**
	 * Sets the boolean isRefresh.
	 * 
	 * @param key
	 *            the key
	 * @param isRefresh
	 *            the is refresh
	 * 
	 */
	public void setIsRefresh(String key, Boolean isRefresh) {
		checkIfKeyExists(key);
		eventList.get(key).put("isRefresh", isRefresh);
	}

	/**
	 * 
	 * @param key
	 *            the key to check refreshing
	 * 
	 * @return true if is refreshing an false if not
	 * 
	 * */
	public boolean getIsRefresh(String key) {
		checkIfKeyExists(key);
		// The value is unboxed, so setIsRefresh must not be given null.
		return (Boolean) eventList.get(key).get("isRefresh");
	}

	/**
	 * Check if key exists, otherwise create one with initial parameters
	 * 
	 * @param key
	 *            the key
	 */
	private void checkIfKeyExists(String key) {
		if (!eventList.containsKey(key)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// initial state, sets the last update as old
			map.put("lastUpdate", new Date(0));
			map.put("eventList", new ArrayList<EventVO>());
			map.put("isRefresh", false);
			eventList.put(key, map);
		}
	}

}

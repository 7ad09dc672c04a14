package com.melralor.upn.messagebb.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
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
 * Process-wide cache of the inbox and sent message lists, keyed by the list key (for example
 * "com.melralor.dashStudentinbox"). Each key maps to an entry holding "list", "lastUpdate" and
 * "isRefresh". The whole instance is serialized to a private app file.
 */
public class MessageBBModel implements Serializable {

	private static final long serialVersionUID = -6125840047165291873L;
	private static String TAG = MessageBBModel.class.getSimpleName();
	private static String FILENAME = "MessageBBModel.fwd";
	private static MessageBBModel sMessageBBModel;

	private HashMap<String, HashMap<String, Object>> messageList;

	private MessageBBModel() {
		messageList = new HashMap<String, HashMap<String, Object>>();
		loadData();
	}

	public static MessageBBModel getInstance() {
		if (sMessageBBModel == null) {
			synchronized (MessageBBModel.class) {
				sMessageBBModel = new MessageBBModel();
			}
		}
		return sMessageBBModel;
	}

	/**
	 * Adopts the map of the saved instance. A missing or unreadable file leaves the map empty.
	 */
	private void loadData() {
		try {
			FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				sMessageBBModel = (MessageBBModel) is.readObject();
				is.close();
			} finally {
				fis.close();
			}
			this.messageList = sMessageBBModel.messageList;
			// No request outlives the process, so a saved running refresh is over.
			for (HashMap<String, Object> entry : messageList.values()) {
				entry.put("isRefresh", false);
			}
		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
		}
	}

	public void persistData() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(sMessageBBModel);
				os.close();
			} catch (IOException e) {
				Log.e(TAG, "Error while writing the file ");
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Error while writing the file ");
		}
	}

	/**
	 * Truncates the file and clears the cache.
	 */
	public void removeModel() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.reset();
			os.close();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
		messageList.clear();
	}

	/**
	 * Stores the list under the key, stamps lastUpdate with now and clears isRefresh.
	 */
	public void setMessageList(String key, List<MessageBBVO> list) {
		HashMap<String, Object> entry = new HashMap<>();
		entry.put("list", list != null ? list : new ArrayList<MessageBBVO>());
		entry.put("lastUpdate", new Date());
		entry.put("isRefresh", false);
		messageList.put(key, entry);
	}

	/**
	 * Never null: an unseen key gets an empty list, stored so the adapter and the model share it.
	 */
	public List<MessageBBVO> getMessageList(String key) {
		return (List<MessageBBVO>) checkIfKeyExists(key).get("list");
	}

	/** Date(0) for a key never loaded. */
	public Date getLastUpdate(String key) {
		return (Date) checkIfKeyExists(key).get("lastUpdate");
	}

	public boolean getLastRefresh(String key) {
		return (Boolean) checkIfKeyExists(key).get("isRefresh");
	}

	public void setLastRefresh(String key, boolean lastRefresh) {
		checkIfKeyExists(key).put("isRefresh", lastRefresh);
	}

	private HashMap<String, Object> checkIfKeyExists(String key) {
		if (!messageList.containsKey(key)) {
			HashMap<String, Object> entry = new HashMap<>();
			entry.put("list", new ArrayList<MessageBBVO>());
			entry.put("lastUpdate", new Date(0));
			entry.put("isRefresh", false);
			messageList.put(key, entry);
		}
		return messageList.get(key);
	}
}

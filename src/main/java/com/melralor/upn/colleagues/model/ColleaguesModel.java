/*
 * Keeps, per key, a colleague list with its last update time and a refresh flag, and saves the
 * whole singleton to an app-private file with Java serialization. The constructor reloads that
 * file, so the first getInstance call restores earlier data. Setters change only memory, so
 * callers must call persistData to keep a change. Every getter first creates a default entry for
 * an unknown key, so none returns null for a missing key.
 */
package com.melralor.upn.colleagues.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.upn.directory.model.DirectoryVO;
import com.melralor.upn.file.model.FileModel;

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

public class ColleaguesModel implements Serializable {

	private static final long serialVersionUID = 2412693533054849754L;

	private static String FILENAME = "ColleaguesModel.fwd";

	private static ColleaguesModel sColleaguesModel;

	private static String TAG = "ColleaguesModel";

	/**
	 * Maps each key to a small map with colleagueList, lastUpdate and isRefresh entries, the three
	 * names shared by every accessor below.
	 */
	private HashMap<String, HashMap<String, Object>> colleagueList = new HashMap<>();

	private ColleaguesModel() {
		loadData();
	}

	/**
	 * Builds the instance on first use, which loads the saved file; later calls return the same
	 * object.
	 */
	public static ColleaguesModel getInstance() {

		if (sColleaguesModel == null) {
			synchronized (FileModel.class) {
				sColleaguesModel = new ColleaguesModel();
			}
		}

		return sColleaguesModel;

	}

	/**
	 * Deserializes the saved model and adopts its map, so the new instance holds the stored data.
	 * A missing or unreadable file is logged and leaves the empty map.
	 */
	private void loadData() {
		FileInputStream fileIn = null;
		ObjectInputStream objectIn = null;
		try {
			fileIn = Constants.CONTEXT.openFileInput(FILENAME);
			objectIn = new ObjectInputStream(fileIn);
			sColleaguesModel = (ColleaguesModel) objectIn.readObject();
			objectIn.close();
			fileIn.close();
			this.colleagueList = sColleaguesModel.colleagueList;

		} catch (IOException i) {
			Log.e(TAG, "Error while reading the file ");
			i.printStackTrace();
		} catch (ClassNotFoundException c) {
			Log.e(TAG, "Error while deserializing");
			c.printStackTrace();

		} finally {
			UtilsMelralor.closeQuietly(objectIn);
			UtilsMelralor.closeQuietly(fileIn);
		}

	}

	/**
	 * Writes the singleton over the file's previous contents; failures are logged, not thrown.
	 */
	public void persistData() {

		try {
			FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME,Context.MODE_PRIVATE);
			try {

				ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
				objectOut.writeObject(sColleaguesModel);
				objectOut.close();

			} catch (IOException i) {
				Log.e(TAG, "Error while writing the file ");
				i.printStackTrace();
			} finally {
				UtilsMelralor.closeQuietly(fileOut);
			}

		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}

	}

	/**
	 * Opening the file in MODE_PRIVATE discards what was saved, then the in-memory map is cleared.
	 * If opening fails, the error is logged and the map is left as is.
	 */
	public void removeModel() {

		try {
			FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME,Context.MODE_PRIVATE);
			try {
				ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
				objectOut.reset();
			} finally {
				UtilsMelralor.closeQuietly(fileOut);
			}
			this.colleagueList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}

	}

	/**
	 * Replaces any entry for key, so lastUpdate becomes now and isRefresh goes back to false.
	 */
	public void setColleagueList(String key, List<DirectoryVO> colleagueList)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("colleagueList",colleagueList);
		params.put("lastUpdate", new Date());
		params.put("isRefresh",false);
		this.colleagueList.put(key, params);
	}

	@SuppressWarnings("unchecked")
	public List<DirectoryVO> getColleagueList(String key)
	{
		checkIfKeyExists(key);
		return (List<DirectoryVO>) this.colleagueList.get(key).get("colleagueList");
	}

	public Date getLastUpdate(String key){
		checkIfKeyExists(key);
		return (Date) this.colleagueList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key){
		checkIfKeyExists(key);
		this.colleagueList.get(key).put("lastUpdate", new Date());
	}

	public void setIsRefresh(String key, Boolean isRefresh){
		checkIfKeyExists(key);
		this.colleagueList.get(key).put("isRefresh",isRefresh);

	}

	public boolean getIsRefresh(String key){
		checkIfKeyExists(key);
		return  (Boolean) this.colleagueList.get(key).get("isRefresh");
	}

	/**
	 * The default entry has an empty list, isRefresh false and lastUpdate at the epoch, new
	 * Date(0), the earliest time, so a new key reads as never updated.
	 */
	private void  checkIfKeyExists(String key){
		if (!this.colleagueList.containsKey(key)){
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("lastUpdate", new Date(0));
			params.put("colleagueList", new ArrayList<DirectoryVO>());
			params.put("isRefresh",false);
			this.colleagueList.put(key,params);
		}
	}

}

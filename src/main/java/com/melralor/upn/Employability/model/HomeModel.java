/*
 * Caches home lists of HomeVO per key in memory, each with a last-update time and a refresh flag,
 * and saves the model to a private file through Java serialization. It mirrors EmployabilityModel
 * with its own file name, so the two caches use separate files. getInstance creates the singleton,
 * whose constructor restores the file; setHomeList stores a list, persistData writes it, and
 * removeModel empties file and memory. Getters add a default entry for an unknown key before
 * reading.
 */
package com.melralor.upn.Employability.model;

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

public class HomeModel implements Serializable {

    private static final long serialVersionUID = -4047227889881088072L;

    // Tag for logs
    private static String TAG = "HomeModel";

    private static String FILENAME = "HomeModel.fwd";

    /**
     * Built on first getInstance and reused after that; persistData serializes whatever this field
     * holds.
     */
    private static HomeModel sHomeModel = null;

    /**
     * Per-key entries with "list", "lastUpdate" and "isRefresh", stored as Object values and cast
     * when read.
     */
    private HashMap<String, HashMap<String, Object>> newsList = new HashMap<>();

    /**
     * Constructor method
     */
    private HomeModel() {
        loadData();
    }

    /**
     * HomeModel method for creating the instance of the model
     */
    public static HomeModel getInstance() {
        if (sHomeModel == null) {
            synchronized (HomeModel.class) {
                // The constructor may set sHomeModel to the deserialized copy, but this assignment
                // then stores the new instance, which shares that copy's newsList map.
                sHomeModel = new HomeModel();
            }
        }
        return sHomeModel;
    }

    /**
     * Method to load the model
     */
    private void loadData() {
        try {
            // Deserialization skips the private constructor, so loadData is not re-entered. With
            // no file yet, the IOException is logged and the map stays empty.
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream in = new ObjectInputStream(fis);
                sHomeModel = (HomeModel) in.readObject();
                in.close();
            } finally {
                // Closing in finally releases the file even when readObject throws.
                fis.close();
            }
            newsList = sHomeModel.newsList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Method to persist the model
     */
    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out;
            try {
                out = new ObjectOutputStream(fos);
                out.writeObject(sHomeModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Method to reset the model and remove the serialized object
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                // The file was truncated on open, and the new stream writes only a header, so the
                // next loadData reads no object, logs an IOException and starts empty.
                new ObjectOutputStream(fos).reset();
            } finally {
                fos.close();
            }

            // Skipped when opening the file fails, leaving the in-memory lists in place.
            newsList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Method to set the home list inner model
     */
    public void setHomeList(String key, List<HomeVO> empList) {
        HashMap<String, Object> innerList = new HashMap<>();
        innerList.put("list", empList);
        // Each stored list gets the current time, and its refresh flag is reset to false; any
        // older entry for the key is replaced.
        innerList.put("lastUpdate", new Date());
        innerList.put("isRefresh", false);
        newsList.put(key, innerList);
    }

    /**
     * Method to get the home list
     */
    public List<HomeVO> getHomeList(String key) {
        // Creates a default entry for an unknown key, so the newsList.get(key) below finds an
        // entry.
        checkIfKeyExists(key);
        Object obj = newsList.get(key).get("list");

        if (obj != null) {
            return (List<HomeVO>) obj;
        } else {
            // A new empty list that is not stored, so changes to it are lost.
            return new ArrayList<HomeVO>();
        }
    }

    /**
     * Method to get the last update time
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) newsList.get(key).get("lastUpdate");
    }

    /**
     * Method to set the last update time
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        newsList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Method to set the last refresh
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        // The key must already have an entry, since this setter creates none; otherwise
        // newsList.get returns null.
        newsList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Method to get the state of last refresh executed
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) newsList.get(key).get("isRefresh");
    }

    /**
     * Method to check if the key exists in the list map or not
     */
    private void checkIfKeyExists(String key) {
        if (!newsList.containsKey(key)) {
            HashMap<String, Object> obj = new HashMap<>();
            // Epoch as last update, no list and no refresh pending for a new key.
            obj.put("lastUpdate", new Date(0));
            obj.put("list", null);
            obj.put("isRefresh", false);
            newsList.put(key, obj);
        }
    }
}

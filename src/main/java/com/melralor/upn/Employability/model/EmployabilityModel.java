/*
 * Keeps employability lists in memory per key, each with a last-update time and a refresh flag,
 * and saves the model to a private app file through Java serialization. getInstance builds the
 * singleton, whose constructor loads the file; callers store lists with setEmpList and call
 * persistData to write them out. Getters create a default entry for an unknown key before reading.
 * removeModel empties both the file contents and the in-memory map.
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

public class EmployabilityModel implements Serializable {

    private static final long serialVersionUID = -4047227889881088072L;

    // Tag for logs
    private static String TAG = "EmployabilityModel";

    /**
     * File in the app's private storage used by loadData, persistData and removeModel.
     */
    private static String FILENAME = "EmployabilityModel.fwd";

    private static EmployabilityModel sEmployabilityModel = null;

    /**
     * Each key maps to "list" (a List of EmployabilityVO, or null), "lastUpdate" (Date) and
     * "isRefresh" (Boolean), all stored as Object and cast on read.
     */
    private HashMap<String, HashMap<String, Object>> newsList = new HashMap<>();

    /**
     * Constructor method
     */
    private EmployabilityModel() {
        loadData();
    }

    /**
     * EmployabilityModel method for creating the instance of the model
     */
    public static EmployabilityModel getInstance() {
        if (sEmployabilityModel == null) {
            synchronized (EmployabilityModel.class) {
                // The constructor may first set sEmployabilityModel to the deserialized object;
                // this assignment then replaces it with the new instance, which holds the same
                // newsList map taken from it.
                sEmployabilityModel = new EmployabilityModel();
            }
        }
        return sEmployabilityModel;
    }

    /**
     * Method to load the model
     */
    private void loadData() {
        FileInputStream fis = null;
        try {
            // Deserialization does not run this private constructor, so reading the saved model
            // does not re-enter loadData. With no file yet, the FileNotFoundException is an
            // IOException, gets logged, and newsList stays empty.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(fis);
            sEmployabilityModel = (EmployabilityModel) in.readObject();
            in.close();
            fis.close();
            // Only the map is taken from the loaded object.
            newsList = sEmployabilityModel.newsList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Method to persist the model
     */
    public void persistData() {
        try {
            // MODE_PRIVATE truncates the file, so each call overwrites the previous save with the
            // whole current singleton.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out;
            try {
                out = new ObjectOutputStream(fos);
                out.writeObject(sEmployabilityModel);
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
            // Opening the file truncated it, and the new stream writes only a header, so a later
            // loadData reads no object, logs an IOException and starts empty.
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.reset();
            out.close();

            // Reached only after the file was truncated; if opening it fails, the exception is
            // logged and the in-memory lists are kept.
            newsList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Method to set the employability list inner model
     */
    public void setEmpList(String key, List<EmployabilityVO> empList) {
        HashMap<String, Object> innerList = new HashMap<>();
        innerList.put("list", empList);
        // Each stored list is stamped with the current time and its refresh flag set to false,
        // replacing any earlier entry for the key. The list is kept by reference.
        innerList.put("lastUpdate", new Date());
        innerList.put("isRefresh", false);
        newsList.put(key, innerList);
    }

    /**
     * Method to get the employability list
     */
    public List<EmployabilityVO> getEmpList(String key) {
        checkIfKeyExists(key);
        Object obj = newsList.get(key).get("list");

        if (obj != null) {
            return (List<EmployabilityVO>) obj;
        } else {
            // This empty list is not stored, so adding to it does not change the model.
            return new ArrayList<EmployabilityVO>();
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
        // This setter creates no entry: the key must already have one from setEmpList or a getter,
        // or newsList.get returns null and the put throws NullPointerException.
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
            // A key seen for the first time reports the epoch as last update, no list and no
            // refresh pending.
            obj.put("lastUpdate", new Date(0));
            obj.put("list", null);
            obj.put("isRefresh", false);
            newsList.put(key, obj);
        }
    }
}

/*
 * Keeps, per key, a cached assignment list with its last-update time and a running-request flag in
 * one singleton that is serialized whole to an app-private file. The constructor reads that file,
 * and persistData rewrites it after each change the task makes. Getters for the list and update
 * time create a default entry for an unknown key, while the refresh-flag accessors expect the
 * entry to exist already.
 */
package com.melralor.upn.assignment.model;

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

public class AssignmentModel implements Serializable {

    private static String FILENAME = "TasktModel.fwd";
    private static String TAG = "AssignmentModel";
    private static final long serialVersionUID = 5637846962633130043L;
    private static AssignmentModel sAssignmentModel;
    /**
     * Maps each key to a map with "taskList" (a List of AssignmentVO or null), "lastUpdate" (a
     * Date) and "isRefresh" (a Boolean).
     */
    private HashMap<String, HashMap<String, Object>> taskList;


    private AssignmentModel() {
        taskList = new HashMap<>();
        // If the file is missing or cannot be read, the map stays empty.
        loadData();
    }

    public static AssignmentModel getInstance() {
        if (sAssignmentModel == null) {
            synchronized (AssignmentModel.class) {
                sAssignmentModel = new AssignmentModel();
            }
        }
        return sAssignmentModel;
    }

    private void loadData() {
        try {
            FileInputStream fileStream = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream objectIStream = new ObjectInputStream(fileStream);
                // The readObject result goes into the static field, but getInstance then assigns
                // this new object over it; only its taskList map survives, taken over below.
                sAssignmentModel = (AssignmentModel) objectIStream.readObject();
                objectIStream.close();
                fileStream.close();
                taskList = sAssignmentModel.taskList;
            } finally {
                fileStream.close();
            }

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream fileStreamOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream objectOStream = new ObjectOutputStream(fileStreamOut);
                // Writes the object held in the static field, and opening in MODE_PRIVATE replaces
                // the file's previous content each time.
                objectOStream.writeObject(sAssignmentModel);
                objectOStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fileStreamOut.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error while writing the file ");
                }
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            // Opening with MODE_PRIVATE truncates the file, and the in-memory map is cleared as
            // well.
            FileOutputStream file = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream o = new ObjectOutputStream(file);
                o.reset();
                taskList.clear();
            } finally {
                file.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setTaskList(String key, List<AssignmentVO> taskLis) {
        HashMap<String, Object> mapValuesList = new HashMap<>();

        // A null list is stored as a null "taskList" value, which getTaskList turns into an empty
        // list.
        mapValuesList.put("taskList", null);
        if (taskLis != null) {
            mapValuesList.put("taskList", taskLis);
        }
        mapValuesList.put("lastUpdate", new Date());
        mapValuesList.put("isRefresh", false);

        taskList.put(key, mapValuesList);
    }

    public List<AssignmentVO> getTaskList(String key) {
        checkIfKeyExists(key);
        List<AssignmentVO> listTaskVO = (List<AssignmentVO>) taskList.get(key).get("taskList");
        return (listTaskVO != null)? listTaskVO : new ArrayList<AssignmentVO>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) taskList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        taskList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean refresh) {
        // Creates no default entry, so for an unknown key getLastUpdate or another creating call
        // must run first.
        taskList.get(key).put("isRefresh", refresh);
    }

    public boolean getLastRefresh(String key) {
        return (Boolean) taskList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!taskList.containsKey(key)) {
            HashMap<String, Object> mapValuesList = new HashMap<>();
            // Date(0) marks a key that has never been updated.
            mapValuesList.put("lastUpdate", new Date(0));
            mapValuesList.put("taskList", null);
            mapValuesList.put("isRefresh", false);
            taskList.put(key, mapValuesList);
        }
    }

}

/*
 * Holds course rosters in memory and on disk, reading the file once when the singleton is created.
 * Every accessor except setParticipantList first fills a default entry for an unknown key, so
 * reads return an empty list, Date(0) and false. ParticipantTask sets the refresh flag around a
 * request and calls persistData after each reply. persistData writes the instance held by the
 * static field.
 */
package com.melralor.upn.participant.model;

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
 * Singleton cache of course rosters keyed by course id. Each entry maps "participantList",
 * "lastUpdate" and "isRefresh", and the whole object is serialized to FILENAME.
 */
public class ParticipantModel implements Serializable {

    private static final long serialVersionUID = 6702148893517263041L;
    private static ParticipantModel sParticipantModel;
    private static String TAG = "ParticipantModel";
    private static String FILENAME = "ParticipantModel.fwd";

    /**
     * Every entry holds the same three keys. After a load this is the same map object that was
     * read from the file.
     */
    private HashMap<String, HashMap<String, Object>> participantList;

    private ParticipantModel() {
        participantList = new HashMap<>();
        // Runs after the empty map is made, so a failed load still leaves a usable map.
        loadData();
    }

    public static ParticipantModel getInstance() {
        if (sParticipantModel == null) {
            synchronized (ParticipantModel.class) {
                sParticipantModel = new ParticipantModel();
            }
        }
        return sParticipantModel;
    }

    /**
     * Only the map is kept from the file. A missing or unreadable file leaves the map empty.
     */
    private void loadData() {
        try {
            FileInputStream fi = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream oi = new ObjectInputStream(fi);
                // This assigns the static field while the constructor is still running.
                // getInstance then replaces it with the new instance once the constructor returns.
                sParticipantModel = (ParticipantModel) oi.readObject();
                oi.close();
            } finally {
                fi.close();
            }
            // The new instance adopts the map that was read, so both objects share one map.
            participantList = sParticipantModel.participantList;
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
            FileOutputStream f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream o = new ObjectOutputStream(f);
                // Writes the instance held by the static field rather than this. They are the same
                // object once getInstance has returned.
                o.writeObject(sParticipantModel);
                o.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
                // When a write fails partway, the file is removed so a truncated file is not read
                // back on the next start.
                Constants.CONTEXT.deleteFile(FILENAME);
            } finally {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            // MODE_PRIVATE truncates the file, and the map is then emptied in memory.
            FileOutputStream f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream o = new ObjectOutputStream(f);
                o.reset();
            } finally {
                f.close();
            }
            participantList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the entry for the key, stamps the current time and clears the refresh flag.
     */
    public void setParticipantList(String key, List<ParticipantVO> items) {
        // A new group replaces any existing one, so the old refresh flag is dropped with it.
        HashMap<String, Object> group = new HashMap<>();
        group.put("participantList", items);
        group.put("lastUpdate", new Date());
        group.put("isRefresh", false);
        participantList.put(key, group);
    }

    public List<ParticipantVO> getParticipantList(String key) {
        checkIfKeyExists(key);
        // An entry just created by checkIfKeyExists holds null here, which becomes a new empty
        // list that is not stored.
        List<ParticipantVO> list = (List<ParticipantVO>) participantList.get(key).get("participantList");
        if (list != null)
            return list;
        return new ArrayList<>();
    }

    /**
     * Unknown keys report Date(0), so they are always due for a refresh.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) participantList.get(key).get("lastUpdate");
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Every entry gets a Boolean from checkIfKeyExists, setParticipantList or setLastRefresh
        // before this cast runs.
        return (boolean) participantList.get(key).get("isRefresh");
    }

    public void setLastRefresh(String key, Boolean value) {
        checkIfKeyExists(key);
        participantList.get(key).put("isRefresh", value);
    }

    private void checkIfKeyExists(String key) {
        if (!participantList.containsKey(key)) {
            HashMap<String, Object> group = new HashMap<>();
            group.put("lastUpdate", new Date(0));
            // Null, not an empty list, marks a roster that was never loaded; getParticipantList
            // hides it from callers.
            group.put("participantList", null);
            group.put("isRefresh", false);
            participantList.put(key, group);
        }
    }
}

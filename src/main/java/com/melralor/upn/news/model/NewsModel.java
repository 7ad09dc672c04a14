/*
 * Keeps news lists in memory per key, each with its last update time and a refresh flag, and saves
 * the whole object to a private app file. The single instance reads that file when first
 * requested. Every accessor first creates a default entry for an unknown key, so reads never meet
 * a missing entry. Nothing reaches the disk until persistData is called.
 */
package com.melralor.upn.news.model;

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
 * News lists cached per key (the dashboard that opened them) and persisted to a local file.
 */
public class NewsModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String FILENAME = "NewsModel.fwd";
    private static final String TAG = "NewsModel";

    /**
     * Built lazily by getInstance, which is synchronized, so two threads cannot both construct and
     * load it.
     */
    private static NewsModel sNewsModel;

    /**
     * Each key maps to "list" (List<NewsVO>), "lastUpdate" (Date) and "isRefresh" (Boolean).
     */
    private HashMap<String, HashMap<String, Object>> newsList = new HashMap<>();

    private NewsModel() {
        // A missing or unreadable file only logs, and the field initializer has already left an
        // empty map.
        loadData();
    }

    public static synchronized NewsModel getInstance() {
        if (sNewsModel == null) {
            sNewsModel = new NewsModel();
        }
        return sNewsModel;
    }

    private void loadData() {
        try (FileInputStream fileIn = Constants.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // The file holds a whole NewsModel, but only its map is taken over by this new
            // instance.
            NewsModel stored = (NewsModel) in.readObject();
            for (HashMap<String, Object> data : stored.newsList.values()) {
                // A refresh that was in flight when the file was written is not running in this
                // process, so every restored flag starts false.
                data.put("isRefresh", false);
            }
            newsList = stored.newsList;
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Error while reading the file");
        }
    }

    public void persistData() {
        try {
            FileOutputStream fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            // Only the map is written, since it is the sole instance field and static fields are
            // not serialized.
            out.writeObject(this);
            out.close();
            fileOut.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file");
        }
    }

    public void removeModel() {
        newsList.clear();
        // Clearing the map alone would not be enough, because the file would bring the lists back
        // on the next start.
        Constants.CONTEXT.deleteFile(FILENAME);
    }

    public List<NewsVO> getNewsList(String key) {
        checkIfKeyExists(key);
        // An entry just created by checkIfKeyExists holds null here, which yields a new empty list
        // that is not stored. A stored list is returned as the same object, not a copy.
        List<NewsVO> list = (List<NewsVO>) newsList.get(key).get("list");
        return list != null ? list : new ArrayList<NewsVO>();
    }

    /**
     * Stores the list with the current time and clears the refresh flag.
     */
    public void setNewsList(String key, List<NewsVO> list) {
        checkIfKeyExists(key);
        newsList.get(key).put("list", list);
        newsList.get(key).put("lastUpdate", new Date());
        newsList.get(key).put("isRefresh", false);
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // Returns Date(0) for a key that was never set.
        return (Date) newsList.get(key).get("lastUpdate");
    }

    public boolean isRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) newsList.get(key).get("isRefresh");
    }

    public void setRefresh(String key, boolean isRefresh) {
        checkIfKeyExists(key);
        newsList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * A new key starts with no list, an epoch date (never updated) and no refresh running.
     */
    private void checkIfKeyExists(String key) {
        if (!newsList.containsKey(key)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("list", null);
            data.put("lastUpdate", new Date(0));
            data.put("isRefresh", false);
            newsList.put(key, data);
        }
    }
}

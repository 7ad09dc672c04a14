package com.melralor.upn.announcement.model;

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
 * Process-wide cache of announcement lists, keyed by the list key (a dashboard key or a course id).
 * Each key maps to an entry holding "list", "lastUpdate" and "isRefresh". The whole instance is
 * serialized to a private app file.
 */
public class AnnouncementModel implements Serializable {

    private static final long serialVersionUID = 2297394514350843601L;
    private static String TAG = AnnouncementModel.class.getSimpleName();
    private static String FILENAME = "AnnouncementModel.fwd";
    private static AnnouncementModel sAnnouncementModel;

    private HashMap<String, HashMap<String, Object>> annList;

    private AnnouncementModel() {
        annList = new HashMap<String, HashMap<String, Object>>();
        loadData();
    }

    public static AnnouncementModel getInstance() {
        if (sAnnouncementModel == null) {
            synchronized (AnnouncementModel.class) {
                sAnnouncementModel = new AnnouncementModel();
            }
        }
        return sAnnouncementModel;
    }

    /**
     * Adopts the map of the saved instance. A missing or unreadable file leaves the map empty.
     */
    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                sAnnouncementModel = (AnnouncementModel) is.readObject();
                is.close();
            } finally {
                fis.close();
            }
            this.annList = sAnnouncementModel.annList;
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
                os.writeObject(sAnnouncementModel);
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
        annList.clear();
    }

    /**
     * Stores the list under the key, stamps lastUpdate with now and clears isRefresh.
     */
    public void setAnnList(String key, List<AnnouncementVO> list) {
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("list", list != null ? list : new ArrayList<AnnouncementVO>());
        entry.put("lastUpdate", new Date());
        entry.put("isRefresh", false);
        annList.put(key, entry);
    }

    /**
     * Never null: an unseen key gets an empty list, stored so the adapter and the model share it.
     */
    public List<AnnouncementVO> getAnnList(String key) {
        return (List<AnnouncementVO>) checkIfKeyExists(key).get("list");
    }

    /** Date(0) for a key never loaded. */
    public Date getLastUpdate(String key) {
        return (Date) checkIfKeyExists(key).get("lastUpdate");
    }

    public boolean getIsRefresh(String key) {
        return (Boolean) checkIfKeyExists(key).get("isRefresh");
    }

    public void setIsRefresh(String key, boolean isRefresh) {
        checkIfKeyExists(key).put("isRefresh", isRefresh);
    }

    private HashMap<String, Object> checkIfKeyExists(String key) {
        if (!annList.containsKey(key)) {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("list", new ArrayList<AnnouncementVO>());
            entry.put("lastUpdate", new Date(0));
            entry.put("isRefresh", false);
            annList.put(key, entry);
        }
        return annList.get(key);
    }
}
